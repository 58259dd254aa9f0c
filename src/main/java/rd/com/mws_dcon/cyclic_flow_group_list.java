/*
 * Lets the user review the valves of one cyclic-flow group (mode 2) of a unit, set its run flow,
 * and confirm adding or deleting that group on the controller. The group being edited lives in the
 * "Mode" preferences under keys prefixed with the unit id, mainly id_+"_mode_2" (timer number,
 * then valve numbers, comma-separated) and id_+"_2_name". list_valves renders that list on create
 * and on every resume, and the '+' menu item hands off to list_all_valve to change it. Save turns
 * the list and flow into a VT02 command; alert confirms it, sends it through GetContacts and
 * merges the group into the cached id_+"_mode_2_main_data" table. Cancel, back and a successful
 * confirm each delete the temporary list and name keys.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@SuppressWarnings("RedundantCast")
public class cyclic_flow_group_list extends AppCompatActivity {
    GridView list_valve;
    /**
     * One "0" string per listed valve, handed to the adapter together with the valve rows;
     * list_valves appends to it without clearing it first.
     */
    ArrayList<String> selected;
    valve_timer_list_adapter adapter;
    /**
     * login holds user state, the old and new group counts and the login number; valve_s is read
     * here only for the back-wash check; mode_s holds the group list, name, timer number and
     * cached timer table.
     */
    SharedPreferences login, valve_s, mode_s;
    /**
     * way comes from the launching intent and is compared against "back_wash" and tested for the
     * substrings "add" and "edit" to choose how confirmation updates the cache.
     */
    String field_name, id_, way, group_list_url;
    IntentFilter intentFilter;
    Menu menu;
    MenuItem menu_check_all, menu_back, menu_ok, menu_delete;
    TextView edit_run_timer, text_no_valve, text_run_timer;
    EditText edit_flow;
    LinearLayout lin_btn, lin_text;
    Button btn_save, btn_cancel;

    /**
     * Set to 1 by the save handler when the stored list has no valve entries, which turns the save
     * into a delete command with zero flow; reset to 0 on each save click.
     */
    int valve_empty_flag;
    /**
     * time_hour, time_minute and timer are written only by the time picker; msg holds the most
     * recently built VT02 command.
     */
    String time_hour, time_minute, timer, msg;
    /**
     * Zero-padding formats of width 2, 3 and 6: 7 becomes "07", "007" and "000007".
     */
    DecimalFormat dcf, dcf1, dcf2;

    //Debug TAG ---------------------------------------------
    String TAG = "group_list";

    //UI Creation function----------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyclic_flow_group_list);

        // The launching intent must carry extras with "Field", "ID" and "way"; id_ prefixes every
        // preference key used below.
        field_name = getIntent().getExtras().getString("Field");              //Field name from node list
        id_ = getIntent().getExtras().getString("ID");                        //Get id_ from extras
        way = getIntent().getExtras().getString("way");                      //Get way from extras

        //Intent filter for DCON broadcasts
        intentFilter = new IntentFilter();
        // Filter for the "DCON_RECEIVED" action.
        intentFilter.addAction("DCON_RECEIVED");

        selected = new ArrayList<>();                                   //Create ArrayList for selected timer preference key index

        text_no_valve = (TextView) findViewById(R.id.text_no_valve_cyclic_flow_list);   //No valves added text
        list_valve = (GridView) findViewById(R.id.valve_list_cyclic_flow);   //Valves list
        login = getSharedPreferences("Login", MODE_PRIVATE);            //Default preferences for getting user state
        valve_s = getSharedPreferences("Valve", MODE_PRIVATE);          //Valve related info preference init
        mode_s = getSharedPreferences("Mode", MODE_PRIVATE);              //Mode related info preference init

        lin_btn = (LinearLayout) findViewById(R.id.lin_cyclic_flow_valve_list_btn);
        lin_text = (LinearLayout) findViewById(R.id.lin_cyclic_flow_valve_timer_text);
        btn_save = (Button) findViewById(R.id.btn_cyclic_flow_valve_list_save);
        btn_cancel = (Button) findViewById(R.id.btn_cyclic_flow_valve_list_cancel);
        text_run_timer = (TextView) findViewById(R.id.text_run_timer);
        edit_run_timer = (TextView) findViewById(R.id.edit_on_timer);
        edit_flow = (EditText) findViewById(R.id.edit_on_flow);

        dcf = new DecimalFormat("00");
        dcf1 = new DecimalFormat("000");
        dcf2 = new DecimalFormat("000000");

        // Title is the group name followed by its timer number in brackets, e.g. name "Group A"
        // and number "5" give "Group A(5)".
        setTitle(mode_s.getString(id_ + "_2_name", "") + "(" + mode_s.getString(id_ + "_2_timer_number", "") + ")");
        list_valves();                                                 //List the valves of this group

        // Only the message text is set here; whether it is visible is decided by list_valves.
        if (mode_s.getString(id_ + "_mode_2", "").equals("")) {                  //No valve list existing, show No valve tag
            text_no_valve.setText("No valves added in this group\nPlease click '+' icon to add the valves in this group");
        }
        text_run_timer.setText("Run Flow");
        // The time field is hidden and the screen asks for a flow instead, so the time picker
        // listener below fires only if this view is made visible again.
        edit_run_timer.setVisibility(View.GONE);
        edit_flow.setHint("Set the run flow");

        edit_run_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_dialog(edit_run_timer);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                valve_empty_flag = 0;
                // Re-read on every click because list_all_valve may have changed the list while
                // this screen was paused.
                String valve_list = mode_s.getString(id_ + "_mode_2", "");
                String m_name = mode_s.getString(id_ + "_2_name", "");
                // valves[0] is the timer number and the rest are valve numbers; an empty
                // preference splits into a single empty element, i.e. no valves.
                String[] valves = valve_list.split(",");
                StringBuilder valve_ids = new StringBuilder();

                // Joins the valve numbers as three-digit fields separated by commas, with no comma
                // after the last one: "5,1,2,3" gives "001,002,003".
                for (int i = 1; i < valves.length; i++) {
                    if (i == valves.length - 1) {
                        valve_ids.append(dcf1.format(Integer.parseInt(valves[i])));
                    } else {
                        if (valves[i].trim().equals("")) {
                            valve_ids.append(dcf1.format(Integer.parseInt(valves[i])));
                        } else {
                            valve_ids.append(dcf1.format(Integer.parseInt(valves[i])));
                            valve_ids.append(",");
                        }
                    }
                }

                // Pads the valve field to exactly ten entries with "000". Tracing "5,1,2,3"
                // (length 4): i=4 appends ",000,", i=5..9 append "000," and i=10 appends "000",
                // giving 001,002,003 followed by seven 000s.
                if (valves.length < 11) {
                    for (int i = valves.length; i < 11; i++) {
                        // i can equal 1 only when there are no valves; the padding then starts
                        // without a leading comma and yields ten zeros, and the save becomes a
                        // delete.
                        if (i == 1) {
                            valve_empty_flag = 1;
                            valve_ids.append(dcf1.format(0));
                            valve_ids.append(",");
                        } else {
                            if (i == valves.length) {
                                valve_ids.append(",");
                                valve_ids.append(dcf1.format(0));
                                valve_ids.append(i == 10 ? "" : ",");
                            } else {
                                if (i == 10) {
                                    valve_ids.append(dcf1.format(0));
                                } else {
                                    valve_ids.append(dcf1.format(0));
                                    valve_ids.append(",");
                                }
                            }
                        }
                    }
                }
                // Forcing the flow to "0" lets a delete pass the empty-flow check below.
                if (valve_empty_flag == 1) {
                    edit_flow.setText("0");
                }
                String run_flow = edit_flow.getText().toString();
                if (run_flow.equals("")) {
                    show_toast();
                } else {
                    // The primary form takes the timer number from valves[0]; when that is not a
                    // number, as with an empty list, the catch rebuilds the same message from
                    // id_+"_2_timer_number" instead.
                    try {
                        if (valve_empty_flag == 1) {
                            // Command layout is VT02-<3-digit timer>-<ten 3-digit valves>-<6-digit
                            // flow>,<name>!<flag>, e.g. timer 5, valves 1,2,3, flow 250, name
                            // "Group A" give
                            // "VT02-005-001,002,003,000,000,000,000,000,000,000-000250,Group A!0".
                            msg = "VT02-" + dcf1.format(Integer.parseInt(valves[0])) + "-" + valve_ids + "-" + dcf2.format(0) + "," + "delete" + "!0";
                        } else {
                            // Groups whose name contains "Backwash" end the command with "!1";
                            // every other group ends it with "!0".
                            if (m_name.contains("Backwash")) {
                                msg = "VT02-" + dcf1.format(Integer.parseInt(valves[0])) + "-" + valve_ids + "-" + dcf2.format(Integer.parseInt(run_flow)) + "," + m_name + "!1";
                            } else {
                                msg = "VT02-" + dcf1.format(Integer.parseInt(valves[0])) + "-" + valve_ids + "-" + dcf2.format(Integer.parseInt(run_flow)) + "," + m_name + "!0";
                            }
                        }

                    } catch (Exception e) {
                        if (valve_empty_flag == 1) {
                            msg = "VT02-" + dcf1.format(Integer.parseInt(mode_s.getString(id_ + "_2_timer_number", ""))) + "-" + valve_ids + "-" + dcf2.format(0) + "," + "delete" + "!0";
                        } else {
                            if (m_name.contains("Backwash")) {
                                msg = "VT02-" + dcf1.format(Integer.parseInt(mode_s.getString(id_ + "_2_timer_number", ""))) + "-" + valve_ids + "-" + dcf2.format(Integer.parseInt(run_flow)) + "," + m_name + "!1";
                            } else {
                                msg = "VT02-" + dcf1.format(Integer.parseInt(mode_s.getString(id_ + "_2_timer_number", ""))) + "-" + valve_ids + "-" + dcf2.format(Integer.parseInt(run_flow)) + "," + m_name + "!0";
                            }
                        }
                    }

                    // The dialog title starts with "Add" or "Delete"; alert reads that prefix to
                    // decide how to change the stored group count.
                    if (valve_empty_flag == 1) {
                        alert("Delete " + m_name, "delete " + m_name + " in the unit", msg);
                    } else {
                        alert("Add " + m_name, "add " + m_name + " to the unit", msg);
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards only the temporary list and name; the cached timer table and the
                // controller are untouched.
                SharedPreferences.Editor editor = mode_s.edit();
                editor.remove(id_ + "_mode_2");
                editor.remove(id_ + "_2_name");
                editor.apply();
                editor.clear();
                finish();
            }
        });
    }

    //Toast function-------------------------------------------------------
    private void show_toast() {
        Toast.makeText(this, "Please set the flow", Toast.LENGTH_SHORT).show();
    }

    //List currently added valves function-----------------------------------------------------------------------------------------
    private void list_valves() {
        // Shows or hides the grid, buttons and placeholder depending on whether id_+"_mode_2" is
        // empty, fills the adapter from it, and moves any "-flow" suffix of the stored list into
        // the flow field.
        String con_valve_list, name = mode_s.getString(id_ + "_2_name", "");
        con_valve_list = mode_s.getString(id_ + "_mode_2", "");
        List<String> valve_list = new ArrayList<>();
        if (con_valve_list.equals("")) {                 //Current valve list preference is "", means No valve added
            text_no_valve.setVisibility(View.VISIBLE);
            list_valve.setVisibility(View.GONE);
            lin_btn.setVisibility(View.GONE);
            lin_text.setVisibility(View.GONE);
        } else {
            text_no_valve.setVisibility(View.GONE);
            list_valve.setVisibility(View.VISIBLE);
            lin_text.setVisibility(View.VISIBLE);
            lin_btn.setVisibility(View.VISIBLE);
            String[] split_timer_list = con_valve_list.split(",");
            // Index 0 is the timer number, so rows start at the first valve.
            for (int i = 1; i < split_timer_list.length; i++) {
                // Each row is the valve entry followed by "@1@1" for a group whose name contains
                // "Backwash" and "@1@2" otherwise, e.g. valve "3" becomes "3@1@2".
                if (name.contains("Backwash")) {
                    valve_list.add(split_timer_list[i] + "@1@1");
                } else {
                    valve_list.add(split_timer_list[i] + "@1@2");
                }
                selected.add("0");
            }
            // The adapter is reused on later calls (such as onResume) so the grid keeps its
            // adapter and is only refreshed.
            if (adapter != null) {
                adapter.reFill(valve_list, selected, id_);
                adapter.notifyDataSetChanged();                                       //notify Timer list adapter
            } else {                                                               //create new adapter only when adapter is null
                adapter = new valve_timer_list_adapter(cyclic_flow_group_list.this, valve_list, selected, id_);
                list_valve.setAdapter(adapter);
            }
        }
        // A stored list may carry a flow after a dash, e.g. "5,1,2-250": sp[0] is "5,1,2" and
        // sp[1] is "250".
        if (con_valve_list.contains("-")) {
            String[] sp = con_valve_list.split("-");
            // Tries the whole suffix as an integer first, then the second comma-separated part of
            // it, and finally shows the suffix as it stands.
            try {
                edit_flow.setText(String.valueOf(Integer.parseInt(sp[1].trim())));
            } catch (Exception e) {
                try {
                    String[] s = sp[1].split(",");
                    edit_flow.setText(s[1]);
                } catch (Exception e1) {
                    edit_flow.setText(sp[1]);
                }
                Log.e(TAG, "integer error " + e.toString());
            }
            // Writes back the list without the flow suffix; apply() updates the in-memory value at
            // once, so the list_valves call from onResume right after onCreate skips this block
            // and keeps the flow just placed in the field.
            SharedPreferences.Editor editor = mode_s.edit();
            editor.putString(id_ + "_mode_2", sp[0]);
            editor.apply();
            editor.clear();
        }
    }

    //Menu on create function------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflating the menu from the resources XML file
        getMenuInflater().inflate(R.menu.node_menu, menu);
        this.menu = menu;
        // Hides four items of the shared node menu; the add item handled in onOptionsItemSelected
        // is not hidden here.
        menu_check_all = menu.findItem(R.id.action_check_all);
        menu_check_all.setVisible(false);
        menu_back = menu.findItem(R.id.action_back);
        menu_back.setVisible(false);
        menu_ok = menu.findItem(R.id.action_ok);
        menu_ok.setVisible(false);
        menu_delete = menu.findItem(R.id.action_delete_node);
        menu_delete.setVisible(false);
        return true;
    }

    //Menu options selected function-----------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The '+' item first requests the irrigation valve categories for this unit in the
        // background, then opens list_all_valve to pick the group's valves.
        if (id == R.id.action_add_node) {
            // HTTPS is used from Lollipop upward and plain HTTP below it; the request is otherwise
            // identical.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    group_list_url = "https://controller.example/http.php?action=valve_category" + "&valve_type=" + "irrigation" + "&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                    new GetContacts(group_list_url).execute();                            //Getting all valve groups from server according to unit type, Ex: irrigation
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
            } else {
                try {
                    group_list_url = "http://controller.example/http.php?action=valve_category" + "&valve_type=" + "irrigation" + "&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                    new GetContacts(group_list_url).execute();                            //Getting all valve groups from server according to unit type, Ex: irrigation
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
            }

            // For back wash the group name is fixed to "Backwash" before list_all_valve starts, so
            // the Backwash checks elsewhere apply to this group.
            if (way.equals("back_wash")) {
                SharedPreferences.Editor editor = mode_s.edit();
                editor.putString(id_ + "_2_name", "Backwash");
                editor.apply();
                editor.clear();
            }
            String list = mode_s.getString(id_ + "_mode_2", "");

            Intent intent = new Intent(this, list_all_valve.class);
            intent.putExtra("Field", field_name);
            intent.putExtra("ID", id_);
            intent.putExtra("mode", 2);
            // list_all_valve gets "edit" when the group already has data: for back wash this is
            // judged by valve_s key id_+"back_wash", otherwise by a non-empty id_+"_mode_2"; a new
            // group keeps the incoming way.
            if (way.equals("back_wash")) {
                if (valve_s.getString(id_ + "back_wash", "").equals("")) {
                    intent.putExtra("way", way);
                } else {
                    intent.putExtra("way", "edit");
                }
            } else {
                if (list.equals("")) {
                    intent.putExtra("way", way);
                } else {
                    intent.putExtra("way", "edit");
                }
            }
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    //On Resume function--------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders after returning from list_all_valve, which may have changed id_+"_mode_2".
        list_valves();
    }

    //Time set function---------------------------------------------------------------------------------------------------------------
    private void time_dialog(final TextView textView) {
        // Opens a 24-hour time picker that starts at 00:01 and writes the chosen time as "HH:mm"
        // into the given view.
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Both parts are zero-padded, so 7 h and 5 min give "07:05".
                time_hour = dcf.format(selectedHour);                        //Initiate Time hour as given from Time picker in HH
                time_minute = dcf.format(selectedMinute);                    //Initiate Time minute as given from Time picker in mm
                timer = time_hour + ":" + time_minute;
                textView.setText(timer);                                               //Set text as selected Time
            }
        }, 0, 1, true);

        mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTimePicker.dismiss();
            }
        });

        // Not cancelable, so the dialog closes only through a button.
        mTimePicker.setCancelable(false);
        mTimePicker.show();                                                                   //Show Time picker
    }

    //Group details confirmation alert--------------------------------------------------------------------
    private void alert(String title, String message, final String command) {
        // Shows a Yes/No confirmation for a built command; on Yes it updates the stored group
        // count, sends the command to the server, merges the group into the cached timer table and
        // closes the screen.
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(cyclic_flow_group_list.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(cyclic_flow_group_list.this);
        }

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Do you want to " + message + "?");

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The group count is kept as a string in the Login preferences; with an old count
                // of 3, edit stores 3, add stores 4 and delete stores 2 as id_+"_2_new_len".
                int len = Integer.parseInt(login.getString(id_ + "_2_old_len", "0"));
                if (way.equals("edit")) {
                    SharedPreferences.Editor editor = login.edit();
                    editor.putString(id_ + "_2_new_len", len + "");
                    editor.apply();
                    editor.clear();
                } else {
                    // Compares with the title given by the save handler, which begins with "Add"
                    // for a save and "Delete" for an empty list.
                    if (title.contains("Add")) {
                        SharedPreferences.Editor editor = login.edit();
                        editor.putString(id_ + "_2_new_len", (len + 1) + "");
                        editor.apply();
                        editor.clear();
                    } else {
                        SharedPreferences.Editor editor = login.edit();
                        editor.putString(id_ + "_2_new_len", (len - 1) + "");
                        editor.apply();
                        editor.clear();
                    }
                }
                Random generator = new Random();
                // nextInt(90000) gives 0..89999, so r is always a five-digit number from 10000 to
                // 99999, sent as random_no.
                int r = generator.nextInt(90000) + 10000;
                // HTTPS from Lollipop upward, plain HTTP below; the two branches are otherwise
                // identical.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // Every value is URL-encoded; user defaults to "a1", which is sent as "A1"
                        // after toUpperCase, and date is the phone's local time from time().
                        group_list_url = "https://controller.example/http.php?action=settings&unit_id=" +
                                URLEncoder.encode(id_, "UTF-8") + "&cmd=" +
                                URLEncoder.encode(command, "UTF-8") + "&date=" +
                                URLEncoder.encode(time(), "UTF-8") + "&device=android" +
                                "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                "&random_no=" + URLEncoder.encode("" + r, "UTF-8");

                        // The request is started before the command is parsed below, so it has
                        // been sent even if the parsing later throws.
                        new GetContacts(group_list_url).execute();

                        SharedPreferences.Editor editor = mode_s.edit();

                        // Splitting on "-" gives "VT02", the timer number, the valve field and
                        // "flow,name!flag" at indices 0 to 3.
                        String[] parts = command.split("-");
                        String[] valves = parts[2].split(",");
                        StringBuilder valve_in_group = new StringBuilder();

                        // Rejoins the valves as plain integers with dashes: "001,002,003,000,..."
                        // becomes "1-2-3-0-0-0-0-0-0-0".
                        for (int i = 0; i < valves.length; i++) {
                            if (i == 0) {
                                valve_in_group.append(Integer.parseInt(valves[i]));
                                valve_in_group.append("-");
                            } else if (i == valves.length - 1) {
                                valve_in_group.append(Integer.parseInt(valves[i]));
                            } else {
                                valve_in_group.append(Integer.parseInt(valves[i]));
                                valve_in_group.append("-");
                            }
                        }

                        // flow_name[0] is the six-digit flow and name_flag[0] is the group name
                        // with its "!flag" removed.
                        String[] flow_name = parts[3].split(",");
                        String[] name_flag = flow_name[1].split("!");

                        // Builds an eight-field cache row such as
                        // "5,1-2-3-0-0-0-0-0-0-0,000250,00:00,0,Group A,0,0"; the time is fixed at
                        // 00:00 and field 7 is the slot the edit branch reads back as the row id.
                        String m_list = Integer.parseInt(parts[1]) + "," + valve_in_group + "," + dcf2.format(Integer.parseInt(flow_name[0].trim())) + "," + "00:00" + "," + "0" + "," + name_flag[0] + "," + "0" + "," + "0";
                        // Add appends the row to the cached table, starting it with the header
                        // "get_timer_list-<id>-2@" when it is empty, and sets the
                        // id_+"_2_add_click" flag to "yes".
                        if (way.contains("add")) {
                            String m_data = mode_s.getString(id_ + "_mode_2_main_data", "");
                            if (m_data.equals("")) {
                                editor.putString(id_ + "_mode_2_main_data", "get_timer_list-" + id_ + "-2@" + m_list);
                            } else {
                                editor.putString(id_ + "_mode_2_main_data", m_data.trim() + "@" + m_list);
                            }
                            editor.putString(id_ + "_2_add_click", "yes");
                        } else {
                            // Edit rebuilds the table: row 0 is replaced by the header, rows whose
                            // first field equals the stored timer number are replaced by the new
                            // row and the rest are kept, joined with "@".
                            if (way.contains("edit")) {
                                StringBuilder m_list_s = new StringBuilder();
                                String main_data = mode_s.getString(id_ + "_mode_2_main_data", "");
                                String[] rows = main_data.split("@");
                                String id = null;
                                for (int i = 0; i < rows.length; i++) {
                                    if (i == 0) {
                                        m_list_s.append("get_timer_list-");
                                        m_list_s.append(id_);
                                        m_list_s.append("-2@");
                                    } else if (i == rows.length - 1) {
                                        String[] fields = rows[i].split(",");
                                        if (fields[0].trim().equals(mode_s.getString(id_ + "_2_timer_number", ""))) {
                                            Log.e(TAG, "contains same name and number");

                                            // Keeps field 7 of the replaced row; if no row
                                            // matches, id stays null and is written as the text
                                            // "null" below.
                                            id = fields[7];
                                            m_list_s.append(m_list);
                                        } else {
                                            m_list_s.append(rows[i]);
                                        }
                                    } else {
                                        String[] fields = rows[i].split(",");
                                        if (fields[0].trim().equals(mode_s.getString(id_ + "_2_timer_number", ""))) {
                                            Log.e(TAG, "contains same name and number");
                                            id = fields[7];
                                            m_list_s.append(m_list + "@");
                                        } else {
                                            m_list_s.append(rows[i]);
                                            m_list_s.append("@");
                                        }
                                    }
                                }

                                // Records the edited timer as "edit!<timer number>!<row id>".
                                editor.putString(id_ + "_mode_2_edit", "edit" + "!" + mode_s.getString(id_ + "_2_timer_number", "") + "!" + id);
                                editor.putString(id_ + "_mode_2_main_data", m_list_s + "");
                            }
                        }
                        // The temporary list and name are removed in the same apply as the table
                        // update, so a failure above leaves them in place.
                        editor.remove(id_ + "_mode_2");
                        editor.remove(id_ + "_2_name");
                        editor.apply();
                        editor.clear();

                        // Closing here is reached only when parsing succeeded; any exception skips
                        // it and the screen stays open.
                        cyclic_flow_group_list.this.finish();

                    } catch (Exception e) {
                        // Parsing or encoding errors are only logged; none of the Mode preference
                        // changes of this block are applied.
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else {
                    try {
                        // Same steps as the HTTPS branch above, differing only in the URL scheme.
                        group_list_url = "http://controller.example/http.php?action=settings&unit_id=" +
                                URLEncoder.encode(id_, "UTF-8") + "&cmd=" +
                                URLEncoder.encode(command, "UTF-8") + "&date=" +
                                URLEncoder.encode(time(), "UTF-8") + "&device=android" +
                                "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                "&random_no=" + URLEncoder.encode("" + r, "UTF-8");

                        new GetContacts(group_list_url).execute();

                        SharedPreferences.Editor editor = mode_s.edit();

                        // Parses the command and updates the cache exactly as in the HTTPS branch.
                        String[] parts = command.split("-");
                        String[] valves = parts[2].split(",");
                        StringBuilder valve_in_group = new StringBuilder();

                        for (int i = 0; i < valves.length; i++) {
                            if (i == 0) {
                                valve_in_group.append(Integer.parseInt(valves[i]));
                                valve_in_group.append("-");
                            } else if (i == valves.length - 1) {
                                valve_in_group.append(Integer.parseInt(valves[i]));
                            } else {
                                valve_in_group.append(Integer.parseInt(valves[i]));
                                valve_in_group.append("-");
                            }
                        }

                        String[] flow_name = parts[3].split(",");
                        String[] name_flag = flow_name[1].split("!");

                        String m_list = Integer.parseInt(parts[1]) + "," + valve_in_group + "," + dcf2.format(Integer.parseInt(flow_name[0].trim())) + "," + "00:00" + "," + "0" + "," + name_flag[0] + "," + "0" + "," + "0";
                        if (way.contains("add")) {
                            String m_data = mode_s.getString(id_ + "_mode_2_main_data", "");
                            if (m_data.equals("")) {
                                editor.putString(id_ + "_mode_2_main_data", "get_timer_list-" + id_ + "-2@" + m_list);
                            } else {
                                editor.putString(id_ + "_mode_2_main_data", m_data.trim() + "@" + m_list);
                            }
                            editor.putString(id_ + "_2_add_click", "yes");
                        } else {
                            if (way.contains("edit")) {
                                StringBuilder m_list_s = new StringBuilder();
                                String main_data = mode_s.getString(id_ + "_mode_2_main_data", "");
                                String[] rows = main_data.split("@");
                                String id = null;
                                for (int i = 0; i < rows.length; i++) {
                                    if (i == 0) {
                                        m_list_s.append("get_timer_list-");
                                        m_list_s.append(id_);
                                        m_list_s.append("-2@");
                                    } else if (i == rows.length - 1) {
                                        String[] fields = rows[i].split(",");
                                        if (fields[0].trim().equals(mode_s.getString(id_ + "_2_timer_number", ""))) {
                                            Log.e(TAG, "contains same name and number");

                                            id = fields[7];
                                            m_list_s.append(m_list);
                                        } else {
                                            m_list_s.append(rows[i]);
                                        }
                                    } else {
                                        String[] fields = rows[i].split(",");
                                        if (fields[0].trim().equals(mode_s.getString(id_ + "_2_timer_number", ""))) {
                                            Log.e(TAG, "contains same name and number");
                                            id = fields[7];
                                            m_list_s.append(m_list + "@");
                                        } else {
                                            m_list_s.append(rows[i]);
                                            m_list_s.append("@");
                                        }
                                    }
                                }

                                editor.putString(id_ + "_mode_2_edit", "edit" + "!" + mode_s.getString(id_ + "_2_timer_number", "") + "!" + id);
                                editor.putString(id_ + "_mode_2_main_data", m_list_s + "");
                            }
                        }
                        editor.remove(id_ + "_mode_2");
                        editor.remove(id_ + "_2_name");
                        editor.apply();
                        editor.clear();

                        cyclic_flow_group_list.this.finish();

                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The animation style is set on the window attributes before show() so it takes effect
        // when the dialog opens.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;

        alertDialog.show();
    }

    //getting time from phone----------------------------------------------------------------------------------------------------------
    private String time() {
        // Local time in the default locale, e.g. "2024-01-31 14:05:09" in shape, used as the date
        // parameter of the settings request.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    //Background Async task to call WebService by using HTTP--------------------------------------------------------------------------------------------------------
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        /**
         * Full request URL, fixed when the task is built.
         */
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
            // Runs HTTPHandler.makeServiceCall off the UI thread with the URL and this activity;
            // its return value is ignored and nothing is done after it completes.
            new HTTPHandler(cyclic_flow_group_list.this).makeServiceCall(url, cyclic_flow_group_list.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    //Overriding main Back button function----------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Does the same cleanup as the cancel button, removing the temporary list and name after
        // the activity starts finishing.
        super.onBackPressed();
        SharedPreferences.Editor editor = mode_s.edit();
        editor.remove(id_ + "_mode_2");
        editor.remove(id_ + "_2_name");
        editor.apply();
        editor.clear();
    }
}
