/*
 * Shows the valves picked for one cyclic timer group of a unit, takes a run time, and on
 * confirmation sends an add or delete command for that group to the unit. The draft group lives in
 * the "Mode" preferences under the ID plus "_mode_1", a comma list whose first entry is the
 * group's number, and under the ID plus "_1_name". The add menu item opens list_all_valve to
 * change that list, and onResume redraws it on return. Save builds a VT01 command and asks for
 * confirmation; the Yes button sends it through GetContacts, updates counters and the stored main
 * data, then drops the draft keys. Cancel and back drop the draft keys too.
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

public class cyclic_group_list extends AppCompatActivity {
    /**
     * mode_s holds the draft group and the main timer data, valve_s is read for the backwash
     * valve, and login holds the user, mobile number and group-length counters.
     */
    SharedPreferences mode_s, valve_s, login;
    GridView list_valve;
    IntentFilter intentFilter;
    LinearLayout lin_btn, lin_text;
    Button btn_save, btn_cancel;
    /**
     * way is the intent extra "way" ("add", "edit" or "back_wash" as compared here); it decides
     * the label passed to list_all_valve and how alert updates the counters and main data.
     */
    String id_, way, timer, group_list_url, time_hour, time_minute, msg, field_name;
    TextView text_no_valve, text_run_timer, edit_run_timer;
    MenuItem menu_check_all, menu_back, menu_delete, menu_ok;
    /**
     * One "0" entry is appended per valve each time list_valves fills the grid, and the list is
     * handed to the adapter next to the valve entries.
     */
    ArrayList<String> selected;
    valve_timer_list_adapter adapter;
    /**
     * dcf pads to two digits for the time picker ("5" becomes "05"), and dcf1 pads to three digits
     * for valve numbers in the command ("7" becomes "007").
     */
    DecimalFormat dcf, dcf1, dcf2;
    /**
     * valve_empty_flag is reset to 0 on each save and set to 1 when the draft list has no valves
     * after its first entry, which turns the command into a delete.
     */
    int valve_empty_flag, lastTimerNumber;
    SharedPreferences saveTimerCount;
    Menu menu;
    String TAG = "group_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyclic_group_list);
        // getExtras() must not be null, so the caller has to pass at least Field, ID and way.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");
        way = getIntent().getExtras().getString("way");
        if (way != null && way.equals("add"))
            lastTimerNumber = getIntent().getExtras().getInt("lastTimerNum");
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");
        selected = new ArrayList<>();
        text_no_valve = (TextView) findViewById(R.id.text_no_valve_cyclic_list);
        list_valve = (GridView) findViewById(R.id.valve_list_cyclic);
        login = getSharedPreferences("Login", MODE_PRIVATE);
        valve_s = getSharedPreferences("Valve", MODE_PRIVATE);
        mode_s = getSharedPreferences("Mode", MODE_PRIVATE);
        lin_btn = (LinearLayout) findViewById(R.id.lin_cyclic_valve_list_btn);
        lin_text = (LinearLayout) findViewById(R.id.lin_cyclic_valve_timer_text);
        btn_save = (Button) findViewById(R.id.btn_cyclic_valve_list_save);
        btn_cancel = (Button) findViewById(R.id.btn_cyclic_valve_list_cancel);
        text_run_timer = (TextView) findViewById(R.id.text_run_timer);
        edit_run_timer = (TextView) findViewById(R.id.edit_on_timer);
        dcf = new DecimalFormat("00");
        dcf1 = new DecimalFormat("000");
        dcf2 = new DecimalFormat("000000");
        saveTimerCount = getSharedPreferences("timerCount", MODE_PRIVATE);
        // The title comes from the draft name and the stored timer number, for example "Group(3)".
        // It is blank in parts where those keys are unset.
        setTitle(mode_s.getString(id_ + "_1_name", "") + "("
                + mode_s.getString(id_ + "_1_timer_number", "") + ")");
        // Android calls onResume right after onCreate, so on first launch the list is filled
        // twice. The second pass reads the list already stripped of any saved run-time suffix.
        list_valves();
        if (mode_s.getString(id_ + "_mode_1", "").equals("")) {
            text_no_valve.setText("No valves added in this group" +
                    "\nPlease click '+' icon to add the valves in this group");
        }
        text_run_timer.setText("Run Time");
        edit_run_timer.setHint("Set the run time");
        edit_run_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time_dialog(edit_run_timer);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag has to be reset here because a previous save attempt may have left it
                // at 1.
                valve_empty_flag = 0;
                String valve_list = mode_s.getString(id_ + "_mode_1", "");
                String g_name = mode_s.getString(id_ + "_1_name", "");
                // Index 0 is the group's number and indexes 1 and up are valves. For "3,5,7" this
                // loop builds "005,007".
                String valve[] = valve_list.split(",");
                StringBuilder valve_ = new StringBuilder();
                for (int i = 1; i < valve.length; i++) {
                    if (i == valve.length - 1) {
                        //last position
                        valve_.append(dcf1.format(Integer.parseInt(valve[i])));
                    } else if (valve[i].trim().equals("")) {
                        valve_.append(dcf1.format(Integer.parseInt(valve[i])));
                    } else {
                        valve_.append(dcf1.format(Integer.parseInt(valve[i])));
                        valve_.append(",");
                    }
                }//first for close
                // Pads the valve part out to exactly ten three-digit entries. For "3,5,7" the
                // padding adds ",000," when i is 3, then "000," for i 4 to 9 and "000" for i 10,
                // giving ten entries in all. For a list holding only "3", i = 1 takes the empty
                // branch and the same padding gives ten "000" entries.
                if (valve.length < 11) {
                    for (int i = valve.length; i < 11; i++) {
                        if (i == 1) {
                            //valve list is empty
                            valve_empty_flag = 1;
                            valve_.append(dcf1.format(0));
                            valve_.append(",");
                        } else {
                            if (i == valve.length) {
                                valve_.append(",");
                                valve_.append(dcf1.format(0));
                                valve_.append(i == 10 ? "" : ",");
                            } else {
                                if (i == 10) {//for last position
                                    valve_.append(dcf1.format(0));
                                } else {
                                    valve_.append(dcf1.format(0));
                                    valve_.append(",");
                                }
                            }
                        }
                    }
                }
                // A group with no valves is sent with a zero run time, so the empty-time check
                // below does not block a delete.
                if (valve_empty_flag == 1) {
                    edit_run_timer.setText("00:00");
                }
                String run_timer = edit_run_timer.getText().toString();
                if (run_timer.equals("")) {
                    show_toast();
                } else {
                    // The run time is "HH:MM" from time_dialog. res[0] and res[1] become the "HH
                    // MM" part of the command.
                    String res[] = run_timer.split(":");
                    // The command format is "VT01-<group number>-<ten valves>-<HH
                    // MM>,<name>!<flag>". The flag is 1 when the name contains "Backwash" and 0
                    // otherwise, and a delete uses "00 00,delete!0".
                    try {
                        if (valve_empty_flag == 1) {
                            //no valve
                            msg = "VT01-" + dcf1.format(Integer.parseInt(valve[0])) +
                                    "-" + valve_ + "-00 00,delete!0";
                        } else {
                            if (g_name.contains("Backwash")) {
                                msg = "VT01-" + dcf1.format(Integer.parseInt(valve[0])) + "-" + valve_
                                        + "-" + res[0] + " " + res[1] + ","
                                        + g_name + "!1";
                            } else {
                                msg = "VT01-" + dcf1.format(Integer.parseInt(valve[0])) + "-" + valve_
                                        + "-" + res[0] + " " + res[1] + ","
                                        + g_name + "!0";
                            }
                        }
                    } catch (Exception e) {
                        if (valve_empty_flag == 1) {
                            //no valve
                            msg = "VT01-" + dcf1.format(Integer.parseInt(mode_s.getString(id_ + "_1_timer_number", ""))) +
                                    "-" + valve_ + "-00 00,delete!0";
                        } else {
                            if (g_name.contains("Backwash")) {
                                msg = "VT01-" + dcf1.format(Integer.parseInt(mode_s.getString(id_ + "_1_timer_number", ""))) + "-" + valve_
                                        + "-" + res[0] + " " + res[1] + ","
                                        + g_name + "!1";
                            } else {
                                msg = "VT01-" + dcf1.format(Integer.parseInt(mode_s.getString(id_ + "_1_timer_number", ""))) + "-" + valve_
                                        + "-" + res[0] + " " + res[1] + ","
                                        + g_name + "!0";
                            }
                        }
                    }
                    // The dialog title must start with "Add" for alert to count the group as an
                    // addition. "Delete" titles take the decrement path.
                    if (valve_empty_flag == 1) {
                        alert("Delete " + g_name, "delete " + g_name + " in the unit", msg);
                    } else {
                        alert("Add " + g_name, "add " + g_name + " to the unit", msg);
                    }
                }//button save
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the draft keys are removed before leaving. The main data and counters stay
                // untouched, so cancelling discards unsaved edits.
                SharedPreferences.Editor valve_edit = mode_s.edit();
                valve_edit.remove(id_ + "_mode_1");
                valve_edit.remove(id_ + "_1_name");
                valve_edit.apply();
                valve_edit.clear();
                finish();
            }
        });
    }

    private void show_toast() {
        Toast.makeText(this, "Please set the time", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the grid from the draft list, skipping index 0. A valve 5 becomes "5@1@1" in a
     * Backwash group and "5@1@2" otherwise. When the list is empty, it hides the grid, run-time
     * row and buttons and shows the hint text.
     */
    private void list_valves() {
        String group_name = mode_s.getString(id_ + "_1_name", "");
        String valve_list = mode_s.getString(id_ + "_mode_1", "");
        List<String> adapter_list = new ArrayList<>();
        if (valve_list.equals("")) {
            text_no_valve.setVisibility(View.VISIBLE);
            list_valve.setVisibility(View.GONE);
            lin_btn.setVisibility(View.GONE);
            lin_text.setVisibility(View.GONE);
        } else {
            text_no_valve.setVisibility(View.GONE);
            list_valve.setVisibility(View.VISIBLE);
            lin_text.setVisibility(View.VISIBLE);
            lin_btn.setVisibility(View.VISIBLE);
            String valve[] = valve_list.split(",");
            for (int i = 1; i < valve.length; i++) {
                if (group_name.contains("Backwash"))
                    adapter_list.add(valve[i] + "@" + "1" + "@" + "1");
                else
                    adapter_list.add(valve[i] + "@" + "1" + "@" + "2");
                selected.add("0");
            }
            // The adapter is reused on later calls, such as from onResume, and refilled rather
            // than replaced.
            if (adapter != null) {
                adapter.reFill(adapter_list, selected, id_);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new valve_timer_list_adapter(this,
                        adapter_list, selected, id_);
                list_valve.setAdapter(adapter);
            }
        }
        //for saved data
        if (valve_list.contains("-")) {
            String value[] = valve_list.split("-");
            try {
                String res[] = value[1].split(",");
                edit_run_timer.setText(res[1]);
            } catch (Exception e) {
                edit_run_timer.setText(value[1]);
            }
            SharedPreferences.Editor valve_edit = mode_s.edit();
            valve_edit.putString(id_ + "_mode_1", value[0]);
            valve_edit.apply();
            valve_edit.clear();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.node_menu, menu);
        // The four listed items are hidden on this screen. The rest of the inflated menu stays as
        // it is.
        this.menu = menu;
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The add item first fires a valve_category request for this unit in the background. HTTPS
        // is used on Lollipop and newer, plain HTTP below that.
        if (id == R.id.action_add_node) {
            //add group
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    group_list_url = "https://api.example/http.php?action=valve_category&valve_type=irrigation&" +
                            "unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                    new GetContacts(group_list_url).execute();
                } else {
                    group_list_url = "http://api.example/http.php?action=valve_category&valve_type=irrigation&" +
                            "unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                    new GetContacts(group_list_url).execute();
                }
            } catch (Exception e) {
                Log.e(TAG, "URL error " + e.toString());
            }
            // A backwash flow names the draft "Backwash" before the picker opens. list_valves and
            // save then use the Backwash flags "@1@1" and "!1".
            if (way.equals("back_wash")) {
                SharedPreferences.Editor valve_edit = mode_s.edit();
                valve_edit.putString(id_ + "_1_name", "Backwash");
                valve_edit.apply();
                valve_edit.clear();
            }
            String valve_list = mode_s.getString(id_ + "_mode_1", "");
            Intent intent = new Intent(cyclic_group_list.this, list_all_valve.class);
            intent.putExtra("Field", field_name);
            intent.putExtra("ID", id_);
            intent.putExtra("mode", 1);
            // The picker gets "edit" when there is already something to edit. For backwash that
            // means the unit's stored backwash valve in valve_s, and otherwise it means a
            // non-empty draft list. If not, it gets the current way.
            if (way.equals("back_wash")) {
                String valve = valve_s.getString(id_ + "back_wash", "");
                if (valve.equals("")) {
                    intent.putExtra("way", way);
                } else {
                    intent.putExtra("way", "edit");
                }
            } else {
                if (valve_list.equals(""))
                    intent.putExtra("way", way);
                else
                    intent.putExtra("way", "edit");
            }
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid after list_all_valve returns, since that screen may have changed the
        // draft list.
        list_valves();
    }

    /**
     * Opens a 24-hour picker preset to 00:01 and writes the choice as zero-padded "HH:MM" into the
     * given view; 1 h 5 min becomes "01:05". It cannot be dismissed by touching outside, only by
     * the CANCEL button or by setting a time.
     */
    private void time_dialog(final TextView textView) {
        final TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        time_hour = dcf.format(selectedHour);
                        time_minute = dcf.format(selectedMinute);
                        timer = time_hour + ":" + time_minute;
                        textView.setText(timer);
                    }
                }, 0, 1, true);
        mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTimePicker.dismiss();
            }
        });
        mTimePicker.setCancelable(false);
        mTimePicker.show();
    }

    /**
     * title picks the counter update, msg is only the prompt text, and message is the VT01 command
     * sent and parsed when the user taps Yes.
     */
    private void alert(final String title, String msg, final String message) {
        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(cyclic_group_list.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alert = new AlertDialog.Builder(cyclic_group_list.this);
        }
        alert.setTitle(title);
        alert.setCancelable(false);
        alert.setMessage("Do you want to " + msg + "?");
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The group count is read from "_1_old_len" (0 if unset) and written to
                // "_1_new_len". It stays the same for an edit, goes up by one for an add and down
                // by one for a delete.
                int len = Integer.parseInt(login.getString(id_ + "_1_old_len", "0"));
                if (way.equals("edit")) {
                    SharedPreferences.Editor valve_edit = login.edit();
                    valve_edit.putString(id_ + "_1_new_len", len + "");
                    valve_edit.apply();
                    valve_edit.clear();
                } else {
                    if (title.contains("Add")) {
                        saveTimerCount.edit().putString("saveONTime", "clicked").apply();
                        SharedPreferences.Editor valve_edit = login.edit();
                        valve_edit.putString(id_ + "_1_new_len", (len + 1) + "");
                        valve_edit.apply();
                        valve_edit.clear();
                    } else {
                        SharedPreferences.Editor valve_edit = login.edit();
                        valve_edit.putString(id_ + "_1_new_len", (len - 1) + "");
                        valve_edit.apply();
                        valve_edit.clear();
                    }
                }
                // nextInt(90000) yields 0 to 89999, so the random number runs from 10000 to 99999
                // inclusive.
                int new_random_no = new Random().nextInt((99999 - 10000) + 1) + 10000;
                // The command and the local timestamp are URL-encoded into a settings request. The
                // user state is upper-cased and defaults to "A1".
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        group_list_url = "https://api.example/http.php?action=settings&unit_id="
                                + URLEncoder.encode(id_, "UTF-8")
                                + "&cmd=" + URLEncoder.encode(message, "UTF-8")
                                + "&date=" + URLEncoder.encode(time(), "UTF-8")
                                + "&device=android"
                                + "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")
                                + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")
                                + "&random_no=" + URLEncoder.encode(new_random_no + "", "UTF-8");
                        // The request goes out before the local parsing below. If parsing throws,
                        // the request and the "_1_new_len" write have already happened, and the
                        // screen stays open.
                        new GetContacts(group_list_url).execute();
                    } else {
                        group_list_url = "http://api.example/http.php?action=settings&unit_id="
                                + URLEncoder.encode(id_, "UTF-8")
                                + "&cmd=" + URLEncoder.encode(message, "UTF-8")
                                + "&date=" + URLEncoder.encode(time(), "UTF-8")
                                + "&device=android"
                                + "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")
                                + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")
                                + "&random_no=" + URLEncoder.encode(new_random_no + "", "UTF-8");
                        new GetContacts(group_list_url).execute();
                    }
                    SharedPreferences.Editor editor = mode_s.edit();
//                for main data
                    String save_msg[] = message.split("-");
                    String result[] = save_msg[2].split(",");
                    StringBuilder valve_in_group = new StringBuilder();
                    // Strips the padding by parsing each valve and joins them with "-".
                    // "005,007,000" becomes "5-7-0".
                    for (int i = 0; i < result.length; i++) {
                        if (i == 0) {
                            valve_in_group.append(Integer.parseInt(result[i]));
                            valve_in_group.append("-");
                        } else if (i == result.length - 1) {
                            valve_in_group.append(Integer.parseInt(result[i]));
                        } else {
                            valve_in_group.append(Integer.parseInt(result[i]));
                            valve_in_group.append("-");
                        }
                    }
                    String msg_save[] = save_msg[3].split(",");
                    String time_spilt[] = msg_save[0].split("\\s+");
                    String group[] = msg_save[1].split("!");
                    // Builds one main-data record of eight comma fields. The example above gives
                    // "3,5-7-0-0-0-0-0-0-0-0,01:30,00:00,0,Group,0,0", where a delete puts
                    // "delete" in the name field.
                    String main_data = Integer.parseInt(save_msg[1]) + "," + valve_in_group + "," +
                            time_spilt[0] + ":" + time_spilt[1] + "," + "00:00" + "," + 0 + "," + group[0]
                            + "," + 0 + "," + 0;
                    // For an add, the record is appended with "@" as separator. A
                    // "get_timer_list-<ID>-1" header goes first when nothing is stored yet.
                    if (way.contains("add")) {
                        String main = mode_s.getString(id_ + "_mode_1_main_data", "");
                        if (main.equals("")) {
                            editor.putString(id_ + "_mode_1_main_data", "get_timer_list-" + id_ + "-" + 1 + "@" + main_data);
                        } else {
                            editor.putString(id_ + "_mode_1_main_data", main.trim() + "@" + main_data);
                        }
                        editor.putString(id_ + "_1_add_click", "yes");
                    } else if (way.contains("edit")) {
                        StringBuilder main_msg = new StringBuilder();
                        String save_data = mode_s.getString(id_ + "_mode_1_main_data", "");
                        String save_data_arr[] = save_data.split("@");
                        String TYPE = null;
                        for (int i = 0; i < save_data_arr.length; i++) {
                            if (i == 0) {
                                main_msg.append("get_timer_list-").append(id_)
                                        .append("-").append(1).append("@");
                            } else if (i == (save_data_arr.length - 1)) {
                                String select_word[] = save_data_arr[i].split(",");
                                if (select_word[0].trim().equals(mode_s.getString(id_ + "_1_timer_number", ""))) {
                                    Log.e(TAG, "contains same name and number");
                                    TYPE = select_word[7];
                                    main_msg.append(main_data);
                                } else {
                                    main_msg.append(save_data_arr[i]);
                                }
                            } else {
                                String select_word[] = save_data_arr[i].split(",");
                                if (select_word[0].trim().equals(mode_s.getString(id_ + "_1_timer_number", ""))) {
                                    Log.e(TAG, "contains same name and number");
                                    TYPE = select_word[7];
                                    main_msg.append(main_data).append("@");
                                } else {
                                    main_msg.append(save_data_arr[i]).append("@");
                                }
                            }
                        }
                        // The edit marker has the form "edit!<timer number>!<TYPE>".
                        editor.putString(id_ + "_mode_1_edit", "edit!" + mode_s.getString(id_ + "_1_timer_number", "") + "!" + TYPE);
                        editor.putString(id_ + "_mode_1_main_data", main_msg + "");
                    }
                    // Only after the main data is written are the draft keys removed and the
                    // screen closed. Other way values reach this point without touching the main
                    // data.
                    editor.remove(id_ + "_mode_1");
                    editor.remove(id_ + "_1_name");
                    editor.apply();
                    editor.clear();
                    finish();
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
            }
        });
        AlertDialog alert_ = alert.create();
        // The window is only available after create(), so the animation is set between create and
        // show.
        alert_.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        alert_.show();
    }

    /**
     * Gives the current local time as "yyyy-MM-dd HH:mm:ss" in the default locale, sent as the
     * request's date field.
     */
    private String time() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    @Override
    public void onBackPressed() {
        // The draft keys are dropped after the default back handling, the same as with the cancel
        // button.
        super.onBackPressed();
        SharedPreferences.Editor valve_edit = mode_s.edit();
        valve_edit.remove(id_ + "_mode_1");
        valve_edit.remove(id_ + "_1_name");
        valve_edit.apply();
        valve_edit.clear();
    }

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
            // Creating service handler class instance
            HTTPHandler httpHandler = new HTTPHandler(cyclic_group_list.this);

            // Making a request to url
            httpHandler.makeServiceCall(url, cyclic_group_list.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
