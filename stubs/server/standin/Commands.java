/*
 * Part of the stand-in for the cloud server (see CloudServer): the controller commands that the
 * app sends with action=settings, applied to the controller's state as the controller would. The
 * reply is the record or list that changed (the live record holds the mode), which the app files
 * at once, or "ok"; null refuses a command.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Commands {
    private static final Pattern GROUP = Pattern.compile("VT0([123])-(\\d{3})-((?:\\d{3},){9}\\d{3})-(.*),(.*)!([01])");
    private static final Pattern STORED = Pattern.compile("VT(\\d{2})-(\\d{2}),(\\d{2}),(\\d{2}),(\\d{2}),(\\d{2})-(\\d{2}) (\\d{2})( AM| PM)?");
    private static final Pattern RUN = Pattern.compile("V((?:\\d{2,3},?)+)ON (?:(\\d{2}) (\\d{2})|(\\d{6}))(!1)?");

    private Commands() {
    }

    static String apply(CloudServer server, Unit u, String command) {
        String cmd = command.split("@")[0].trim();
        String reply = run(u, cmd);
        if (reply != null) {
            server.push(u, u.live(), u.machine(), u.users(), u.timerList(), u.settings());
        }
        return reply;
    }

    private static String run(Unit u, String cmd) {
        Matcher m;
        switch (cmd) {
            case "STA":
                return u.settings();
            case "STA2":
                return u.machine();
            case "STA4":
                return u.live();
            case "ID":
                return u.users();
            case "ET01":
            case "ET02":
            case "ET03":
                u.mode = "1-" + cmd.charAt(3);
                return u.live();
            case "DVT":
            case "MOFF":
                u.mode = "0-0";
                u.motor = 0;
                u.runValves = "0";
                return u.live();
            case "VTA03-":
                u.timers(3).clear();
                return u.timerGroups(3);
            case "VTA-":
                u.storedTimers.clear();
                return "ok";
            case "EDRS":
            case "DDRS":
                return flag(u, 20, cmd.startsWith("E"));
            case "EDRR":
            case "DDRR":
                return flag(u, 19, cmd.startsWith("E"));
            case "EPR":
            case "DPR":
                return flag(u, 36, cmd.startsWith("E"));
            case "ELPR":
            case "DLPR":
                return flag(u, 37, cmd.startsWith("E"));
            case "ELHVF":
            case "DLHVF":
                return flag(u, 32, cmd.startsWith("E"));
            default:
                break;
        }
        if ((m = GROUP.matcher(cmd)).matches()) {
            int mode = Integer.parseInt(m.group(1)), number = Integer.parseInt(m.group(2));
            String valves = valves(m.group(3).split(","));
            if (m.group(5).equals("delete") && valves.matches("0(-0)*")) {
                u.timers(mode).remove(number);
                return u.timerGroups(mode);
            }
            String[] times = m.group(4).split("-");
            if (mode == 3) {
                u.putTimer(3, number, valves, time(times[0]), time(times[1]), times[2], m.group(5));
            } else {
                u.putTimer(mode, number, valves, mode == 1 ? time(times[0]) : times[0], "00:00", "0", m.group(5));
            }
            return u.timerGroups(mode);
        }
        if ((m = STORED.matcher(cmd)).matches()) {
            int number = Integer.parseInt(m.group(1));
            String valves = m.group(2) + "-" + m.group(3) + "-" + m.group(4) + "-" + m.group(5) + "-" + m.group(6);
            if (valves.equals("00-00-00-00-00")) {
                u.storedTimers.remove(number);
            } else {
                int hour = Integer.parseInt(m.group(7)) % (m.group(9) == null ? 24 : 12) + (" PM".equals(m.group(9)) ? 12 : 0);
                u.storedTimers.put(number, m.group(1) + "-" + valves + "-" + String.format(Locale.US, "%02d:%s", hour, m.group(8)));
            }
            return "ok";
        }
        if ((m = RUN.matcher(cmd)).matches()) {
            u.runValves = running(m.group(1).split(","));
            u.runTime = m.group(4) != null ? m.group(4) : m.group(2) + ":" + m.group(3);
            if (m.group(4) == null) {
                // The run joins today's valve run times in the history.
                for (String valve : u.runValves.split("-")) {
                    u.valveMinutes.merge(valve, Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3)), Integer::sum);
                }
            }
            u.mode = m.group(5) != null ? "4-0" : "3-0";
            u.motor = 1;
            return u.live();
        }
        if (cmd.matches("\\d{1,2}") && u.storedTimers.containsKey(Integer.parseInt(cmd))) {
            String[] t = u.storedTimers.get(Integer.parseInt(cmd)).split("-");
            u.runValves = running(new String[]{t[1], t[2], t[3], t[4], t[5]});
            u.runTime = t[6];
            u.mode = "3-0";
            u.motor = 1;
            return u.live();
        }
        if ((m = Pattern.compile("EVT (\\d{2}) (\\d{2}) (\\d{2})( AM| PM)?").matcher(cmd)).matches()) {
            u.mode = "1-1";
            u.running = Integer.parseInt(m.group(1));
            return "ok";
        }
        if ((m = Pattern.compile("DROL (\\d{4}) (\\d{4}) (\\d{4}) (\\d{4})").matcher(cmd)).matches()) {
            u.sta1[17] = tenths(m.group(1)) + "-" + tenths(m.group(3));
            u.sta1[18] = tenths(m.group(2)) + "-" + tenths(m.group(4));
            return u.settings();
        }
        if ((m = Pattern.compile("DR (\\d{3})").matcher(cmd)).matches()) {
            return part(u, 20, 1, m.group(1));
        }
        if ((m = Pattern.compile("DRD (\\d{2}) (\\d{2})").matcher(cmd)).matches()) {
            return part(u, 19, 1, m.group(1) + ":" + m.group(2));
        }
        if ((m = Pattern.compile("(L?)PRL (\\S+)").matcher(cmd)).matches()) {
            String value = m.group(2).matches("\\d{3,4}") ? tenths(m.group(2)) : m.group(2);
            return part(u, m.group(1).isEmpty() ? 36 : 37, 1, value);
        }
        if ((m = Pattern.compile("LPRD (\\d{3})").matcher(cmd)).matches()) {
            return part(u, 37, 2, m.group(1));
        }
        if ((m = Pattern.compile("LHV (\\d{3}) (\\d{3}) (\\d{3}) (\\d{3})").matcher(cmd)).matches()) {
            u.sta1[32] = u.sta1[32].split("-")[0] + "-" + m.group(1) + "-" + m.group(2) + "-" + m.group(3) + "-" + m.group(4);
            return u.settings();
        }
        if ((m = Pattern.compile("A(\\d)\\+(\\d+)\\*#").matcher(cmd)).matches()) {
            u.admins[(Integer.parseInt(m.group(1)) + 9) % 10] = m.group(2);
            return u.users();
        }
        if ((m = Pattern.compile("A(\\d)-").matcher(cmd)).matches()) {
            u.admins[(Integer.parseInt(m.group(1)) + 9) % 10] = Unit.EMPTY_SLOT;
            return u.users();
        }
        if ((m = Pattern.compile("LOC (.+)#").matcher(cmd)).matches()) {
            u.name = m.group(1).trim();
            return "ok";
        }
        if ((m = Pattern.compile("MSTV([12]) (\\d{2,3})").matcher(cmd)).matches()) {
            String type = "Master" + m.group(1), no = String.valueOf(Integer.parseInt(m.group(2)));
            for (List<String> node : u.nodes) {
                for (int i = 1; i < node.size(); i++) {
                    String[] v = node.get(i).split("-");
                    if (v[3].equals(type) || v[0].equals(no)) {
                        v[3] = v[0].equals(no) ? type : "Irrigation";
                        node.set(i, String.join("-", v));
                    }
                }
            }
            return "ok";
        }
        if ((m = Pattern.compile("ADD (\\d{3})-([^-]*)-(\\d{3})").matcher(cmd)).matches()) {
            u.addresses.put(Integer.parseInt(m.group(1)), m.group(1) + "," + m.group(2) + "," + m.group(3));
            return "ok";
        }
        return null;
    }

    /** Valve numbers without their padding, joined by '-'; an empty slot is "0". */
    private static String valves(String[] padded) {
        List<String> valves = new ArrayList<>();
        for (String v : padded) {
            valves.add(String.valueOf(Integer.parseInt(v)));
        }
        return String.join("-", valves);
    }

    /** The valves a run opens: the numbers of the slots that are not empty, joined by '-'. */
    private static String running(String[] padded) {
        List<String> valves = new ArrayList<>();
        for (String v : padded) {
            if (Integer.parseInt(v) != 0) {
                valves.add(String.valueOf(Integer.parseInt(v)));
            }
        }
        return valves.isEmpty() ? "0" : String.join("-", valves);
    }

    /** "06 30" as "06:30". */
    private static String time(String spaced) {
        return spaced.trim().replace(' ', ':');
    }

    /** "0125" tenths as "12.5". */
    private static String tenths(String digits) {
        return String.format(Locale.US, "%.1f", Integer.parseInt(digits) / 10f);
    }

    private static String flag(Unit u, int field, boolean on) {
        return part(u, field, 0, on ? "1" : "0");
    }

    /** Sets one '-' part of a settings field. */
    private static String part(Unit u, int field, int index, String value) {
        String[] parts = u.sta1[field].split("-");
        parts[index] = value;
        u.sta1[field] = String.join("-", parts);
        return u.settings();
    }
}
