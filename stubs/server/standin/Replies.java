/*
 * Part of the stand-in for the cloud server (see CloudServer): the replies to a controller's
 * requests, computed from its state, with the heads the app files them under.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class Replies {
    private Replies() {
    }

    static String unit(CloudServer server, Unit u, String action, Map<String, String> q) {
        switch (action) {
            case "dcon_live":
            case "dcon_p6":
                return u.live();
            case "dcon_p1":
                return u.settings();
            case "dcon_p4":
                return u.users();
            case "dcon_p5":
                return u.version();
            case "dcon_p8":
                return u.machine();
            case "mcon_http":
                return "dcon_p1".equals(q.get("packet")) ? u.settings() : u.live();
            case "current_timers":
                return u.currentTimers();
            case "get_timer_list":
                return u.timerGroups(Integer.parseInt(q.getOrDefault("mode", "1")));
            case "all_valves1": {
                List<String> names = new ArrayList<>();
                for (String[] v : u.valves()) {
                    names.add(v[0] + "-" + v[1]);
                }
                return "all_valves-" + u.id + "@" + (names.isEmpty() ? "no_data" : String.join(",", names));
            }
            case "valve_category": {
                String type = q.getOrDefault("valve_type", "irrigation");
                List<String> valves = new ArrayList<>();
                for (String[] v : u.valves()) {
                    if (v[3].toLowerCase().startsWith(type)) {
                        valves.add(String.join("-", v));
                    }
                }
                return type + "-" + u.id + "@" + (valves.isEmpty() ? "no_data" : String.join(",", valves));
            }
            case "get_node_data1": {
                List<String> nodes = new ArrayList<>();
                for (List<String> node : u.nodes) {
                    nodes.add(String.join(",", node));
                }
                return list("get_node_data1-" + u.id, nodes);
            }
            case "get_node_address":
                return list("get_node_address-" + u.id, u.addresses.values());
            case "dcon_filter_get":
                return list("get_backwash_filter-" + u.id, u.filters.values());
            case "get_recharge":
                return "get_recharge-" + u.id + "@" + Unit.now(24 * 30).substring(0, 10) + ",365,"
                        + Unit.now(-24 * 335).substring(0, 10) + ",1,0";
            case "get_device_no":
                return "get_device_no-" + u.id + "@" + (u.simNumber.isEmpty() ? "no_data" : u.netType + "-" + u.simNumber);
            case "set_device_no": {
                String[] sim = q.getOrDefault("mobile", "-").split("-", 2);
                u.netType = sim[0];
                u.simNumber = sim.length > 1 ? sim[1] : "";
                return "ok";
            }
            case "settings": {
                String reply = Commands.apply(server, u, q.getOrDefault("cmd", ""));
                server.acks.put(q.getOrDefault("random_no", ""), reply == null ? 2 : 0);
                return reply == null ? "refused" : reply;
            }
            case "cmd_ack": {
                Integer ack = server.acks.get(q.getOrDefault("random_no", ""));
                return "random@" + (ack == null ? 1 : ack);
            }
            case "node_save1":
                saveNode(u, q.getOrDefault("data", ""));
                return "node_save1-" + u.id + "@ok";
            case "node_delete1":
                if ("tr".equals(q.get("type"))) {
                    u.nodes.clear();
                } else {
                    u.nodes.remove(node(u, q.getOrDefault("data", "")));
                }
                return "node_delete1-" + u.id + "@ok";
            case "change_group_name": {
                for (String[] t : u.timers(Integer.parseInt(q.getOrDefault("mode", "3"))).values()) {
                    if (t[5].equals(q.get("old_name"))) {
                        t[5] = q.getOrDefault("new_name", t[5]);
                        t[7] = String.valueOf(++u.token);
                    }
                }
                return u.timerGroups(Integer.parseInt(q.getOrDefault("mode", "3")));
            }
            case "dcon_filter_save": {
                String data = q.getOrDefault("data", "");
                String[] f = data.split(",");
                u.filters.put(Integer.parseInt(f[1].substring(1)), data);
                return "dcon_filter_save-" + u.id + "@ok";
            }
            default:
                return Logs.reply(u, action, q);
        }
    }

    /** "<head>@<item>@<item>..." or "<head>@no_data". */
    static String list(String head, Collection<String> items) {
        return head + "@" + (items.isEmpty() ? "no_data" : String.join("@", items));
    }

    /** The node whose head starts with the given code ("WI3"), or null. */
    private static List<String> node(Unit u, String code) {
        for (List<String> node : u.nodes) {
            if (node.get(0).split("-")[0].equals(code)) {
                return node;
            }
        }
        return null;
    }

    /** Replaces a node's valves, or adds the node: "<code>-<AC|DC>-<name>[-<n>],<valve>,...". */
    private static void saveNode(Unit u, String data) {
        List<String> parts = new ArrayList<>(Arrays.asList(data.split(",")));
        String[] head = parts.get(0).split("-");
        List<String> old = node(u, head[0]);
        if (head.length < 4) {
            String n = old != null ? old.get(0).split("-")[3] : head[0].replaceAll("\\D", "");
            parts.set(0, parts.get(0) + "-" + n);
        }
        if (old != null) {
            old.clear();
            old.addAll(parts);
        } else {
            u.nodes.add(parts);
        }
    }
}
