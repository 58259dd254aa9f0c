/*
 * Part of the stand-in for the cloud server (see CloudServer): a controller's history for the
 * dates asked, with the reply heads the app files the logs under, or "no_data" when there is none.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Logs {
    private Logs() {
    }

    static String reply(Unit u, String action, Map<String, String> q) {
        LocalDate today = LocalDate.now();
        List<String> records = new ArrayList<>();
        switch (action) {
            case "dcon_flow_log": {
                int total = 80000;
                for (String day : u.flowDays) {
                    String[] f = day.split("!");
                    LocalDate date = today.minusDays(Integer.parseInt(f[0]));
                    total += Integer.parseInt(f[1]);
                    if (within(date, q)) {
                        records.add(date + "!" + f[1] + "!" + total);
                    }
                }
                return Replies.list("dcon_flow_log-" + u.id, records);
            }
            case "dcon_log_report": {
                StringBuilder days = new StringBuilder();
                for (String day : u.motorDays) {
                    String[] f = day.split("!");
                    LocalDate date = today.minusDays(Integer.parseInt(f[0]));
                    if (within(date, q)) {
                        days.append(date).append(',').append(f[1]).append(',').append(f[2]).append('!');
                    }
                }
                return "dcon_motor_log-" + u.id + "@" + (days.length() == 0 ? "no_data" : days);
            }
            case "dcon_node_dash":
                for (String node : u.nodeHealth) {
                    String[] f = node.split("!");
                    records.add(f[0] + "!" + u.lastUpdate() + "!0!" + f[2] + "!0!" + f[3] + "!" + f[4] + "!0!0!"
                            + f[5] + "!" + f[6] + "!" + f[1] + "!0");
                }
                return Replies.list("dcon_node_log-" + u.id, records);
            case "dcon_valve_runtime":
                for (Map.Entry<String, Integer> valve : u.valveMinutes.entrySet()) {
                    records.add(today + "!" + valve.getKey() + "!" + valve.getValue());
                }
                return Replies.list("dcon_valve_runtime-" + u.id, records);
            case "dcon_timer_timeline":
                for (String run : u.runs) {
                    String[] f = run.split("!");
                    records.add("{\"dt\":\"" + today + " " + f[0] + ":00\",\"timer_mode\":\"" + f[1]
                            + "\",\"timer_name\":\"" + f[2] + "\",\"on_valves\":\"" + Unit.padSlots(f[3])
                            + "\",\"valve_comm_error\":\"" + Unit.padSlots(f[8]) + "\",\"valve_not_on\":\""
                            + Unit.padSlots(f[9]) + "\",\"valve_not_off\":\"" + Unit.padSlots(f[10])
                            + "\",\"run_time\":\"" + f[5] + "-" + f[4] + "\",\"flow_start\":\"" + f[6]
                            + "\",\"flow_end\":\"" + f[7] + "\"}");
                }
                return "dcon_timer_timeline-" + u.id + "@" + (records.isEmpty() ? "no_data" : "[" + String.join(",", records) + "]");
            default:
                return "unknown_action";
        }
    }

    /** Whether the date lies within the request's from and to dates (their first ten characters). */
    private static boolean within(LocalDate date, Map<String, String> q) {
        String from = q.getOrDefault("from", date.toString()), to = q.getOrDefault("to", date.toString());
        return date.toString().compareTo(from.substring(0, 10)) >= 0 && date.toString().compareTo(to.substring(0, 10)) <= 0;
    }
}
