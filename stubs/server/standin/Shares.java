/*
 * Part of the stand-in for the cloud server (see CloudServer): the controllers users share with
 * other numbers for a time, with All or View rights (share_num.php and the showTB table).
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Shares {
    static final class Share {
        String unit, location, owner, number, auth, from, to;
        Date start, end;

        boolean active() {
            Date now = new Date();
            return !now.before(start) && now.before(end);
        }
    }

    private final CloudServer server;
    private final List<Share> shares = new ArrayList<>();

    Shares(CloudServer server) {
        this.server = server;
    }

    void clear() {
        shares.clear();
    }

    /** share_num.php: action=share or action=del_sh. */
    String handle(Map<String, String> q) {
        if ("del_sh".equals(q.get("action"))) {
            Iterator<Share> it = shares.iterator();
            while (it.hasNext()) {
                Share s = it.next();
                if (s.unit.equals(q.get("srno")) && s.number.equals(q.get("phno"))) {
                    it.remove();
                }
            }
            return "deleted";
        }
        List<String> units = array(q.getOrDefault("srno", "")), names = array(q.getOrDefault("loc", ""));
        List<String> owners = array(q.getOrDefault("phno", ""));
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.US);
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < units.size(); i++) {
            Unit u = server.units.get(units.get(i));
            if (u == null || server.role(u, owners.get(i)) == null) {
                reply.append("Device ").append(units.get(i)).append(" can't be shared\n");
                continue;
            }
            Share s = new Share();
            s.unit = u.id;
            s.location = names.get(i);
            s.owner = owners.get(i);
            s.number = q.getOrDefault("shnum", "");
            s.auth = q.getOrDefault("auth", "View");
            s.from = q.getOrDefault("fdatim", "");
            s.to = q.getOrDefault("todatim", "");
            try {
                s.start = format.parse(s.from);
                s.end = format.parse(s.to);
            } catch (ParseException e) {
                reply.append("Device ").append(s.location).append(" has no valid dates\n");
                continue;
            }
            if (find(s.unit, s.number) != null) {
                reply.append("Device ").append(s.location).append(" already shared\n");
            } else {
                shares.add(s);
                reply.append("Device ").append(s.location).append(" shared successfully\n");
            }
        }
        return reply.toString().trim();
    }

    /** The shares an owner made: "showTB@<no>,<unit>,<location>,<number>,<from>,<to>,<active|expired>,<expiry>!...". */
    String table(String owner) {
        StringBuilder rows = new StringBuilder();
        int no = 0;
        for (Share s : shares) {
            if (s.owner.equals(owner)) {
                long days = (s.end.getTime() - System.currentTimeMillis()) / 86_400_000L;
                rows.append(++no).append(',').append(s.unit).append(',').append(s.location).append(',')
                        .append(s.number).append(',').append(s.from).append(',').append(s.to).append(',')
                        .append(s.active() ? "active" : "expired").append(',')
                        .append(s.active() ? days + " days" : "Expired").append('!');
            }
        }
        return "showTB@" + (rows.length() == 0 ? "no_data" : rows);
    }

    /** The share of a unit with a number that is active now, or null. */
    Share active(String unit, String mobile) {
        Share s = find(unit, mobile);
        return s != null && s.active() ? s : null;
    }

    List<Share> sharedTo(String mobile) {
        List<Share> found = new ArrayList<>();
        for (Share s : shares) {
            if (!mobile.isEmpty() && s.number.endsWith(mobile) && s.active()) {
                found.add(s);
            }
        }
        return found;
    }

    private Share find(String unit, String number) {
        for (Share s : shares) {
            if (s.unit.equals(unit) && !number.isEmpty() && s.number.endsWith(number) && s.end.after(new Date())) {
                return s;
            }
        }
        return null;
    }

    /** ["a","b"] as a list. */
    private static List<String> array(String json) {
        List<String> items = new ArrayList<>();
        for (String item : json.replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
