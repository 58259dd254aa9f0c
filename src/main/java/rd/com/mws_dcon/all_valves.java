/*
 * Shows and edits the valve list of one unit, then sends it to the server. The list lives in the
 * "Node" preferences as a comma-led string of number-name-size-type entries. onCreate reads the
 * unit ID, field and origin from the intent, draws the grid through list_valves and wires the grid
 * taps and the two buttons. The options menu adds valves or sets delete_click to enter delete
 * mode, where taps toggle flags in a parallel del_valve_selected string. Every change is stored in
 * preferences first and list_valves then redraws from them, so preferences, not the adapter, hold
 * the current list. Server calls are query URLs run by GetContacts off the main thread, and a
 * DCON_RECEIVED broadcast, received only between onResume and onPause, redraws the list.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Save and cancel both remove the unit's _node, _valve and _valve_number keys before finish, and
 * system back removes _valve and _valve_number. The working copy in preferences therefore only
 * lasts while this screen is open.
 */
public class all_valves extends AppCompatActivity {
    String TAG = "all_valve";

    /**
     * login supplies the user state and mobile number for every request. node_s holds the working
     * valve data under keys prefixed with id_, so entries of different unit IDs stay apart.
     */
    SharedPreferences login, node_s;
    /**
     * id_ is the unit ID: it prefixes every preference key and is sent as unit_id. from is read
     * only by list_valves, where containing "old" makes it rewrite the counters. response keeps
     * the last broadcast payload and is used only for its null check.
     */
    String id_, response, field_name, from;
    TextView text_no_valve;
    GridView list_valve;
    Button btn_save, btn_cancel;
    LinearLayout lin_btn;

    /**
     * Holds only the last URL built; each request takes its own copy through the GetContacts
     * constructor.
     */
    String all_valves_url;

    /**
     * Runs in step with the listed entries, one "0" or "1" per valve, and is handed to the adapter
     * together with the item list; every redraw or tap rebuilds it.
     */
    ArrayList<String> selected;
    /**
     * 0 in the normal view, 1 while delete mode is active; it decides what a grid tap, the
     * SAVE/DELETE button, cancel and back do.
     */
    int  delete_click;

    IntentFilter intentFilter;
    /**
     * Created by the first list_valves call that finds entries, then reused and refilled on later
     * redraws.
     */
    valve_list_adapter adapter;

    /**
     * Cached in onCreateOptionsMenu and null until then; cancel and back in delete mode call
     * setVisible on them.
     */
    MenuItem menu_check_all, menu_add, menu_delete, menu_back, menu_refresh, menu_ok;
    Menu menu;

    /**
     * Pads valve numbers to two digits for master commands: 7 becomes "07", 12 stays "12".
     */
    DecimalFormat dcf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_valves);

        // The launching intent must carry Field, ID and From; ID becomes the prefix of every
        // preference key read below.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");
        from = getIntent().getExtras().getString("From");

        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");
        dcf = new DecimalFormat("00");

        selected = new ArrayList<>();
        text_no_valve = (TextView) findViewById(R.id.text_no_valves);
        list_valve = (GridView) findViewById(R.id.list_valve);

        login = getSharedPreferences("Login", MODE_PRIVATE);
        node_s = getSharedPreferences("Node", MODE_PRIVATE);

        lin_btn = (LinearLayout) findViewById(R.id.lin_all_valves_btn);
        btn_save = (Button) findViewById(R.id.btn_all_valves_save);
        btn_cancel = (Button) findViewById(R.id.btn_all_valves_cancel);

        // The grid is drawn before the hint text is set. list_valves only toggles visibility, so
        // the text chosen below is what shows when no valves are stored.
        list_valves(1);

        String node = node_s.getString(id_ + "_node", "");

        // A node string containing "AC" allows ten valves and any other five; the add menu applies
        // the same split through its max of 9 or 4.
        if (node.contains("AC")) {
            text_no_valve.setText("No valves added \nPlease click '+' icon to add the valves" +
                    "\nCan add maximum of 10 valves in it");
        } else {
            text_no_valve.setText("No valves added \nPlease click '+' icon to add the valves" +
                    "\nCan add maximum of 5 valves in it");
        }

        // A tap either toggles that valve's delete flag (delete mode) or opens the edit dialog for
        // it. Grid position p maps to split index p + 1 because the stored string starts with a
        // comma, so split element 0 is always empty.
        list_valve.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (delete_click == 1) {
                    selected.clear();
                    List<String> items = new ArrayList<>();

                    // Flags are re-read from preferences, not from selected, so each tap starts
                    // from the last stored state.
                    String del = node_s.getString(id_ + "del_valve_selected", "");
                    String valves = node_s.getString(id_ + "_valve", "");

                    StringBuilder flag = new StringBuilder();

                    String[] array = valves.split(",");
                    String[] flag_array = del.split(",");

                    // Toggle the delete flag of the tapped valve
                    for (int i = 1; i < array.length; i++) {
                        // Every item is rebuilt with the "@2" tag that list_valves(2) uses, so the
                        // refill keeps the delete view's look.
                        items.add(array[i] + "@2");

                        // Example: stored flags ",0,1,0" and a tap on position 0 toggle i == 1, so
                        // ",1,1,0" is written back and selected becomes [1, 1, 0].
                        if (i == (position + 1)) {
                            if (flag_array[i].contains("1")) {
                                flag.append(",").append("0");
                                selected.add("0");
                            } else {
                                flag.append(",").append("1");
                                selected.add("1");
                            }
                        } else {
                            flag.append(",").append(flag_array[i]);
                            selected.add(flag_array[i]);
                        }
                    }

                    // clear after apply is not followed by another apply or commit, so it leaves
                    // the stored values as they are.
                    SharedPreferences.Editor flag_editor = node_s.edit();
                    flag_editor.putString(id_ + "del_valve_selected", String.valueOf(flag));
                    flag_editor.apply();
                    flag_editor.clear();

                    // Refill the GridView instead of recreating the adapter
                    adapter.reFill(items, selected);
                    adapter.notifyDataSetChanged(); // Just notify the adapter of data changes
                } else {
                    // index is the split index of the tapped entry; the stored list is read again
                    // below and split the same way.
                    final int index = position + 1;

                    final Dialog dialog = new Dialog(all_valves.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_add_valve);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;

                    dialog.show();

                    TextView text_default_name = (TextView) dialog.findViewById(R.id.text_def_valve_name);
                    EditText edit_name = (EditText) dialog.findViewById(R.id.edit_add_valve_name);
                    MaterialSpinner size = (MaterialSpinner) dialog.findViewById(R.id.spin_valve_size);
                    MaterialSpinner type = (MaterialSpinner) dialog.findViewById(R.id.spin_valve_type);
                    final Button save = (Button) dialog.findViewById(R.id.btn_add_valve_save);
                    final Button cancel = (Button) dialog.findViewById(R.id.btn_add_valve_cancel);

                    // Sizes are listed by spinner index 0 to 7. The switch on array[2] and the
                    // save handler translate between text and index, and an unknown size falls
                    // back to index 4, "3 inch".
                    size.setItems("1 inch", "1.5 inch", "2 inch", "2.5 inch", "3 inch", "4 inch", "5 inch", "6 inch");
                    size.setSelectedIndex(4);

                    // A master type is offered only while neither this unit's valve list nor the
                    // node list contains that name. Both are matched by substring, so a valve
                    // whose name contains "Master1" also takes Master1 out of the list.
                    String node_list = node_s.getString(id_ + "_node_list", "");
                    String valve = node_s.getString(id_ + "_valve", "");

                    if ((node_list.contains("Master1") && node_list.contains("Master2"))
                            || (valve.contains("Master1") && valve.contains("Master2"))) {
                        type.setItems("Irrigation", "Backwash");
                        type.setSelectedIndex(0);
                    } else if (node_list.contains("Master1") || valve.contains("Master1")) {
                        type.setItems("Irrigation", "Backwash", "Master2");
                        type.setSelectedIndex(0);
                    } else if (node_list.contains("Master2") || valve.contains("Master2")) {
                        type.setItems("Irrigation", "Backwash", "Master1");
                        type.setSelectedIndex(0);
                    } else {
                        type.setItems("Irrigation", "Backwash", "Master1", "Master2");
                        type.setSelectedIndex(0);
                    }

                    type.setSelectedIndex(0);

                    // One-element arrays let the anonymous save listener write these captured
                    // values; save replaces the defaults.
                    final String[] size_ = {"3"};
                    final String[] type_ = {"irrigation"};

                    String s = node_s.getString(id_ + "_valve", "");

                    // Entry format: number-name-size-type
                    String[] v_array = s.split(",");
                    // Example: ",3-V3-2-Irrigation,7-Pump-3-Master1" with a tap on position 1
                    // gives index 2 and array ["7", "Pump", "3", "Master1"], shown as "Pump (V7)".
                    // Names must not contain "-" or ",", since both split the stored string.
                    String[] array = v_array[index].split("-");

                    String str = "V" + array[0];

                    text_default_name.setText(array[1] + " (" + str + ")");
                    edit_name.setText(array[1]);
                    edit_name.setSelection(edit_name.getText().length());

                    switch (array[2]) {
                        case "1":
                            size.setSelectedIndex(0);
                            break;
                        case "1.5":
                            size.setSelectedIndex(1);
                            break;
                        case "2":
                            size.setSelectedIndex(2);
                            break;
                        case "2.5":
                            size.setSelectedIndex(3);
                            break;
                        case "3":
                            size.setSelectedIndex(4);
                            break;
                        case "4":
                            size.setSelectedIndex(5);
                            break;
                        case "5":
                            size.setSelectedIndex(6);
                            break;
                        case "6":
                            size.setSelectedIndex(7);
                            break;
                        default:
                            size.setSelectedIndex(4);
                            break;
                    }

                    // Keeps the stored type so save can tell whether the master role changed.
                    final String old_valve = array[3];

                    // A stored master type always leaves its own name in the valve list, so the
                    // spinner list was built without it and indexOf yields -1. If selecting -1
                    // throws, the catch replaces the items with a three-entry list ending in this
                    // entry's own master and selects that.
                    switch (array[3]) {
                        case "Irrigation":
                            type.setSelectedIndex(0);
                            break;
                        case "Backwash":
                            type.setSelectedIndex(1);
                            break;
                        case "Master1":
                            try {
                                type.setSelectedIndex(type.getItems().indexOf("Master1"));
                            }catch (Exception e){
                                type.setText("Master1");
                                type.setItems("Irrigation", "Backwash", "Master1");
                                type.setSelectedIndex(2);
                            }
                            break;
                        case "Master2":
                            try {
                                type.setSelectedIndex(type.getItems().indexOf("Master2"));
                            }catch (Exception e){
                                type.setText("Master2");
                                type.setItems("Irrigation", "Backwash", "Master2");
                                type.setSelectedIndex(2);
                            }
                            break;
                        default:
                            type.setSelectedIndex(0);
                            break;
                    }

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Save turns the spinner indexes back into text and sends a master command to
                    // the unit if the master role changed. It then rewrites just this entry in the
                    // stored list and redraws.
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (size.getSelectedIndex() == 0) {
                                size_[0] = "1";
                            } else if (size.getSelectedIndex() == 1) {
                                size_[0] = "1.5";
                            } else if (size.getSelectedIndex() == 2) {
                                size_[0] = "2";
                            } else if (size.getSelectedIndex() == 3) {
                                size_[0] = "2.5";
                            } else if (size.getSelectedIndex() == 4) {
                                size_[0] = "3";
                            } else if (size.getSelectedIndex() == 5) {
                                size_[0] = "4";
                            } else if (size.getSelectedIndex() == 6) {
                                size_[0] = "5";
                            } else if (size.getSelectedIndex() == 7) {
                                size_[0] = "6";
                            } else {
                                size_[0] = "3";
                            }

                            // Indexes 0 and 1 are always Irrigation and Backwash; index 2 and
                            // above hold whichever master names the list was built with.
                            if (type.getSelectedIndex() == 0) {
                                type_[0] = "Irrigation";
                            } else if (type.getSelectedIndex() == 1) {
                                type_[0] = "Backwash";
                            } else if (type.getSelectedIndex() >= 2) {
                                // The third entry is Master1 or Master2, whichever the list holds.
                                type_[0] = type.getItems().get(type.getSelectedIndex()).toString();
                            } else {
                                size_[0] = "Irrigation";
                            }

                            // A command goes out only when the type changed. Leaving a master role
                            // either moves this valve to the other master or clears the old role
                            // with valve number "00"; taking a master role assigns it to this
                            // valve. Example: valve 7 going from Master1 to Backwash sends "MSTV1
                            // 00", and from Backwash to Master2 sends "MSTV2 07".
                            if (!old_valve.equals(type_[0])) {
                                // parseInt throws NumberFormatException if the entry's number
                                // field is not numeric.
                                int id = Integer.parseInt(array[0]);

                                if (old_valve.contains("Master")) {
                                    String message = "";

                                    if (old_valve.equals("Master1")) {
                                        if (type_[0].contains("Master2")) {
                                            message = "MSTV2 " + dcf.format(id);
                                        } else {
                                            message = "MSTV1 " + "00";
                                        }
                                    } else {
                                        if (type_[0].contains("Master1")) {
                                            message = "MSTV1 " + dcf.format(id);
                                        } else {
                                            message = "MSTV2 " + "00";
                                        }
                                    }

                                    // Lollipop and newer use the https scheme, older releases the
                                    // same query over http; the parameters are identical in both
                                    // branches.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        try {
                                            // nextInt(90000) + 10000 always yields a five-digit
                                            // number from 10000 to 99999, sent as random_no.
                                            int value = new Random().nextInt(90000) + 10000;

                                            // Each value is URL-encoded as UTF-8. A missing user
                                            // state falls back to "a1" and is upper-cased, so "A1"
                                            // is sent.
                                            all_valves_url = "https://valve-server.example/http.php?action=settings" +
                                                    "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                    "&cmd=" + URLEncoder.encode(message, "UTF-8") +
                                                    "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                                    "&device=android" +
                                                    "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                    "&random_no=" + URLEncoder.encode(value + "", "UTF-8");

                                            // The request runs on a GetContacts background thread.
                                            // Its outcome is not checked here, and an exception
                                            // while building the URL is only logged.
                                            new GetContacts(all_valves_url).execute();
                                        } catch (Exception e) {
                                            Log.e(TAG, "URL error " + e.toString());
                                        }
                                    } else {
                                        try {
                                            int value = new Random().nextInt(90000) + 10000;

                                            all_valves_url = "http://valve-server.example/http.php?action=settings" +
                                                    "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                    "&cmd=" + URLEncoder.encode(message, "UTF-8") +
                                                    "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                                    "&device=android" +
                                                    "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                    "&random_no=" + URLEncoder.encode(value + "", "UTF-8");

                                            new GetContacts(all_valves_url).execute();
                                        } catch (Exception e) {
                                            Log.e(TAG, "URL error " + e.toString());
                                        }
                                    }
                                } else {
                                    // From a non-master type to a master type: the command carries
                                    // this valve's own two-digit number.
                                    if (type_[0].contains("Master1")) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            try {
                                                int value = new Random().nextInt(90000) + 10000;

                                                all_valves_url = "https://valve-server.example/http.php?action=settings" +
                                                        "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                        "&cmd=" + URLEncoder.encode("MSTV1 " + dcf.format(id), "UTF-8") +
                                                        "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                                        "&device=android" +
                                                        "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                        "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                        "&random_no=" + URLEncoder.encode(value + "", "UTF-8");

                                                new GetContacts(all_valves_url).execute();
                                            } catch (Exception e) {
                                                Log.e(TAG, "URL error " + e.toString());
                                            }
                                        } else {
                                            try {
                                                int value = new Random().nextInt(90000) + 10000;

                                                all_valves_url = "http://valve-server.example/http.php?action=settings" +
                                                        "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                        "&cmd=" + URLEncoder.encode("MSTV1 " + dcf.format(id), "UTF-8") +
                                                        "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                                        "&device=android" +
                                                        "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                        "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                        "&random_no=" + URLEncoder.encode(value + "", "UTF-8");

                                                new GetContacts(all_valves_url).execute();
                                            } catch (Exception e) {
                                                Log.e(TAG, "URL error " + e.toString());
                                            }
                                        }
                                    } else if (type_[0].contains("Master2")) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            try {
                                                int value = new Random().nextInt(90000) + 10000;

                                                all_valves_url = "https://valve-server.example/http.php?action=settings" +
                                                        "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                        "&cmd=" + URLEncoder.encode("MSTV2 " + dcf.format(id), "UTF-8") +
                                                        "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                                        "&device=android" +
                                                        "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                        "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                        "&random_no=" + URLEncoder.encode(value + "", "UTF-8");

                                                new GetContacts(all_valves_url).execute();
                                            } catch (Exception e) {
                                                Log.e(TAG, "URL error " + e.toString());
                                            }
                                        } else {
                                            try {
                                                int value = new Random().nextInt(90000) + 10000;

                                                all_valves_url = "http://valve-server.example/http.php?action=settings" +
                                                        "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                        "&cmd=" + URLEncoder.encode("MSTV2 " + dcf.format(id), "UTF-8") +
                                                        "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                                        "&device=android" +
                                                        "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                        "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                        "&random_no=" + URLEncoder.encode(value + "", "UTF-8");

                                                new GetContacts(all_valves_url).execute();
                                            } catch (Exception e) {
                                                Log.e(TAG, "URL error " + e.toString());
                                            }
                                        }
                                    }
                                }
                            }

                            // The new entry keeps the original valve number and starts with a
                            // comma, so trim leaves that comma and the entry drops into the
                            // rebuilt string at the same position. Example: editing index 2 of
                            // ",3-V3-2-Irrigation,7-Pump-3-Master1" to name "Main", size "4 inch"
                            // and Master1 yields ",3-V3-2-Irrigation,7-Main-4-Master1".
                            String valve_name = "," + array[0] + "-" + edit_name.getText().toString() + "-" + size_[0] + "-" + type_[0];
                            StringBuilder final_builder = new StringBuilder();

                            // Rebuilds from s, the list read when the dialog opened, copying every
                            // other entry with its leading comma restored.
                            String[] array_ = s.split(",");

                            for (int index_ = 1; index_ < array_.length; index_++) {
                                if (index_ == index) {
                                    final_builder.append(valve_name.trim());
                                } else {
                                    final_builder.append(",").append(array_[index_].trim());
                                }
                            }

                            SharedPreferences.Editor valve_editor = node_s.edit();
                            valve_editor.putString(id_ + "_valve", String.valueOf(final_builder));
                            valve_editor.apply();
                            valve_editor.clear();

                            dialog.dismiss();

                            // Redraws in the normal view, which also resets every delete flag to
                            // 0.
                            list_valves(1);
                        }
                    });
                }
            }
        });

        // In delete mode this button reads DELETE: it drops every entry whose flag contains "1",
        // syncs the unit with the server and leaves. In normal mode it sends node and valves as
        // stored and leaves.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete_click == 1) {
                    String valve = node_s.getString(id_ + "_valve", "").trim();
                    String del = node_s.getString(id_ + "del_valve_selected", "");

                    String[] valve_array = valve.split(",");
                    String[] del_array = del.split(",");

                    StringBuilder save = new StringBuilder();

                    // Flags and valves share split indexes, both starting at 1 after the empty
                    // element 0. Example: valves ",3-A-2-Irrigation,7-B-3-Backwash" with flags
                    // ",0,1" keep only ",3-A-2-Irrigation".
                    for (int i = 1; i < valve_array.length; i++) {
                        if (del_array[i].contains("1")) {
                            Log.e(TAG, "removed valves " + valve_array[i]);
                        } else {
                            save.append(",").append(valve_array[i].trim());
                        }
                    }

                    SharedPreferences.Editor valve_editor = node_s.edit();
                    valve_editor.putString(id_ + "_valve", String.valueOf(save));
                    valve_editor.apply();
                    valve_editor.clear();

                    // apply updates the in-memory preferences at once, so reading _valve back here
                    // already sees the filtered list.
                    String node = node_s.getString(id_ + "_node", "").trim();
                    String valve_ = node_s.getString(id_ + "_valve", "").trim();

                    // When every valve was removed, node_delete1 is sent with only the part of the
                    // node string before its first "-". Otherwise node_save1 sends the node string
                    // followed directly by the remaining entries, which bring their own leading
                    // comma.
                    if (valve_.equals("")) {
                        String[] array = node.split("-");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                all_valves_url = "https://valve-server.example/http.php?action=node_delete1" +
                                        "&type=single" +
                                        "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                        "&data=" + URLEncoder.encode(array[0], "UTF-8") +
                                        "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                        "&device=android" +
                                        "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                        "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                        "&device_type=DCON";

                                new GetContacts(all_valves_url).execute();
                            } catch (Exception e) {
                                Log.e(TAG, "URL error " + e.toString());
                            }
                        } else {
                            try {
                                all_valves_url = "http://valve-server.example/http.php?action=node_delete1" +
                                        "&type=single" +
                                        "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                        "&data=" + URLEncoder.encode(array[0], "UTF-8") +
                                        "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                        "&device=android" +
                                        "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                        "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                        "&device_type=DCON";

                                new GetContacts(all_valves_url).execute();
                            } catch (Exception e) {
                                Log.e(TAG, "URL error " + e.toString());
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                all_valves_url = "https://valve-server.example/http.php?action=node_save1" +
                                        "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                        "&data=" + URLEncoder.encode(node + valve_, "UTF-8") +
                                        "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                        "&device=android" +
                                        "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                        "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                        "&device_type=DCON";

                                new GetContacts(all_valves_url).execute();
                            } catch (Exception e) {
                                Log.e(TAG, "URL error " + e.toString());
                            }
                        } else {
                            try {
                                all_valves_url = "http://valve-server.example/http.php?action=node_save1" +
                                        "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                        "&data=" + URLEncoder.encode(node + valve_, "UTF-8") +
                                        "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                        "&device=android" +
                                        "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                        "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                        "&device_type=DCON";

                                new GetContacts(all_valves_url).execute();
                            } catch (Exception e) {
                                Log.e(TAG, "URL error " + e.toString());
                            }
                        }
                    }

                    // Node, valve list and count are removed before finishing; the flag and
                    // start-number keys are left in place.
                    SharedPreferences.Editor editor = node_s.edit();
                    editor.remove(id_ + "_node");
                    editor.remove(id_ + "_valve");
                    editor.remove(id_ + "_valve_number");
                    editor.apply();
                    editor.clear();

                    finish();
                } else {
                    // Normal mode: node and valves go out together through node_save1 exactly as
                    // stored, even if nothing was changed.
                    String node = node_s.getString(id_ + "_node", "").trim();
                    String valve = node_s.getString(id_ + "_valve", "").trim();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            all_valves_url = "https://valve-server.example/http.php?action=node_save1" +
                                    "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                    "&data=" + URLEncoder.encode(node + valve, "UTF-8") +
                                    "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                    "&device=android" +
                                    "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                    "&device_type=DCON";

                            new GetContacts(all_valves_url).execute();
                        } catch (Exception e) {
                            Log.e(TAG, "URL error " + e.toString());
                        }
                    } else {
                        try {
                            all_valves_url = "http://valve-server.example/http.php?action=node_save1" +
                                    "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                    "&data=" + URLEncoder.encode(node + valve, "UTF-8") +
                                    "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                    "&device=android" +
                                    "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                    "&device_type=DCON";

                            new GetContacts(all_valves_url).execute();
                        } catch (Exception e) {
                            Log.e(TAG, "URL error " + e.toString());
                        }
                    }

                    SharedPreferences.Editor editor = node_s.edit();
                    editor.remove(id_ + "_node");
                    editor.remove(id_ + "_valve");
                    editor.remove(id_ + "_valve_number");
                    editor.apply();
                    editor.clear();

                    finish();
                }
            }
        });

        // In delete mode, cancel discards the flags and restores the normal view and menu.
        // Otherwise it drops the working keys without any request and finishes.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete_click == 1) {
                    delete_click = 0;

                    SharedPreferences.Editor editor = node_s.edit();
                    editor.remove(id_ + "del_valve_selected");
                    editor.apply();
                    editor.clear();

                    list_valves(1);
                    btn_save.setText("SAVE");

                    // These menu items are null until onCreateOptionsMenu has run.
                    menu_check_all.setVisible(false);
                    menu_add.setVisible(true);
                    menu_delete.setVisible(true);
                    menu_back.setVisible(false);
                } else {
                    SharedPreferences.Editor editor = node_s.edit();
                    editor.remove(id_ + "_node");
                    editor.remove(id_ + "_valve");
                    editor.remove(id_ + "_valve_number");
                    editor.apply();
                    editor.clear();

                    finish();
                }
            }
        });
    }

    private void list_valves(int mode) {
        ArrayList<String> items = new ArrayList<>();
        selected.clear();
        StringBuilder builder = new StringBuilder();
        StringBuilder false_ = new StringBuilder();

        String node = node_s.getString(id_ + "_valve", "");

        // An empty list hides the grid and the buttons and shows the hint set in onCreate; the
        // adapter is then neither refilled nor created.
        if (node.equals("")) {
            text_no_valve.setVisibility(View.VISIBLE);
            list_valve.setVisibility(View.GONE);

            lin_btn.setVisibility(View.GONE);
        } else {
            text_no_valve.setVisibility(View.GONE);
            list_valve.setVisibility(View.VISIBLE);

            lin_btn.setVisibility(View.VISIBLE);

            String[] array = node.split(",");
            for (int i = 1; i < array.length; i++) {
                if (mode == 1) {
                    items.add(array[i] + "@1");
                } else if (mode == 2) {
                    items.add(array[i] + "@2");
                }

                builder.append(",").append(array[i]);
                false_.append(",").append("0");

                // On the last entry, and only when from contains "old", the list is rewritten from
                // the joined entries. The counters are then derived from it: start number from the
                // last entry's number field, count from the number of entries. Example:
                // ",3-V3-2-Irrigation,7-Pump-3-Master1" gives start 7 and count 2, so the next
                // added valve is V8.
                if (i == array.length - 1) {
                    if (from.contains("old")) {
                        String[] array_ = array[i].split("-");

                        SharedPreferences.Editor editor = node_s.edit();
                        editor.putString(id_ + "_valve", String.valueOf(builder));
                        editor.putInt(id_ + "_valve_start_number", Integer.parseInt(array_[0]));
                        editor.putInt(id_ + "_valve_number", array.length - 1);
                        editor.apply();
                        editor.clear();
                    }
                }
                selected.add("0");

                // Written on every pass, so the last write holds one ",0" per entry.
                SharedPreferences.Editor flag_editor = node_s.edit();
                flag_editor.putString(id_ + "del_valve_selected", String.valueOf(false_));
                flag_editor.apply();
                flag_editor.clear();
            }

            // The first redraw with entries creates the adapter; later ones refill it, so the
            // GridView keeps the same adapter.
            if (adapter != null) {
                adapter.reFill(items, selected);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new valve_list_adapter(all_valves.this, items, selected);
                list_valve.setAdapter(adapter);
            }
        }
    }

    /**
     * Keeps references to the menu items. Check all, back and ok start hidden; the rest keep their
     * visibility from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.node_menu, menu);

        this.menu = menu;

        menu_check_all = menu.findItem(R.id.action_check_all);
        menu_back = menu.findItem(R.id.action_back);
        menu_ok = menu.findItem(R.id.action_ok);
        menu_add = menu.findItem(R.id.action_add_node);
        menu_refresh = menu.findItem(R.id.action_refresh);
        menu_delete = menu.findItem(R.id.action_delete_node);

        menu_check_all.setVisible(false);
        menu_back.setVisible(false);
        menu_ok.setVisible(false);

        return true;
    }

    /**
     * Handles add, back and delete; any other item only reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_node:

                String node = node_s.getString(id_ + "_node", "");

                int max = 0;

                // A count above max blocks the dialog, so at most 10 valves (AC) or 5 can be
                // stored. Example: 5 stored valves on a non-AC node give number 5 > 4, and only
                // the toast shows.
                if (node.contains("AC")) {
                    max = 9;
                } else {
                    max = 4;
                }

                int number = node_s.getInt(id_ + "_valve_number", 0);

                if (number > max) {
                    Toast.makeText(all_valves.this, "Maximum valves exceeded", Toast.LENGTH_SHORT).show();
                } else {
                    final Dialog dialog = new Dialog(all_valves.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_add_valve);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;

                    dialog.show();

                    TextView text_default_name = (TextView) dialog.findViewById(R.id.text_def_valve_name);
                    EditText edit_name = (EditText) dialog.findViewById(R.id.edit_add_valve_name);
                    MaterialSpinner size = (MaterialSpinner) dialog.findViewById(R.id.spin_valve_size);
                    MaterialSpinner type = (MaterialSpinner) dialog.findViewById(R.id.spin_valve_type);
                    Button save = (Button) dialog.findViewById(R.id.btn_add_valve_save);
                    Button cancel = (Button) dialog.findViewById(R.id.btn_add_valve_cancel);

                    // A new valve is numbered one past _valve_start_number, the last number
                    // recorded, not one past the count. Example: start number 7 gives number 8 and
                    // default name "V8".
                    int index = node_s.getInt(id_ + "_valve_start_number", 0);
                    index += 1;

                    String str = "V" + index;
                    // The add dialog preselects "2 inch" and falls back to "2" on save, where the
                    // edit dialog uses "3".
                    final String[] size_ = {"2"};
                    final String[] type_ = {"irrigation"};

                    text_default_name.setText(str);
                    edit_name.setText(str);
                    edit_name.setSelection(edit_name.getText().length());

                    size.setItems("1 inch", "1.5 inch", "2 inch", "2.5 inch", "3 inch", "4 inch", "5 inch", "6 inch");
                    size.setSelectedIndex(2);

                    String node_list = node_s.getString(id_ + "_node_list", "");
                    String valve = node_s.getString(id_ + "_valve", "");

                    // Which master types are still free: 0 both, 1 only Master2, 2 only Master1, 3 none
                    final int master_flag;

                    if ((node_list.contains("Master1") && node_list.contains("Master2"))
                            || (valve.contains("Master1") && valve.contains("Master2"))) {
                        type.setItems("Irrigation", "Backwash");
                        type.setSelectedIndex(0);

                        master_flag = 3;
                    } else if (node_list.contains("Master1") || valve.contains("Master1")) {
                        type.setItems("Irrigation", "Backwash", "Master2");
                        type.setSelectedIndex(0);

                        master_flag = 1;
                    } else if (node_list.contains("Master2") || valve.contains("Master2")) {
                        type.setItems("Irrigation", "Backwash", "Master1");
                        type.setSelectedIndex(0);

                        master_flag = 2;
                    } else {
                        type.setItems("Irrigation", "Backwash", "Master1", "Master2");
                        type.setSelectedIndex(0);

                        master_flag = 0;
                    }

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Fixes the valve number for the save listener; it is the number shown in the
                    // default name.
                    final int number_ = index;

                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (size.getSelectedIndex() == 0) {
                                size_[0] = "1";
                            } else if (size.getSelectedIndex() == 1) {
                                size_[0] = "1.5";
                            } else if (size.getSelectedIndex() == 2) {
                                size_[0] = "2";
                            } else if (size.getSelectedIndex() == 3) {
                                size_[0] = "2.5";
                            } else if (size.getSelectedIndex() == 4) {
                                size_[0] = "3";
                            } else if (size.getSelectedIndex() == 5) {
                                size_[0] = "4";
                            } else if (size.getSelectedIndex() == 6) {
                                size_[0] = "5";
                            } else if (size.getSelectedIndex() == 7) {
                                size_[0] = "6";
                            } else {
                                size_[0] = "2";
                            }

                            // master_flag tells which list was built, so index 2 is read as
                            // Master1 or Master2 to match; index 3 exists only with flag 0.
                            if (master_flag == 0) {
                                if (type.getSelectedIndex() == 0) {
                                    type_[0] = "Irrigation";
                                } else if (type.getSelectedIndex() == 1) {
                                    type_[0] = "Backwash";
                                } else if (type.getSelectedIndex() == 2) {
                                    type_[0] = "Master1";
                                } else if (type.getSelectedIndex() == 3) {
                                    type_[0] = "Master2";
                                } else {
                                    size_[0] = "Irrigation";
                                }
                            } else if (master_flag == 1) {
                                if (type.getSelectedIndex() == 0) {
                                    type_[0] = "Irrigation";
                                } else if (type.getSelectedIndex() == 1) {
                                    type_[0] = "Backwash";
                                } else if (type.getSelectedIndex() == 2) {
                                    type_[0] = "Master2";
                                } else {
                                    size_[0] = "Irrigation";
                                }
                            } else if (master_flag == 2) {
                                if (type.getSelectedIndex() == 0) {
                                    type_[0] = "Irrigation";
                                } else if (type.getSelectedIndex() == 1) {
                                    type_[0] = "Backwash";
                                } else if (type.getSelectedIndex() == 2) {
                                    type_[0] = "Master1";
                                } else {
                                    size_[0] = "Irrigation";
                                }
                            } else if (master_flag == 3) {
                                if (type.getSelectedIndex() == 0) {
                                    type_[0] = "Irrigation";
                                } else if (type.getSelectedIndex() == 1) {
                                    type_[0] = "Backwash";
                                } else {
                                    size_[0] = "Irrigation";
                                }
                            } else {
                                if (type.getSelectedIndex() == 0) {
                                    type_[0] = "Irrigation";
                                } else if (type.getSelectedIndex() == 1) {
                                    type_[0] = "Backwash";
                                } else if (type.getSelectedIndex() == 2) {
                                    type_[0] = "Master1";
                                } else if (type.getSelectedIndex() == 3) {
                                    type_[0] = "Master2";
                                } else {
                                    size_[0] = "Irrigation";
                                }
                            }

                            // Appends the new entry to the stored list. With an empty list this
                            // gives, for example, ",8-V8-2-Irrigation", the comma-led format that
                            // list_valves splits.
                            String valve_list = node_s.getString(id_ + "_valve", "").trim() + "," + number_ + "-" + edit_name.getText().toString() + "-" + size_[0] + "-" + type_[0];

                            // Only a master type sends a request when a valve is added; the entry
                            // itself reaches the server when the main SAVE button sends
                            // node_save1.
                            if (type_[0].equals("Master1")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    try {
                                        int value = new Random().nextInt(90000) + 10000;

                                        all_valves_url = "https://valve-server.example/http.php?action=settings" +
                                                "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                "&cmd=" + URLEncoder.encode("MSTV1 " + dcf.format(number_), "UTF-8") +
                                                "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                                "&device=android" +
                                                "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                "&random_no=" + URLEncoder.encode(value + "", "UTF-8");

                                        new GetContacts(all_valves_url).execute();
                                    } catch (Exception e) {
                                        Log.e(TAG, "URL error " + e.toString());
                                    }
                                } else {
                                    try {
                                        int value = new Random().nextInt(90000) + 10000;

                                        all_valves_url = "http://valve-server.example/http.php?action=settings" +
                                                "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                "&cmd=" + URLEncoder.encode("MSTV1 " + dcf.format(number_), "UTF-8") +
                                                "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                                "&device=android" +
                                                "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                "&random_no=" + URLEncoder.encode(value + "", "UTF-8");

                                        new GetContacts(all_valves_url).execute();
                                    } catch (Exception e) {
                                        Log.e(TAG, "URL error " + e.toString());
                                    }
                                }
                            } else if (type_[0].equals("Master2")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    try {
                                        int value = new Random().nextInt(90000) + 10000;

                                        all_valves_url = "https://valve-server.example/http.php?action=settings" +
                                                "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                "&cmd=" + URLEncoder.encode("MSTV2 " + dcf.format(number_), "UTF-8") +
                                                "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                                "&device=android" +
                                                "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                "&random_no=" + URLEncoder.encode(value + "", "UTF-8");

                                        new GetContacts(all_valves_url).execute();
                                    } catch (Exception e) {
                                        Log.e(TAG, "URL error " + e.toString());
                                    }
                                } else {
                                    try {
                                        int value = new Random().nextInt(90000) + 10000;

                                        all_valves_url = "http://valve-server.example/http.php?action=settings" +
                                                "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                "&cmd=" + URLEncoder.encode("MSTV2 " + dcf.format(number_), "UTF-8") +
                                                "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                                "&device=android" +
                                                "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                "&random_no=" + URLEncoder.encode(value + "", "UTF-8");

                                        new GetContacts(all_valves_url).execute();
                                    } catch (Exception e) {
                                        Log.e(TAG, "URL error " + e.toString());
                                    }
                                }
                            }

                            // The start number becomes this valve's number and the count goes up
                            // by one, and the next add reads both.
                            SharedPreferences.Editor editor = node_s.edit();
                            editor.putString(id_ + "_valve", valve_list);
                            editor.putInt(id_ + "_valve_start_number", number_);
                            editor.putInt(id_ + "_valve_number", number + 1);
                            editor.apply();
                            editor.clear();

                            dialog.dismiss();

                            list_valves(1);
                        }
                    });
                }
                break;
            // Resets all delete flags and enters delete mode with the "@2" view; delete mode is
            // left through cancel or the system back key.
            case R.id.action_back:
                delete_click = 1;

                SharedPreferences.Editor flag_editor = node_s.edit();
                flag_editor.remove(id_ + "del_valve_selected");
                flag_editor.apply();
                flag_editor.clear();

                btn_save.setText("DELETE");
                list_valves(2);

                menu_check_all.setVisible(false);
                menu_add.setVisible(false);
                menu_back.setVisible(true);
                menu_ok.setVisible(false);
                menu_delete.setVisible(false);
                break;
            // Enters delete mode: the grid is redrawn with "@2" tags and all flags at 0, SAVE
            // becomes DELETE, and back is the only one of these items left visible.
            case R.id.action_delete_node:
                delete_click = 1;
                btn_save.setText("DELETE");
                list_valves(2);

                menu_check_all.setVisible(false);
                menu_add.setVisible(false);
                menu_back.setVisible(true);
                menu_ok.setVisible(false);
                menu_delete.setVisible(false);
                break;
        }
        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Timestamp sent as date: local time in the device's default locale with pattern yyyy-MM-dd
     * HH:mm:ss, using a new formatter on each call.
     */
    private String time1() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormatter.format(new Date());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered with HTTPHandler.DATA_PERMISSION, so only senders holding that permission
        // reach the receiver. onPause unregisters it, so broadcasts sent while paused are not
        // seen.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(intentReceiver);
    }

    /**
     * System back first leaves delete mode. Only in the normal view does it close the screen,
     * removing _valve and _valve_number but, unlike cancel, keeping _node.
     */
    @Override
    public void onBackPressed() {
        if (delete_click == 1) {
            delete_click = 0;

            SharedPreferences.Editor flag_editor = node_s.edit();
            flag_editor.remove(id_ + "del_valve_selected");
            flag_editor.apply();
            flag_editor.clear();

            list_valves(1);
            btn_save.setText("SAVE");

            menu_check_all.setVisible(false);
            menu_add.setVisible(true);
            menu_delete.setVisible(true);

            menu_back.setVisible(false);
        } else {
            super.onBackPressed();

            SharedPreferences.Editor editor = node_s.edit();
            editor.remove(id_ + "_valve");
            editor.remove(id_ + "_valve_number");
            editor.apply();
            editor.clear();
        }
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            response = intent.getExtras().getString("data_msg_out");
            if (response == null) {
                Log.e(TAG, "data msg Null");
            } else {
                try {
                    list_valves(1);
                } catch (Exception e) {
                    Log.e(TAG, "all valves node error " + e.toString());
                }
            }
        }
    };

    /**
     * Each instance runs one HTTPHandler.makeServiceCall off the main thread, and every request
     * creates a new task because an AsyncTask executes only once. The pre and post steps add
     * nothing, and no result is returned.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url;

        public GetContacts(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The activity is passed as the context both when the handler is built and in the
            // call.
            HTTPHandler sh = new HTTPHandler(all_valves.this);
            sh.makeServiceCall(url, all_valves.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
