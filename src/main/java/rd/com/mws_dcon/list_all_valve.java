/*
 * Lets the user pick valves of one device from a grid and stores the pick either as a backwash
 * list or as an irrigation mode entry. onResume registers a receiver for "DCON_RECEIVED" and calls
 * list_all_valves, which reads the device's valve list from the "Valve" preferences and writes two
 * working strings: a per-valve flag string and a selected-valve string. Each grid tap rewrites
 * both strings and refills the adapter, and the OK menu item turns the selected-valve string into
 * the final stored value. The way extra, the mode name in the "Mode" preferences and select_count
 * together decide which valve list is used, how many valves may be picked and where the result is
 * saved. Because the preferences carry the working state between loading, tapping and saving,
 * list_all_valves must fill the grid before any tap can reach the click handler.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Started with the extras "Field", "ID", "mode" and "way", which onCreate reads through
 * getExtras(), so the starting intent must carry an extras bundle.
 */
public class list_all_valve extends AppCompatActivity {
    String TAG = "list_all_valves";
    GridView grid_all_valves;
    IntentFilter intentFilter;
    TextView text_no_valves;
    /**
     * "Login" holds the current way, "Valve" holds each device's valve lists and working selection
     * under keys prefixed with id_, and "Mode" holds mode names, timer numbers and saved mode
     * entries under keys built from id_ and mode.
     */
    SharedPreferences valve_s, mode_s, login;
    Menu menu;
    /**
     * Cached in onCreateOptionsMenu; SyncData uses menu_refresh, so the menu must be created
     * before that task runs.
     */
    MenuItem menu_check_all, menu_back, menu_ok, menu_delete, menu_add, menu_refresh;
    /**
     * Per-valve "0"/"1" flags in grid order, handed to the adapter with the labels. selected is
     * rebuilt on every tap, and un_selected is built by list_all_valves.
     */
    ArrayList<String> selected, un_selected;

    /**
     * select_count is the number of picked valves as tracked by taps. It is reset to 0 on non-edit
     * loads, and in edit ways the default tap path recomputes it from the stored selected-valve
     * string. loop_entry is the match flag list_all_valves uses for each valve, and mode is the
     * mode number used inside the "Mode" keys.
     */
    int select_count, loop_entry, mode;
    /**
     * way picks the screen's behaviour: "manual", "back_wash", any value containing "edit", or
     * "all_back" after the back action. response holds the last broadcast payload.
     */
    String way, field_name, id_, response;
    valve_list_adapter adapter;
    /**
     * Counts broadcasts that carried data. Only the first one triggers a reload, and nothing in
     * this class resets the count.
     */
    int receive_count;
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A missing "data_msg_out" string leaves the count and the stored lists untouched.
            response = bundle.getString("data_msg_out");
            if (response != null) {
                receive_count++;
                // A reply reporting no irrigation data drops the stored irrigation list, so the
                // next load of an irrigation list shows the no-valves text instead of an outdated
                // grid.
                if (response.contains("no_data") && response.contains("irrigation")) {
                    SharedPreferences.Editor editor = valve_s.edit();
                    editor.remove(id_ + "_irrigation_valves");
                    editor.apply();
                    // clear() only marks pending edits on this editor, and the editor is never
                    // applied again, so the values written just before stay stored; the same
                    // pattern follows every apply() in this class.
                    editor.clear();
                }
                // Later broadcasts still increment the count and may drop the irrigation list, but
                // they do not reload the grid.
                if (receive_count == 1) {
                    try {
                        list_all_valves();
                    } catch (Exception e) {
                        Log.e(TAG, "all valves node error " + e.toString());
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_all_valve);
        login = getSharedPreferences("Login", MODE_PRIVATE);//shared preference creation
        valve_s = getSharedPreferences("Valve", MODE_PRIVATE);//shared preference creation
        mode_s = getSharedPreferences("Mode", MODE_PRIVATE);//shared preference creation
        // getExtras() must not be null here, because all four extras are read from it without a
        // check.
        field_name = getIntent().getExtras().getString("Field");//get the selected field name
        id_ = getIntent().getExtras().getString("ID");//get the selected device id
        mode = getIntent().getExtras().getInt("mode");
        way = getIntent().getExtras().getString("way");
        grid_all_valves = findViewById(R.id.grid_list_all_valve);//get gridView id
        text_no_valves = findViewById(R.id.text_no_all_valve_list);
        text_no_valves.setVisibility(View.GONE);
        // way is written to the "Login" preferences and read back. apply() updates the in-memory
        // preferences at once, so the value read back is the one just written.
        SharedPreferences.Editor editor = login.edit();
        editor.putString("way", way);
        editor.apply();
        editor.clear();
        way = login.getString("way", "");
        // Only broadcasts with this action reach intentReceiver once onResume registers it.
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");

        selected = new ArrayList<>();
        un_selected = new ArrayList<>();
        // Taps are handled against the stored strings, not the adapter's contents. The stored flag
        // and selected-valve strings are read, rebuilt for every valve, written back and then
        // pushed to the adapter.
        grid_all_valves.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // "manual" ignores taps, "back_wash" uses the backwash list with a limit of 5, and
                // every other way, including "all_back" and edit ways, takes the default path with
                // a limit of 10.
                switch (way) {
                    case "manual":
                        break;
                    case "back_wash": {
                        String backwash_valves_list, backwash_selected_string, backwash_timer_string;
                        String[] backwash_valves, backwash_selected_array, backwash_timer_array;
                        selected.clear();
                        // selected_array[i] is read for every valve index, so the flag string
                        // needs at least one entry per valve in the same order; list_all_valves
                        // writes it that way on every load.
                        backwash_valves_list = valve_s.getString(id_ + "_backwash_valves", "");
                        backwash_selected_string = valve_s.getString(id_ + "_valve_selected", "");
                        backwash_timer_string = valve_s.getString(id_ + "_valve_selected_timer", "");
                        StringBuilder sb = new StringBuilder();
                        StringBuilder sb1 = new StringBuilder();
                        backwash_valves = backwash_valves_list.split(",");
                        backwash_selected_array = backwash_selected_string.split(",");
                        backwash_timer_array = backwash_timer_string.split(",");
                        // The back_wash way allows at most 5 selections. The check runs before the
                        // toggle, so at select_count 4 a tap selects the fifth valve. At 5,
                        // further selects are refused, but deselecting still works. In this way
                        // select_count changes by taps and is reset to 0 when the list reloads; it
                        // is not recomputed from the stored timer string.
                        if (select_count < 5) {
                            // Labels and flags are rebuilt for every valve, and only the tapped
                            // position changes; every other valve copies its old flag.
                            List<String> valve_with_index = new ArrayList<>();
                            for (int i = 0; i < backwash_valves.length; i++) {
                                // Every grid label in this class carries the "@2" suffix.
                                valve_with_index.add(backwash_valves[i] + "@2");

                                if (i == position) {
                                    // Deselect: the valve's flag becomes "0", and the
                                    // selected-valve string is rebuilt without entries equal to
                                    // the valve's text before its first "-". Example: valves
                                    // "A-x,B-y,C-z" with selected string "B,C,"; tapping position
                                    // 1 gives flags "0,0,1," and selected string "C,".
                                    if (backwash_selected_array[i].contains("1")) {
                                        sb.append("0,");
                                        selected.add("0");
                                        select_count--;
                                        for (String aTimer_array : backwash_timer_array) {
                                            if (!aTimer_array.equals(backwash_valves[i].split("-")[0]))
                                                sb1.append(aTimer_array).append(",");
                                        }
                                    } else {
                                        select_count++;
                                        sb.append("1,");
                                        selected.add("1");
                                        String[] valve_array_split = backwash_valves[i].split("-");
                                        // Select: the valve's prefix is appended to the old
                                        // selected-valve string. Every write ends with ",", so
                                        // "B," becomes "B,C,", and an empty string becomes "C,".
                                        sb1.append(backwash_timer_string).append(valve_array_split[0]).append(",");
                                    }
                                } else {
                                    sb.append(backwash_selected_array[i]).append(",");
                                    selected.add(backwash_selected_array[i]);
                                }
                            }
                            // Both strings are persisted before the adapter is refilled, so the
                            // next tap and the OK action read the state just shown.
                            SharedPreferences.Editor editor = valve_s.edit();
                            editor.putString(id_ + "_valve_selected", sb.toString());
                            editor.putString(id_ + "_valve_selected_timer", sb1.toString());
                            editor.apply();
                            editor.clear();
                            adapter.reFill(valve_with_index, selected);
                            adapter.notifyDataSetChanged();
                        } else {
                            // At the limit, only deselects take effect. A tap on an unselected
                            // valve keeps its flag "0", copies the selected-valve string unchanged
                            // and shows a toast.
                            List<String> valve_with_index = new ArrayList<>();
                            for (int i = 0; i < backwash_valves.length; i++) {
                                valve_with_index.add(backwash_valves[i] + "@2");

                                if (i == position) {
                                    if (backwash_selected_array[i].contains("1")) {
                                        sb.append("0,");
                                        selected.add("0");
                                        select_count--;
                                        for (String aTimer_array : backwash_timer_array) {
                                            if (!aTimer_array.equals(backwash_valves[i].split("-")[0]))
                                                sb1.append(aTimer_array).append(",");
                                        }
                                    } else {
                                        sb.append("0,");
                                        selected.add("0");
                                        sb1.append(backwash_timer_string);
                                        Toast.makeText(list_all_valve.this, "Maximum limit for a backwash timer is reached", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    sb.append(backwash_selected_array[i]).append(",");
                                    selected.add(backwash_selected_array[i]);
                                }
                            }
                            SharedPreferences.Editor editor = valve_s.edit();
                            editor.putString(id_ + "_valve_selected", sb.toString());
                            editor.putString(id_ + "_valve_selected_timer", sb1.toString());
                            editor.apply();
                            editor.clear();
                            adapter.reFill(valve_with_index, selected);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    default:
                        String valves_list, valve_array, selected_string, timer_string;
                        String[] valves, selected_array, timer_array;
                        selected.clear();
                        // The mode's stored name decides whether the backwash or the irrigation
                        // list is used. Both paths share the limit of 10 and the same toggle rules
                        // as the back_wash case.
                        if (mode_s.getString(id_ + "_" + mode + "_name", "").contains("Backwash")) {
                            valves_list = valve_s.getString(id_ + "_backwash_valves", "");
                            selected_string = valve_s.getString(id_ + "_valve_selected", "");
                            timer_string = valve_s.getString(id_ + "_valve_selected_timer", "");
                            StringBuilder sb = new StringBuilder();
                            StringBuilder sb1 = new StringBuilder();
                            valves = valves_list.split(",");
                            selected_array = selected_string.split(",");
                            timer_array = timer_string.split(",");
                            // In edit ways the count comes from the stored selected-valve string,
                            // since edits start from a saved pick. Example: "A,C," splits to 2
                            // entries because split drops trailing empty strings, so the count
                            // becomes 2.
                            if (way.contains("edit")) {
                                select_count = timer_array.length;
                            }
                            // The check runs before the toggle, so at a count of 9 a tap still
                            // selects a tenth valve, and at 10 only deselects work.
                            if (select_count < 10) {
                                List<String> valve_with_index = new ArrayList<>();
                                for (int i = 0; i < valves.length; i++) {
                                    valve_with_index.add(valves[i] + "@2");

                                    if (i == position) {
                                        if (selected_array[i].contains("1")) {
                                            sb.append("0,");
                                            selected.add("0");
                                            select_count--;
                                            for (String aTimer_array : timer_array) {
                                                if (!aTimer_array.equals(valves[i].split("-")[0]))
                                                    sb1.append(aTimer_array).append(",");
                                            }
                                        } else {
                                            select_count++;
                                            sb.append("1,");
                                            selected.add("1");
                                            valve_array = valves[i];
                                            String[] valve_array_split = valve_array.split("-");
                                            // The selected-valve string grows in tap order, not
                                            // grid order, so OK saves valves in the order they
                                            // were picked.
                                            sb1.append(timer_string).append(valve_array_split[0]).append(",");
                                        }
                                    } else {
                                        sb.append(selected_array[i]).append(",");
                                        selected.add(selected_array[i]);
                                    }
                                }
                                SharedPreferences.Editor editor = valve_s.edit();
                                editor.putString(id_ + "_valve_selected", sb.toString());
                                editor.putString(id_ + "_valve_selected_timer", sb1.toString());
                                editor.apply();
                                editor.clear();
                                adapter.reFill(valve_with_index, selected);
                                adapter.notifyDataSetChanged();
                            } else {
                                // At the limit, a tap on an unselected valve leaves both strings
                                // as they were, apart from rewriting them, and shows the
                                // group-limit toast.
                                List<String> valve_with_index = new ArrayList<>();
                                for (int i = 0; i < valves.length; i++) {
                                    valve_with_index.add(valves[i] + "@2");

                                    if (i == position) {
                                        if (selected_array[i].contains("1")) {
                                            sb.append("0,");
                                            selected.add("0");
                                            select_count--;
                                            for (String aTimer_array : timer_array) {
                                                if (!aTimer_array.equals(valves[i].split("-")[0]))
                                                    sb1.append(aTimer_array).append(",");
                                            }
                                        } else {
                                            sb.append("0,");
                                            selected.add("0");
                                            sb1.append(timer_string);
                                            Toast.makeText(list_all_valve.this, "Maximum limit for a group is reached", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        sb.append(selected_array[i]).append(",");
                                        selected.add(selected_array[i]);
                                    }
                                }
                                SharedPreferences.Editor editor = valve_s.edit();
                                editor.putString(id_ + "_valve_selected", sb.toString());
                                editor.putString(id_ + "_valve_selected_timer", sb1.toString());
                                editor.apply();
                                editor.clear();
                                adapter.reFill(valve_with_index, selected);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // The irrigation list follows the same rules as the backwash branch
                            // above; only the key of the valve list differs.
                            String irrigation_valves_list;
                            String[] irrigation_valves;
                            irrigation_valves_list = valve_s.getString(id_ + "_irrigation_valves", "");
                            selected_string = valve_s.getString(id_ + "_valve_selected", "");
                            timer_string = valve_s.getString(id_ + "_valve_selected_timer", "");
                            StringBuilder sb = new StringBuilder();
                            StringBuilder sb1 = new StringBuilder();
                            irrigation_valves = irrigation_valves_list.split(",");
                            selected_array = selected_string.split(",");
                            timer_array = timer_string.split(",");
                            // Logs the first entry of each of the three split strings for tracing.
                            Log.d("cyclic", irrigation_valves[0] + "->" + selected_array[0] + "->" + timer_array[0]);
                            if (way.contains("edit")) {
                                select_count = timer_array.length;
                            }
                            // The same limit of 10 as the backwash branch, checked before the
                            // toggle.
                            if (select_count < 10) {
                                List<String> valve_with_index = new ArrayList<>();
                                for (int i = 0; i < irrigation_valves.length; i++) {
                                    valve_with_index.add(irrigation_valves[i] + "@2");

                                    if (i == position) {
                                        if (selected_array[i].contains("1")) {
                                            sb.append("0,");
                                            selected.add("0");
                                            select_count--;
                                            for (String aTimer_array : timer_array) {
                                                if (!aTimer_array.equals(irrigation_valves[i].split("-")[0]))
                                                    sb1.append(aTimer_array).append(",");
                                            }
                                        } else {
                                            select_count++;
                                            sb.append("1,");
                                            selected.add("1");
                                            valve_array = irrigation_valves[i];
                                            String[] valve_array_split = valve_array.split("-");
                                            // The prefix before the first "-" of the valve entry
                                            // is what gets stored, and what the deselect filter
                                            // and list_all_valves match against.
                                            sb1.append(timer_string).append(valve_array_split[0]).append(",");
                                        }
                                    } else {
                                        sb.append(selected_array[i]).append(",");
                                        selected.add(selected_array[i]);
                                    }
                                }
                                SharedPreferences.Editor editor = valve_s.edit();
                                editor.putString(id_ + "_valve_selected", sb.toString());
                                editor.putString(id_ + "_valve_selected_timer", sb1.toString());
                                editor.apply();
                                editor.clear();
                                adapter.reFill(valve_with_index, selected);
                                adapter.notifyDataSetChanged();
                            } else {
                                // At-limit branch: deselecting still updates the count and the
                                // selected-valve string, while selecting only shows a toast.
                                List<String> valve_with_index = new ArrayList<>();
                                for (int i = 0; i < irrigation_valves.length; i++) {
                                    valve_with_index.add(irrigation_valves[i] + "@2");

                                    if (i == position) {
                                        if (selected_array[i].contains("1")) {
                                            sb.append("0,");
                                            selected.add("0");
                                            select_count--;
                                            for (String aTimer_array : timer_array) {
                                                if (!aTimer_array.equals(irrigation_valves[i].split("-")[0]))
                                                    sb1.append(aTimer_array).append(",");
                                            }
                                        } else {
                                            sb.append("0,");
                                            selected.add("0");
                                            sb1.append(timer_string);
                                            Toast.makeText(list_all_valve.this, "Maximum limit for a group is reached", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        sb.append(selected_array[i]).append(",");
                                        selected.add(selected_array[i]);
                                    }
                                }
                                SharedPreferences.Editor editor = valve_s.edit();
                                editor.putString(id_ + "_valve_selected", sb.toString());
                                editor.putString(id_ + "_valve_selected_timer", sb1.toString());
                                editor.apply();
                                editor.clear();
                                adapter.reFill(valve_with_index, selected);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }


            }
        });
    }

    /**
     * Shows a progress view on the refresh item for about three seconds and then makes the grid
     * enabled and visible. The task returns no data.
     */
    @SuppressLint("StaticFieldLeak")
    private class SyncData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread after onCreateOptionsMenu has set menu_refresh, which is the
            // only place that starts this task.
            menu_refresh.setActionView(R.layout.action_progressbar); //Set an actionView on refresh button
            menu_refresh.expandActionView();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Only a delay; valve data arrives through the broadcast receiver, not from this
                // task.
                Thread.sleep(3000); //wait for 3 sec
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Removes the progress view so the refresh item shows its normal icon again.
            menu_refresh.collapseActionView();
            menu_refresh.setActionView(null);
            grid_all_valves.setEnabled(true);
            grid_all_valves.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the grid for this device. In edit ways the flags are restored from the saved
     * selection, and the working strings are rewritten to match. Otherwise every flag is reset to
     * "0", the timer key is removed and the count reset, so the screen starts with nothing
     * selected. An empty stored valve list only shows the no-valves text.
     */
    private void list_all_valves() {
        String all_valves, selected_string, valve_entry;
        String[] all_valves_array, parts, select;
        // Any way containing "edit" restores a saved pick rather than starting empty.
        if (way.contains("edit")) {
            if (mode_s.getString(id_ + "_" + mode + "_name", "").contains("Backwash")) {
                all_valves = valve_s.getString(id_ + "_backwash_valves", "");
                if (all_valves.equals("")) {
                    text_no_valves.setVisibility(View.VISIBLE);
                } else {
                    text_no_valves.setVisibility(View.GONE);
                    // This key, with no underscore after id_, holds the dash-joined list that OK
                    // writes for backwash. Example: "A-C" becomes the entries A and C.
                    selected_string = valve_s.getString(id_ + "back_wash", "");
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sb1 = new StringBuilder();
                    List<String> valves_selected = new ArrayList<>();
                    List<String> valve_with_index = new ArrayList<>();
                    all_valves_array = all_valves.split(",");
                    parts = selected_string.split("-");
                    // subList(0, parts.length) keeps every entry, so the whole saved list is
                    // matched.
                    select = Arrays.asList(parts).subList(0, parts.length).toArray(new String[0]);
                    valves_selected.addAll(Arrays.asList(select));
                    for (String aAll_valves_array : all_valves_array) {
                        // loop_entry records whether the current valve matched any saved entry, so
                        // exactly one "0" is added for a valve that matched none.
                        loop_entry = 0;
                        valve_with_index.add(aAll_valves_array.trim() + "@2");
                        for (int j = 0; j < valves_selected.size(); j++) {
                            valve_entry = aAll_valves_array;
                            parts = valve_entry.split("-");
                            // Saved entries are compared with the valve's trimmed text before its
                            // first "-". Example: valves "A-x,B-y,C-z" and saved "A-C" give flags
                            // "1,0,1,".
                            if (valves_selected.get(j).equals(parts[0].trim())) {
                                try {
                                    loop_entry = 1;
                                    un_selected.add("1");
                                    sb.append("1,");
                                } catch (Exception e) {
                                    Log.e(TAG, " catch " + "contain the word " + "V" + valves_selected.get(j) + "! " + e.toString());
                                }
                            }
                        }
                        if (loop_entry != 1) {
                            un_selected.add("0");
                            sb.append("0,");
                        }
                    }
                    // Rebuilds the selected-valve string in the comma form that taps produce.
                    // "A-C" becomes "A,C,", so taps and OK continue from the restored pick.
                    for (String aSelect : select) {
                        sb1.append(aSelect).append(",");
                    }
                    SharedPreferences.Editor editor = valve_s.edit();
                    editor.putString(id_ + "_valve_selected", sb.toString());
                    editor.putString(id_ + "_valve_selected_timer", sb1.toString());
                    editor.apply();
                    editor.clear();

                    // The adapter is created on the first load that finds valves and is refilled
                    // on later loads.
                    if (adapter != null) {
                        adapter.reFill(valve_with_index, un_selected);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new valve_list_adapter(this, valve_with_index, un_selected);
                        grid_all_valves.setAdapter(adapter);
                    }
                }
            } else {
                all_valves = valve_s.getString(id_ + "_irrigation_valves", "");
                if (all_valves.equals("")) {
                    text_no_valves.setVisibility(View.VISIBLE);
                } else {
                    text_no_valves.setVisibility(View.GONE);
                    // Mode entries hold the timer number first and then the valves, as OK writes
                    // them ("N,A,C,"). subList(1, …) drops that number. An entry of "N," or an
                    // empty entry leaves no saved valves, so every flag is "0".
                    selected_string = mode_s.getString(id_ + "_mode_" + mode, "");
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sb1 = new StringBuilder();
                    List<String> valves_selected = new ArrayList<>();
                    List<String> valve_with_index = new ArrayList<>();
                    all_valves_array = all_valves.split(",");
                    parts = selected_string.split(",");
                    select = Arrays.asList(parts).subList(1, parts.length).toArray(new String[0]);
                    valves_selected.addAll(Arrays.asList(select));
                    for (String aAll_valves_array : all_valves_array) {
                        loop_entry = 0;
                        valve_with_index.add(aAll_valves_array.trim() + "@2");
                        for (int j = 0; j < valves_selected.size(); j++) {
                            valve_entry = aAll_valves_array;
                            parts = valve_entry.split("-");
                            // Matching uses the same trimmed prefix rule as the backwash edit
                            // branch.
                            if (valves_selected.get(j).equals(parts[0].trim())) {
                                try {
                                    loop_entry = 1;
                                    un_selected.add("1");
                                    sb.append("1,");
                                } catch (Exception e) {
                                    Log.e(TAG, " catch " + "contain the word " + "V" + valves_selected.get(j) + "! " + e.toString());
                                }
                            }
                        }
                        if (loop_entry != 1) {
                            un_selected.add("0");
                            sb.append("0,");
                        }
                    }
                    // The restored selected-valve string holds the saved valves only, without the
                    // leading timer number.
                    for (String aSelect : select) {
                        sb1.append(aSelect).append(",");
                    }
                    SharedPreferences.Editor editor = valve_s.edit();
                    editor.putString(id_ + "_valve_selected", sb.toString());
                    editor.putString(id_ + "_valve_selected_timer", sb1.toString());
                    editor.apply();
                    editor.clear();
                    if (adapter != null) {
                        adapter.reFill(valve_with_index, un_selected);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new valve_list_adapter(this, valve_with_index, un_selected);
                        grid_all_valves.setAdapter(adapter);
                    }
                }
            }
        } else {
            // Non-edit loads start with nothing picked, so the tap limit counts from 0.
            select_count = 0;
            // The back_wash way always uses the backwash list, whatever the mode's name.
            if (way.contains("back_wash")) {
                // A fresh list keeps flags from an earlier load from piling up in front of the new
                // ones.
                un_selected = new ArrayList<>();
                all_valves = valve_s.getString(id_ + "_backwash_valves", "");
                if (all_valves.equals("")) {
                    text_no_valves.setVisibility(View.VISIBLE);
                } else {
                    text_no_valves.setVisibility(View.GONE);
                    String[] all_valves_array_;
                    List<String> grid = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();
                    if (!all_valves.equals("")) {
                        all_valves_array_ = all_valves.split(",");
                        for (String anAll_valves_array_ : all_valves_array_) {
                            grid.add(anAll_valves_array_.trim() + "@2");
                            un_selected.add("0");
                            sb.append("0,");
                        }
                        SharedPreferences.Editor editor = valve_s.edit();
                        editor.putString(id_ + "_valve_selected", sb.toString());
                        // Removing the selected-valve key makes OK see an empty string and warn,
                        // until a valve is tapped.
                        editor.remove(id_ + "_valve_selected_timer");
                        editor.apply();
                        editor.clear();
                        if (adapter != null) {
                            adapter.reFill(grid, un_selected);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new valve_list_adapter(this, grid, un_selected);
                            grid_all_valves.setAdapter(adapter);
                        }
                    }
                }
            } else {
                // Other non-edit ways, including "all_back" and "manual", pick the list from the
                // mode's stored name.
                if (mode_s.getString(id_ + "_" + mode + "_name", "").contains("Backwash")) {
                    un_selected = new ArrayList<>();
                    all_valves = valve_s.getString(id_ + "_backwash_valves", "");
                    if (all_valves.equals("")) {
                        text_no_valves.setVisibility(View.VISIBLE);
                    } else {
                        text_no_valves.setVisibility(View.GONE);
                        String[] all_valves_array_;
                        List<String> grid = new ArrayList<>();
                        StringBuilder sb = new StringBuilder();
                        if (!all_valves.equals("")) {
                            all_valves_array_ = all_valves.split(",");
                            for (String anAll_valves_array_ : all_valves_array_) {
                                // One "0" flag per valve keeps the flag string aligned with the
                                // grid for later taps.
                                grid.add(anAll_valves_array_ + "@2");
                                un_selected.add("0");
                                sb.append("0,");
                            }
                            SharedPreferences.Editor editor = valve_s.edit();
                            editor.putString(id_ + "_valve_selected", sb.toString());
                            editor.remove(id_ + "_valve_selected_timer");
                            editor.apply();
                            editor.clear();
                            if (adapter != null) {
                                adapter.reFill(grid, un_selected);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new valve_list_adapter(this, grid, un_selected);
                                grid_all_valves.setAdapter(adapter);
                            }
                        }
                    }
                } else {
                    // Irrigation list path, reset the same way as the two branches above.
                    un_selected = new ArrayList<>();
                    all_valves = valve_s.getString(id_ + "_irrigation_valves", "");
                    if (all_valves.equals("")) {
                        text_no_valves.setVisibility(View.VISIBLE);
                    } else {
                        text_no_valves.setVisibility(View.GONE);
                        String[] all_valves_array_;
                        List<String> grid = new ArrayList<>();
                        StringBuilder sb = new StringBuilder();
                        if (!all_valves.equals("")) {
                            all_valves_array_ = all_valves.split(",");
                            for (String anAll_valves_array_ : all_valves_array_) {
                                grid.add(anAll_valves_array_ + "@2");
                                un_selected.add("0");
                                sb.append("0,");
                            }
                            SharedPreferences.Editor editor = valve_s.edit();
                            editor.putString(id_ + "_valve_selected", sb.toString());
                            // Clears the old pick so a fresh session does not inherit valves from
                            // an earlier one.
                            editor.remove(id_ + "_valve_selected_timer");
                            editor.apply();
                            editor.clear();
                            if (adapter != null) {
                                adapter.reFill(grid, un_selected);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new valve_list_adapter(this, grid, un_selected);
                                grid_all_valves.setAdapter(adapter);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasters holding HTTPHandler.DATA_PERMISSION reach the receiver. Reloading on
        // each resume means a return to the screen clears any non-edit pick.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        list_all_valves();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the screen
        // is resumed.
        unregisterReceiver(intentReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.node_menu, menu);
        this.menu = menu;
        menu_check_all = menu.findItem(R.id.action_check_all);
        menu_back = menu.findItem(R.id.action_back);
        menu_ok = menu.findItem(R.id.action_ok);
        menu_delete = menu.findItem(R.id.action_delete_node);
        menu_add = menu.findItem(R.id.action_add_node);
        menu_refresh = menu.findItem(R.id.action_refresh);
        // Only back and the items not touched here stay as the menu resource defines them;
        // check-all, delete and add are hidden.
        menu_check_all.setVisible(false);
        menu_back.setVisible(true);
        menu_delete.setVisible(false);
        menu_add.setVisible(false);
        // Starts the syncing indicator when no irrigation list is stored for this device, whatever
        // the way is.
        String irrigation_valves = valve_s.getString(id_ + "_irrigation_valves", "");
        if (irrigation_valves.equals("")) {
            new SyncData().execute(); //show a syncing animation
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_back:
                // "all_back" matches neither "edit" nor "back_wash". The list reloads with every
                // flag cleared and the timer removed, and later taps go through the mode-based
                // default path. The back_wash way is kept, so OK still saves under "back_wash".
                if (!way.equals("back_wash"))
                    way = "all_back";
                list_all_valves();
                break;
            case R.id.action_ok:
                // An empty string means nothing is picked. Non-edit loads remove the key, and
                // deselecting the last valve leaves "" because the filter appends nothing.
                String time = valve_s.getString(id_ + "_valve_selected_timer", "");
                if (time.equals("")) {
                    AlertDialog.Builder builder;
                    // On API 21 and above, the dialog uses the Material light alert theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("Warning");
                    builder.setMessage("No valves selected\nStill wants to leave this page?");
                    builder.setCancelable(true);
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming on the back_wash way removes id_ + "_back_valve" and
                            // closes without writing the back_wash key.
                            if (way.equals("back_wash")) {
                                SharedPreferences.Editor editor = valve_s.edit();
                                editor.remove(id_ + "_back_valve");
                                editor.apply();
                                editor.clear();
                                dialog.dismiss();
                                finish();
                            } else {
                                // Stores only the timer number followed by ",", which a later edit
                                // load reads as a mode with no valves.
                                String time = mode_s.getString(id_ + "_" + mode + "_timer_number", "");
                                SharedPreferences.Editor editor = mode_s.edit();
                                editor.putString(id_ + "_mode_" + mode, time + ",");
                                editor.apply();
                                editor.clear();
                                dialog.dismiss();
                                finish();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // The window animation is set before show() so it applies when the dialog
                    // opens.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    dialog.show();
                } else {
                    // This switch matches exact strings, so only "edit" itself reaches the edit
                    // case; other ways, including "all_back", go to default.
                    switch (way) {
                        case "back_wash":
                            StringBuilder sb = new StringBuilder();
                            // Turns the comma form into the dash form read by list_all_valves.
                            // "A,C," splits to A and C and becomes "A-C", with no trailing dash.
                            String[] timer = time.split(",");
                            for (int i = 0; i < timer.length; i++) {
                                if (i == timer.length - 1)
                                    sb.append(timer[i]);
                                else
                                    sb.append(timer[i]).append("-");
                            }
                            SharedPreferences.Editor editor = valve_s.edit();
                            editor.putString(id_ + "back_wash", sb + "");
                            editor.apply();
                            editor.clear();
                            finish();
                            break;
                        case "edit":
                            // Backwash modes in edit save to the same back_wash key in dash form,
                            // not to a mode entry.
                            if (mode_s.getString(id_ + "_" + mode + "_name", "").contains("Backwash")) {
                                StringBuilder sb1 = new StringBuilder();
                                String[] timer1 = time.split(",");
                                for (int i = 0; i < timer1.length; i++) {
                                    if (i == timer1.length - 1)
                                        sb1.append(timer1[i]);
                                    else
                                        sb1.append(timer1[i]).append("-");
                                }
                                SharedPreferences.Editor editor1 = valve_s.edit();
                                editor1.putString(id_ + "back_wash", sb1 + "");
                                editor1.apply();
                                editor1.clear();
                                finish();
                            } else {
                                // Saves "N,A,C,": the timer number, a comma, then the
                                // selected-valve string as it stands, which the edit load splits
                                // on commas.
                                String time_number = mode_s.getString(id_ + "_" + mode + "_timer_number", "");
                                SharedPreferences.Editor editor1 = mode_s.edit();
                                editor1.putString(id_ + "_mode_" + mode, time_number + "," + time);
                                editor1.apply();
                                editor1.clear();
                                finish();
                            }
                            break;
                        default:
                            // Every other way saves a mode entry in the same "N,A,C," form.
                            String time_number2 = mode_s.getString(id_ + "_" + mode + "_timer_number", "");
                            SharedPreferences.Editor editor2 = mode_s.edit();
                            editor2.putString(id_ + "_mode_" + mode, time_number2 + "," + time);
                            editor2.apply();
                            editor2.clear();
                            finish();
                            break;
                    }
                }
                break;
        }

        // Returned for every item, including back and OK, after the item's own handling.
        return super.onOptionsItemSelected(item);
    }
}
