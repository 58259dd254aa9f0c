/*
 * Part of the stand-in for the cloud server (see CloudServer): one DCON controller as the server
 * knows it, and the records the server builds from that state. Records follow the shapes the app
 * parses: comma fields, field 1 "S-<id>", field 2 the record type.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Unit {
    static final String NO_FAULT = "0-0-0-0-0-0-0-0-0-0";
    static final String EMPTY_SLOT = "Not Programmed";

    final String id;
    String name;
    /** Hours since the controller last reported; two or more show it as not communicating. */
    int hoursSinceUpdate;
    String power = "1";
    int motor;
    /** "<a>-<b>": 0 off, 1-1 cyclic, 1-2 cyclic flow, 1-3 real day, 3 manual, 4 backwash. */
    String mode = "0-0";
    /** Admin numbers A1..A9 then A0, "<code><number>" or "Not Programmed". */
    final String[] admins = new String[10];
    /** The type 1 settings record, field by field. */
    String[] sta1;
    /** Timer groups by mode (1, 2, 3), each by timer number: the 8 fields of a timer record. */
    final Map<Integer, TreeMap<Integer, String[]>> timers = new TreeMap<>();
    /** The running timer of the active timer mode. */
    int running = 1;
    /** The change token of timer records: every change gives a record a new one. */
    int token = 100;
    /** Backwash filters by number: "<valves>,f<n>,<name>". */
    final TreeMap<Integer, String> filters = new TreeMap<>();
    /** Nodes in list order: "<code>-<AC|DC>-<name>-<n>" then its valves "<no>-<name>-<size>-<type>". */
    final List<List<String>> nodes = new ArrayList<>();
    /** Node addresses by node number: "<no>,<address>,<start>". */
    final TreeMap<Integer, String> addresses = new TreeMap<>();
    /** Stored timers of the timer screens by number: "<tt>-<v1>-..-<v5>-<HH:MM>". */
    final TreeMap<Integer, String> storedTimers = new TreeMap<>();
    /** A manual or backwash run: its valves ("05-07") and its time or flow. */
    String runValves = "0", runTime = "00:00";
    String netType = "", simNumber = "";
    String flowMeter = "1";
    /** Valve runs of today: valve number to minutes. */
    final TreeMap<String, Integer> valveMinutes = new TreeMap<>();
    /** Daily history, oldest first: "<days ago>!..." entries as the seed gives them. */
    final List<String> flowDays = new ArrayList<>(), motorDays = new ArrayList<>(), runs = new ArrayList<>();
    final List<String> nodeHealth = new ArrayList<>();

    Unit(String id) {
        this.id = id;
        Arrays.fill(admins, EMPTY_SLOT);
    }

    // ---- valves, from the nodes ----

    /** Every valve of every node: {no, name, size, type}. */
    List<String[]> valves() {
        List<String[]> all = new ArrayList<>();
        for (List<String> node : nodes) {
            for (String valve : node.subList(1, node.size())) {
                all.add(valve.split("-"));
            }
        }
        return all;
    }

    String valveName(String no) {
        for (String[] valve : valves()) {
            if (valve[0].equals(no)) {
                return valve[1];
            }
        }
        return "V" + no;
    }

    /** Master valves "<master1>-<master2>" for the machine record. */
    String masters() {
        String m1 = "0", m2 = "0";
        for (String[] valve : valves()) {
            if (valve[3].equals("Master1")) {
                m1 = valve[0];
            } else if (valve[3].equals("Master2")) {
                m2 = valve[0];
            }
        }
        return m1 + "-" + m2;
    }

    // ---- records ----

    static String now(long offsetHours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - offsetHours * 3600_000L));
    }

    String lastUpdate() {
        return now(hoursSinceUpdate);
    }

    private String head(int type) {
        return "DCON,S-" + id + "," + type + "-0,";
    }

    /** Type 0: live data, then after "$##" the voltage, current and battery readings. */
    String live() {
        String[] f = new String[18];
        Arrays.fill(f, "0");
        f[0] = lastUpdate();
        f[6] = mode;
        f[17] = "-71dBm";
        String[] v = new String[16];
        Arrays.fill(v, "0");
        v[0] = "230";
        v[1] = motor == 1 ? "12.5" : "0.0";
        v[14] = "12.6-80";
        return head(0) + String.join(",", f) + ",$##" + String.join(",", v);
    }

    String settings() {
        return head(1) + String.join(",", Arrays.copyOfRange(sta1, 3, sta1.length));
    }

    String users() {
        return head(4) + String.join(",", admins) + ",0";
    }

    String version() {
        return head(5) + "2.1,0";
    }

    /** Type 7: the stored timers of the timer screens. */
    String timerList() {
        return head(7) + String.join(",", storedTimers.values()) + (storedTimers.isEmpty() ? "0" : ",0");
    }

    /** Type 8: the machine record: timer mode, manual flags, feedback flags, masters, flow meter. */
    String machine() {
        String timerMode = mode.startsWith("1") ? "1" : "0";
        String manual = mode.startsWith("3") ? "1" : "0";
        return head(8) + timerMode + "-0," + manual + "," + manual + ",0,1,0,0,0," + masters() + "," + flowMeter + ",0";
    }

    /** The controller's cell on the dashboard, for a user of the given role ("A1".., or "s" shared). */
    String home(String role, boolean viewOnly) {
        String[] group = current();
        String[] f = new String[21];
        f[0] = "DCON-" + id;
        f[1] = lastUpdate();
        f[2] = name;
        f[3] = power;
        f[4] = "0--";
        f[5] = String.valueOf(motor);
        f[6] = mode.startsWith("3") ? "MNV" : mode.startsWith("4") ? "BKW" : "TMR";
        f[7] = mode;
        f[8] = group == null ? runTime + "-00:00" : group[2] + "-00:00";
        f[9] = group == null ? "00:00" : group[3];
        f[10] = "G-" + (group == null ? "0" : group[5]);
        f[11] = runValves;
        f[12] = NO_FAULT;
        f[13] = NO_FAULT;
        f[14] = NO_FAULT;
        f[15] = motor == 1 ? "12.5" : "0.0";
        f[16] = "0";
        f[17] = "0";
        f[18] = role;
        f[19] = viewOnly ? "1" : "0";
        f[20] = "0-0";
        return String.join(",", f);
    }

    // ---- timer groups ----

    TreeMap<Integer, String[]> timers(int mode) {
        TreeMap<Integer, String[]> list = timers.get(mode);
        if (list == null) {
            list = new TreeMap<>();
            timers.put(mode, list);
        }
        return list;
    }

    /** The reply to get_timer_list: "get_timer_list-<id>-<mode>@<record>@..." or "...@no_data". */
    String timerGroups(int mode) {
        List<String> records = new ArrayList<>();
        for (String[] t : timers(mode).values()) {
            records.add(String.join(",", t));
        }
        return Replies.list("get_timer_list-" + id + "-" + mode, records);
    }

    /** The timer group running in the active timer mode, or null outside the timer modes. */
    String[] current() {
        if (!mode.startsWith("1")) {
            return null;
        }
        TreeMap<Integer, String[]> list = timers(Integer.parseInt(mode.substring(2)));
        return list.isEmpty() ? null : list.containsKey(running) ? list.get(running) : list.firstEntry().getValue();
    }

    /** A timer record with a new change token. */
    void putTimer(int mode, int number, String valves, String t2, String t3, String days, String name) {
        timers(mode).put(number, new String[]{String.valueOf(number), valves, t2, t3, days, name, "0",
                String.valueOf(++token)});
    }

    /**
     * A page of the unit's home screen: "<name>,<valves>,<time>,<status>,<text>,<on time>," then the
     * communication error, not ON, not OFF and ON flags of the ten valve slots.
     */
    String timerPage(String name, String valves, String time, boolean running, String text) {
        String slots = padSlots(valves);
        boolean on = running && motor == 1;
        return name + "," + slots + "," + time + "," + (on ? "1" : "0") + "," + text + ","
                + (time.contains(":") ? time + ":00" : time) + "," + NO_FAULT + "," + NO_FAULT + "," + NO_FAULT
                + "," + (on ? slots.replaceAll("[1-9][0-9]*", "1") : NO_FAULT);
    }

    static String padSlots(String valves) {
        List<String> slots = new ArrayList<>(Arrays.asList(valves.split("-")));
        while (slots.size() < 10) {
            slots.add("0");
        }
        return String.join("-", slots.subList(0, 10));
    }

    /** The reply to current_timers: the current group and the ones before and after it. */
    String currentTimers() {
        String cur = "no_data", pre = "no_data", next = "no_data";
        if (mode.startsWith("3") || mode.startsWith("4")) {
            cur = timerPage(mode.startsWith("3") ? "Manual" : "Backwash", runValves, runTime, true, "Current Timer");
        } else if (current() != null) {
            TreeMap<Integer, String[]> list = timers(Integer.parseInt(mode.substring(2)));
            String[] group = current();
            int number = Integer.parseInt(group[0]);
            cur = timerPage(group[5], group[1], group[2], true, "Current Timer");
            Map.Entry<Integer, String[]> before = list.lowerEntry(number), after = list.higherEntry(number);
            before = before != null ? before : list.lastEntry();
            after = after != null ? after : list.firstEntry();
            if (before.getKey() != number) {
                pre = timerPage(before.getValue()[5], before.getValue()[1], before.getValue()[2], false, "Previous Timer");
            }
            if (after.getKey() != number) {
                next = timerPage(after.getValue()[5], after.getValue()[1], after.getValue()[2], false, "Next Timer");
            }
        }
        return "cur_timer-" + id + "@" + cur + "!pre_timer-" + id + "@" + pre + "!next_timer-" + id + "@" + next;
    }
}
