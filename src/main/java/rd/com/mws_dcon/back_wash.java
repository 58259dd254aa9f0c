/*
 * Reuses cyclic_mode's list screen with its own request and editor. onCreate loads the Valve
 * preferences before the parent runs. list_groups turns the stored filter reply into rows and
 * works out the next free filter number. select and add write the chosen filter into Valve keys
 * before open_group starts the editor.
 */
package rd.com.mws_dcon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The backwash filters, from the dcon_filter_get reply that HTTPHandler keeps as Valve
 * "<id>backwash_filter" ("<valves>,f<n>,<name>!..."). A tap, or "+" for a new filter, opens
 * group_list to pick the filter's valves and time and send them.
 */
public class back_wash extends cyclic_mode {
    SharedPreferences valve_s;
    backwash_timer_list_adapter filter_adapter;
    int filter_num;

    {
        TAG = "back_wash";
        title = "Backwash filters";
        group_list = group_list.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ready before onResume, where the parent calls list_groups, which reads it.
        valve_s = getSharedPreferences("Valve", Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
    }

    @Override
    String request() {
        return "dcon_filter_get";
    }

    @Override
    void list_groups() {
        List<String> rows = new ArrayList<>();
        for (String filter : valve_s.getString(id_ + "backwash_filter", "").split("!")) {
            if (!filter.trim().equals(""))
                rows.add(filter.trim());
        }
        // filter_num becomes one more than the highest f-number. For example, rows "3,f2,Pump" and
        // "1-4,f5,Tank" give 6, and with no rows it stays 1.
        filter_num = 1;
        for (String row : rows) {
            filter_num = Math.max(filter_num, Integer.parseInt(row.split(",")[1].substring(1)) + 1);
        }
        if (show(rows)) {
            if (filter_adapter != null) {
                filter_adapter.reFill(rows);
            } else {
                filter_adapter = new backwash_timer_list_adapter(this, rows);
                list_group.setAdapter(filter_adapter);
            }
        }
    }

    // The row's hidden data is "<valves>,f<n>".
    @Override
    void select(String filter_name, String data) {
        // Dropping the leading "f" leaves the filter number, so data "2,f4" opens filter 4 with
        // valves "2".
        String[] d = data.split(",");
        open_filter(d[0], d[1].substring(1), filter_name);
    }

    @Override
    void add(String filter_name) {
        // A new filter starts with no valves and the number list_groups last worked out.
        open_filter("", filter_num + "", filter_name);
    }

    private void open_filter(String valves, String number, String filter_name) {
        SharedPreferences.Editor editor = valve_s.edit();
        editor.putString(id_ + "back_wash", valves);
        editor.putString(id_ + "_def_back_name", number);
        editor.putString(id_ + "_back_name", filter_name);
        editor.apply();
        editor.clear();
        open_group("back_wash");
    }
}
