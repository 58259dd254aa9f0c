/*
 * Lets the user review one valve group of a unit and send its timer setting to the server as a
 * command string. onCreate reads the unit id, a mode and a way from the intent. list_valves fills
 * the grid from the Mode preferences, or from the Valve preferences when way is back_wash. The
 * save button checks the inputs and builds a VT01, VT02 or VT03 message, or a V...ON message for
 * backwash, which alert shows for confirmation. On Yes, alert updates a group counter, starts
 * GetContacts to send the request, removes the stored group keys and finishes the activity. The
 * day buttons share the *_click fields with list_valves and the mode 3 message.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Working state lives in fields, so the listeners registered in onCreate, list_valves and alert
 * all see whatever the latest list_valves call or user action left there.
 */
public class group_list extends AppCompatActivity {

    GridView list_valve;
    /**
     * dcf pads picked hours and minutes to two digits, dcf1 pads valve and timer numbers to three,
     * and dcf2 pads the flow to six; for example 7 becomes 07, 007 and 000007.
     */
    DecimalFormat dcf,dcf1,dcf2;
    /**
     * login holds the user code, phone number and group length counters, valve_s holds the
     * backwash list and names, and mode_s holds the per-mode valve lists, names and timer numbers;
     * every key here starts with id_, which keeps the entries of different units apart.
     */
    SharedPreferences login,valve_s,mode_s;
    valve_timer_list_adapter adapter;
    String TAG="group_list",field_name,id_,way;
    /**
     * One "0" per grid entry, handed to the adapter alongside the entries; list_valves only
     * appends to it.
     */
    ArrayList<String> selected;
    Menu menu;
    MenuItem menu_check_all, menu_delete, menu_back, menu_ok;
    TextView text_no_valve,text_run_timer,edit_run_timer,text_saturday,text_sunday,text_monday,edit_on_time,text_all_days,
                text_thursday,text_friday,text_wednesday,text_tuesday,text_on_time_text;
    /**
     * msg is rebuilt by the save button before each alert. timer, time_hour and time_minute keep
     * the last time picked in time_dialog. group_list_url is overwritten before every GetContacts
     * run.
     */
    String msg,timer,time_hour,time_minute,group_list_url;
    LinearLayout lin_btn,lin_text,lin_days,lin_on_time;
    Button btn_save,btn_cancel;
    EditText edit_run_flow;
    /**
     * mode comes from the intent: 1 shows a run time, 2 a run flow, and 3 an on time, off time and
     * weekdays. valve_empty_flag is reset to 0 on each save press and set to 1 when the group
     * holds no valves, which turns the message into a delete command.
     */
    int mode,valve_empty_flag;
    /**
     * Each day field is 0 when unselected and its own digit when selected: Monday 1 through
     * Saturday 6, Sunday 7, and all_days_click 8 when every day is on. The mode 3 message joins
     * them Monday first, so Monday and Friday alone give 1000500.
     */
    int sun_click,mon_click,tue_click,wed_click,thur_click,fri_click,sat_click,all_days_click;
    IntentFilter intentFilter;



    /**
     * Binds the views, fills the grid and registers every listener. onResume runs right after this
     * method and calls list_valves again, so the grid is filled twice when the activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        // The intent must carry Field, ID, mode and way. list_valves and the save button call
        // way.equals, so a missing way throws there.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");
        mode = getIntent().getExtras().getInt("mode");
        way = getIntent().getExtras().getString("way");
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");

        selected = new ArrayList<>();
        text_no_valve = (TextView) findViewById(R.id.text_no_valve_list);
        list_valve = (GridView) findViewById(R.id.valve_list_all);

        login = getSharedPreferences("Login", MODE_PRIVATE);
        valve_s = getSharedPreferences("Valve", MODE_PRIVATE);
        mode_s = getSharedPreferences("Mode", MODE_PRIVATE);

        lin_btn = (LinearLayout) findViewById(R.id.lin_all_valve_list_btn);
        lin_text = (LinearLayout) findViewById(R.id.lin_all_valve_timer_text);
        btn_save = (Button) findViewById(R.id.btn_all_valve_list_save);
        btn_cancel = (Button) findViewById(R.id.btn_all_valve_list_cancel);
        text_run_timer = (TextView) findViewById(R.id.text_run_timer);
        edit_run_timer = (TextView) findViewById(R.id.edit_on_timer);
        edit_run_flow = (EditText) findViewById(R.id.edit_on_flow);
        dcf = new DecimalFormat("00");
        dcf1 = new DecimalFormat("000");
        dcf2 = new DecimalFormat("000000");

        lin_days = (LinearLayout) findViewById(R.id.lin_days);
        text_sunday = (TextView) findViewById(R.id.text_sunday);
        text_monday = (TextView) findViewById(R.id.text_monday);
        text_tuesday = (TextView) findViewById(R.id.text_tuesday);
        text_wednesday = (TextView) findViewById(R.id.text_wednesday);
        text_thursday = (TextView) findViewById(R.id.text_thursday);
        text_friday = (TextView) findViewById(R.id.text_friday);
        text_saturday = (TextView) findViewById(R.id.text_saturday);
        text_all_days = (TextView) findViewById(R.id.text_all_days);
        lin_on_time = (LinearLayout) findViewById(R.id.lin_on_time);
        text_on_time_text = (TextView) findViewById(R.id.text_on_time_text);
        edit_on_time = (TextView) findViewById(R.id.edit_on_time);


        // The title is the group name followed by its timer number in parentheses; a group named G
        // with timer number 3 shows G(3). In the backwash way, list_valves replaces it with the
        // backwash name.
        setTitle(mode_s.getString(id_+"_"+mode+"_name","")+
                "("+mode_s.getString(id_+"_"+mode+"_timer_number","")+")");

        // Must run after all views are bound, because it toggles their visibility and may fill the
        // time, flow and day fields from stored values.
        list_valves();

        // Only the text is set here; list_valves has already made this label visible when the list
        // is empty.
        if(mode_s.getString(id_+"_mode_"+mode,"").equals("")){
            text_no_valve.setText("No valves added in this group"+
                    "\n"+"Please click '+' icon to add the valves in this group");
        }
        // The mode decides which input shows: a time field for modes 1 and 3, the flow field for
        // mode 2, and the day row and on-time field only for mode 3. Any other mode value leaves
        // the layout as list_valves set it.
        if(mode == 1){
            text_run_timer.setText("Run Time");
            edit_run_timer.setHint("Set the run time");
            edit_run_flow.setVisibility(View.GONE);
            lin_days.setVisibility(View.GONE);
            lin_on_time.setVisibility(View.GONE);
        }else if(mode == 2){
            text_run_timer.setText("Run Flow");
            edit_run_timer.setVisibility(View.GONE);
            edit_run_flow.setHint("Set the run flow");
            lin_days.setVisibility(View.GONE);
            lin_on_time.setVisibility(View.GONE);
        }else if(mode == 3){
            text_run_timer.setText("OFF Time");
            edit_run_timer.setHint("Set the off time");
            edit_run_flow.setVisibility(View.GONE);
            lin_days.setVisibility(View.VISIBLE);
            lin_on_time.setVisibility(View.VISIBLE);
        }

        // In mode 3 the picker opens at the current time plus one minute; other modes open it at
        // 00:01.
        edit_run_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mode == 3)
                    time_dialog(edit_run_timer,1);
                else
                    time_dialog(edit_run_timer,0);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backwash path reads its valves from the Valve preferences and builds a
                // V...ON command with six three-digit slots. The other path reads the Mode
                // preferences and builds ten slots.
                if(way.equals("back_wash")){
                    // Sending needs a stored backwash list and a picked time; if either is
                    // missing, a toast is shown and nothing is sent.
                    if(valve_s.getString(id_+"back_wash","").equals("")){
                        show_toast("Please select any one valve");
                    }else if(edit_run_timer.getText().toString().equals("")){
                        show_toast("Please set the time");
                    }else {
                        // Entries in the stored list are separated by commas, and the valves
                        // inside an entry by dashes.
                        StringBuilder stringBuilder = new StringBuilder();
                        // only the first stored entry is sent
                        String[] valves = valve_s.getString(id_ + "back_wash", "").split(",")[0].split("-");
                        // Each valve becomes three digits. The last valve gets a trailing comma
                        // only when it is the sole valve, because in that case the padding starts
                        // at index 1, which adds no leading comma; otherwise the padding writes
                        // the leading comma itself. For example, 4-9 gives 004,009.
                        for (int i = 0; i < valves.length; i++) {
                            if (i == valves.length - 1) {
                                if(valves.length == 1){
                                    stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                                    stringBuilder.append(",");
                                }else{
                                    stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                                }
                            } else {
                                if (valves[i].trim().equals("")) {
                                    stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                                } else {
                                    stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                                    stringBuilder.append(",");
                                }
                            }
                        }


                        // Pads to six slots. With 4-9, i runs from 2 to 5: i 2 equals the length
                        // and adds ,000, and then i 3 and 4 add 000, and i 5 adds a final 000,
                        // giving 004,009,000,000,000,000. With the single valve 4, the i 1 case
                        // adds 000, after the 004, already written. Lists of six or more valves
                        // are not padded.
                        if (valves.length < 6) {
                            for (int i = valves.length; i < 6; i++) {
                                if (i == 1) {
                                    stringBuilder.append(dcf1.format(0));
                                    stringBuilder.append(",");
                                } else {
                                    if (i == valves.length) {
                                        stringBuilder.append(",");
                                        stringBuilder.append(dcf1.format(0));
                                        stringBuilder.append(i == 5 ? "" : ",");
                                    } else if (i == 5) {
                                        stringBuilder.append(dcf1.format(0));
                                    } else {
                                        stringBuilder.append(dcf1.format(0));
                                        stringBuilder.append(",");
                                    }
                                }
                            }
                        }

                        // The picker writes HH:mm, so the split yields hour and minute, and the
                        // message carries them separated by a space. For example, 00:30 becomes ON
                        // 00 30 followed by !1.
                        String[] hour_minute = edit_run_timer.getText().toString().split(":");
                        String msg = "V" + stringBuilder + "ON "+hour_minute[0] +" "+ hour_minute[1] + "!" + "1";

                        // The title contains lowercase backwash. That makes alert append the user
                        // code to the command and also save the filter list.
                        alert("Add backwash Timer","add this backwash to the unit ",msg);
                    }
                }else {
                    // Reset on every press, so an earlier empty-group save does not carry into
                    // this one.
                    valve_empty_flag = 0;
                    if(mode == 1){
                        // The first comma-separated entry is used as the timer number, and the
                        // catch blocks below fall back to the stored timer number in its place.
                        // The rest are valve numbers. list_valves has already cut off any value
                        // that followed a dash.
                        String mode_valve = mode_s.getString(id_+"_mode_"+mode,"");
                        String group_name = mode_s.getString(id_+"_"+mode+"_name","");
                        String valves[] = mode_valve.split(",");


                        StringBuilder stringBuilder = new StringBuilder();
                        // Starts at 1 to skip the timer number. Each valve becomes three digits
                        // followed by a comma, except the last one. For example, 3,5,7 gives
                        // 005,007.
                        for (int i = 1; i < valves.length; i++) {
                            if (i == valves.length - 1) {
                                stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                            } else {
                                if (valves[i].trim().equals("")) {
                                    stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                                } else {
                                    stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                                    stringBuilder.append(",");
                                }
                            }
                        }

                        // Pads to ten valve slots. With 3,5,7 (length 3), i 3 adds ,000, then i 4
                        // to 9 each add 000, and i 10 adds 000, giving two valves and eight zeros.
                        // When only the timer number is stored (length 1), the i 1 case marks the
                        // group empty and ten zero slots result. Lists with eleven or more entries
                        // are not padded.
                        if (valves.length < 11) {
                            for (int i = valves.length; i < 11; i++) {
                                if (i == 1) {
                                    valve_empty_flag = 1;
                                    stringBuilder.append(dcf1.format(0));
                                    stringBuilder.append(",");
                                } else {
                                    if (i == valves.length) {
                                        stringBuilder.append(",");
                                        stringBuilder.append(dcf1.format(0));
                                        stringBuilder.append(i == 10 ? "" : ",");
                                    } else if (i == 10) {
                                        stringBuilder.append(dcf1.format(0));
                                    } else {
                                        stringBuilder.append(dcf1.format(0));
                                        stringBuilder.append(",");
                                    }
                                }
                            }
                        }

                        // An empty group is sent as a delete, so the time is forced to 00:00,
                        // which also passes the empty-time check below.
                        if(valve_empty_flag == 1){
                            edit_run_timer.setText("00:00");
                        }

                        String run_time = edit_run_timer.getText().toString();

                        // Only an empty field is rejected. The picker always writes HH:mm, so the
                        // split below yields an hour and a minute.
                        if(run_time.equals("")){
                            show_toast("Please set the time");
                        }else {
                            String[] hour_minute = run_time.split(":");
                            // If the first entry is not a number, parseInt throws. The catch then
                            // builds the same message with the number stored under id_ + "_" +
                            // mode + "_timer_number" instead. A delete ends in !0; otherwise the
                            // message ends in !1 when the group name contains Backwash and !0 when
                            // it does not.
                            try {
                                if(valve_empty_flag == 1){
                                    msg = "VT01-"+dcf1.format(Integer.parseInt(valves[0]))+"-"+stringBuilder + "-"+"00 00"+",delete!"+'0';
                                }else{
                                    if(group_name.contains("Backwash")){
                                        msg = "VT01-"+dcf1.format(Integer.parseInt(valves[0]))+"-"+stringBuilder + "-"+hour_minute[0] + " " + hour_minute[1]+","+group_name+ "!" + "1";
                                    }else{
                                        // For example, group 3,5,7 named G with 00:30 gives
                                        // VT01-003-005,007,000,000,000,000,000,000,000,000-00
                                        // 30,G!0.
                                        msg = "VT01-"+dcf1.format(Integer.parseInt(valves[0]))+"-"+stringBuilder + "-"+hour_minute[0] + " " + hour_minute[1]+","+group_name+ "!" + "0";
                                    }
                                }
                            }catch (Exception e){
                                if(valve_empty_flag == 1){
                                    msg = "VT01-"+dcf1.format(Integer.parseInt(mode_s.getString(id_+"_"+mode+"_timer_number","")))+"-"+stringBuilder + "-"+"00 00"+",delete!"+'0';
                                }else{
                                    if(group_name.contains("Backwash")){
                                        msg = "VT01-"+dcf1.format(Integer.parseInt(mode_s.getString(id_+"_"+mode+"_timer_number","")))+"-"+stringBuilder + "-"+hour_minute[0] + " " + hour_minute[1]+","+group_name+ "!" + "1";
                                    }else{
                                        msg = "VT01-"+dcf1.format(Integer.parseInt(mode_s.getString(id_+"_"+mode+"_timer_number","")))+"-"+stringBuilder + "-"+hour_minute[0] + " " + hour_minute[1]+","+group_name+ "!" + "0";
                                    }
                                }
                            }

                            // The dialog title starts with Delete or Add. alert uses that word to
                            // lower or raise the stored group counter.
                            if(valve_empty_flag == 1){
                                alert("Delete "+group_name,"delete "+group_name +" in the unit",msg);
                            }else{
                                alert("Add "+group_name,"add "+group_name +" to the unit",msg);
                            }
                        }
                    }else if(mode == 2){
                        // Uses the same list parsing and ten-slot padding as mode 1; only the
                        // value part differs.
                        String mode_valve = mode_s.getString(id_+"_mode_"+mode,"");
                        String group_name = mode_s.getString(id_+"_"+mode+"_name","");
                        String valves[] = mode_valve.split(",");

                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 1; i < valves.length; i++) {
                            if (i == valves.length - 1) {
                                stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                            } else {
                                if (valves[i].trim().equals("")) {
                                    stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                                } else {
                                    stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                                    stringBuilder.append(",");
                                }
                            }
                        }

                        if (valves.length < 11) {
                            for (int i = valves.length; i < 11; i++) {
                                if (i == 1) {
                                    valve_empty_flag = 1;
                                    stringBuilder.append(dcf1.format(0));
                                    stringBuilder.append(",");
                                } else {
                                    if (i == valves.length) {
                                        stringBuilder.append(",");
                                        stringBuilder.append(dcf1.format(0));
                                        stringBuilder.append(i == 10 ? "" : ",");
                                    } else if (i == 10) {
                                        stringBuilder.append(dcf1.format(0));
                                    } else {
                                        stringBuilder.append(dcf1.format(0));
                                        stringBuilder.append(",");
                                    }
                                }
                            }
                        }

                        // An empty group is sent with zero flow, which also keeps the empty-flow
                        // check below from stopping the delete.
                        if(valve_empty_flag == 1){
                            edit_run_flow.setText("0");
                        }

                        String run_flow = edit_run_flow.getText().toString();

                        if(run_flow.equals("")){
                            show_toast("Please set the flow");
                        }else {
                            try {
                                if(valve_empty_flag == 1){
                                    // The flow goes out as six digits, so 250 becomes 000250. For
                                    // example, group 3,5,7 named G gives
                                    // VT02-003-005,007,000,...,000-000250,G!0, and a delete
                                    // carries 000000.
                                    msg = "VT02-"+dcf1.format(Integer.parseInt(valves[0]))+"-"+stringBuilder + "-"+"000000"+",delete!"+'0';
                                }else{
                                    if(group_name.contains("Backwash")){
                                        msg = "VT02-"+dcf1.format(Integer.parseInt(valves[0]))+"-"+stringBuilder + "-"+ dcf2.format(Integer.parseInt(run_flow))+","+group_name+ "!" + "1";
                                    }else{
                                        msg = "VT02-"+dcf1.format(Integer.parseInt(valves[0]))+"-"+stringBuilder + "-"+ dcf2.format(Integer.parseInt(run_flow))+","+group_name+ "!" + "0";
                                    }
                                }
                            }catch (Exception e){
                                if(valve_empty_flag == 1){
                                    msg = "VT02-"+dcf1.format(Integer.parseInt(mode_s.getString(id_+"_"+mode+"_timer_number","")))+"-"+stringBuilder + "-"+"000000"+",delete!"+'0';
                                }else{
                                    if(group_name.contains("Backwash")){
                                        msg = "VT02-"+dcf1.format(Integer.parseInt(mode_s.getString(id_+"_"+mode+"_timer_number","")))+"-"+stringBuilder + "-"+ dcf2.format(Integer.parseInt(run_flow))+","+group_name+ "!" + "1";
                                    }else{
                                        msg = "VT02-"+dcf1.format(Integer.parseInt(mode_s.getString(id_+"_"+mode+"_timer_number","")))+"-"+stringBuilder + "-"+ dcf2.format(Integer.parseInt(run_flow))+","+group_name+ "!" + "0";
                                    }
                                }
                            }

                            if(valve_empty_flag == 1){
                                alert("Delete "+group_name,"delete "+group_name +" in the unit",msg);
                            }else{
                                alert("Add "+group_name,"add "+group_name +" to the unit",msg);
                            }
                        }
                    }else if(mode == 3){
                        // Mode 3 uses the same list parsing and padding as mode 1 and adds an on
                        // time, an off time and the day digits.
                        String mode_valve = mode_s.getString(id_+"_mode_"+mode,"");
                        String group_name = mode_s.getString(id_+"_"+mode+"_name","");
                        String valves[] = mode_valve.split(",");

                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 1; i < valves.length; i++) {
                            if (i == valves.length - 1) {
                                stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                            } else {
                                if (valves[i].trim().equals("")) {
                                    stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                                } else {
                                    stringBuilder.append(dcf1.format(Integer.parseInt(valves[i])));
                                    stringBuilder.append(",");
                                }
                            }
                        }

                        if (valves.length < 11) {
                            for (int i = valves.length; i < 11; i++) {
                                if (i == 1) {
                                    valve_empty_flag = 1;
                                    stringBuilder.append(dcf1.format(0));
                                    stringBuilder.append(",");
                                } else {
                                    if (i == valves.length) {
                                        stringBuilder.append(",");
                                        stringBuilder.append(dcf1.format(0));
                                        stringBuilder.append(i == 10 ? "" : ",");
                                    } else if (i == 10) {
                                        stringBuilder.append(dcf1.format(0));
                                    } else {
                                        stringBuilder.append(dcf1.format(0));
                                        stringBuilder.append(",");
                                    }
                                }
                            }
                        }

                        // An empty group is sent as a delete with both times at 00:00. The day
                        // check below still needs at least one day selected.
                        if(valve_empty_flag == 1){
                            edit_on_time.setText("00:00");
                            edit_run_timer.setText("00:00");
                        }

                        // At least one day must be selected before the on and off times are
                        // checked; each field counts only while it holds its own digit.
                        if((sun_click == 7 || mon_click == 1 || tue_click == 2 ||
                                wed_click == 3 || thur_click == 4 ||
                                fri_click == 5 || sat_click == 6)){
                            if(edit_on_time.getText().toString().equals("")){
                                show_toast("Please set the on time");
                            }else {
                                if(edit_run_timer.getText().toString().equals("")){
                                    show_toast("Please set the off time");
                                }else {
                                    // Both times come from the picker as HH:mm, so each split
                                    // yields two parts, which are sent separated by a space.
                                    String on_time = edit_on_time.getText().toString();
                                    String[] on_hour_minute = on_time.split(":");

                                    String off_time = edit_run_timer.getText().toString();
                                    String[] off_hour_minute = off_time.split(":");
                                    try {
                                        if(valve_empty_flag == 1){
                                            // A delete sends 00 00 for both times and seven zero
                                            // day digits. Otherwise the days come from the click
                                            // fields, Monday to Sunday. For example, every day
                                            // with on 07:00 and off 07:30 gives -07 00-07
                                            // 30-1234567 after the valve slots.
                                            msg = "VT03-"+dcf1.format(Integer.parseInt(valves[0]))+"-"+stringBuilder +"-00 00-00 00-0000000"+",delete!"+'0';
                                        }else{
                                            if(group_name.contains("Backwash")){
                                                msg = "VT03-"+dcf1.format(Integer.parseInt(valves[0]))+"-"+stringBuilder +"-"+on_hour_minute[0] + " " + on_hour_minute[1]+"-"+
                                                        off_hour_minute[0] + " " + off_hour_minute[1]+"-"+mon_click+tue_click+wed_click+thur_click+
                                                        fri_click+sat_click+sun_click
                                                        +","+group_name+ "!" + "1";
                                            }else{
                                                msg = "VT03-"+dcf1.format(Integer.parseInt(valves[0]))+"-"+stringBuilder +"-"+on_hour_minute[0] + " " + on_hour_minute[1]+"-"+
                                                        off_hour_minute[0] + " " + off_hour_minute[1]+"-"+mon_click+tue_click+wed_click+thur_click+
                                                        fri_click+sat_click+sun_click
                                                        +","+group_name+ "!" + "0";
                                            }
                                        }
                                    }catch (Exception e){
                                        if(valve_empty_flag == 1){
                                            msg = "VT03-"+dcf1.format(Integer.parseInt(mode_s.getString(id_+"_"+mode+"_timer_number","")))+"-"+stringBuilder +"-00 00-00 00-0000000"+",delete!"+'0';
                                        }else{
                                            if(group_name.contains("Backwash")){
                                                msg = "VT03-"+dcf1.format(Integer.parseInt(mode_s.getString(id_+"_"+mode+"_timer_number","")))+"-"+stringBuilder +"-"+on_hour_minute[0] + " " + on_hour_minute[1]+"-"+
                                                        off_hour_minute[0] + " " + off_hour_minute[1]+"-"+mon_click+tue_click+wed_click+thur_click+
                                                        fri_click+sat_click+sun_click
                                                        +","+group_name+ "!" + "1";
                                            }else{
                                                msg = "VT03-"+dcf1.format(Integer.parseInt(mode_s.getString(id_+"_"+mode+"_timer_number","")))+"-"+stringBuilder +"-"+on_hour_minute[0] + " " + on_hour_minute[1]+"-"+
                                                        off_hour_minute[0] + " " + off_hour_minute[1]+"-"+mon_click+tue_click+wed_click+thur_click+
                                                        fri_click+sat_click+sun_click
                                                        +","+group_name+ "!" + "0";
                                            }
                                        }
                                    }

                                    // The alert title again starts with Delete or Add, which alert
                                    // reads to move the counter.
                                    if(valve_empty_flag == 1){
                                        alert("Delete "+group_name,"delete "+group_name +" in the unit",msg);
                                    }else{
                                        alert("Add "+group_name,"add "+group_name +" to the unit",msg);
                                    }
                                }
                            }
                        }else {
                            show_toast("Please select any days");
                        }
                    }
                }
            }
        });

        // Cancel drops the unsent group before closing. In the backwash way it removes the list,
        // filter and default name from the Valve file; otherwise it removes this mode's list and
        // name from the Mode file.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(way.contains("back_wash")){
                    SharedPreferences.Editor editor_mode = valve_s.edit();
                    editor_mode.remove(id_+"backwash_filter");
                    editor_mode.remove(id_+"back_wash");
                    editor_mode.remove(id_+"_def_back_name");
                    editor_mode.apply();
                    // clear() after apply() only marks this editor's pending edits, and the editor
                    // is not applied again, so the stored values stay as written.
                    editor_mode.clear();
                    finish();
                }else{
                    SharedPreferences.Editor editor_mode = mode_s.edit();
                    editor_mode.remove(id_+"_mode_"+mode);
                    editor_mode.remove(id_+"_"+mode+"_name");
                    editor_mode.apply();
                    editor_mode.clear();
                    finish();
                }
            }
        });

        // Each day toggles between 0 and its digit and swaps its background. Turning a day on
        // lights All when the other six are already on. In the off branch the day was just set to
        // 0, so the all-days test there cannot pass, and the else always clears All.
        text_sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sun_click == 7){
                    sun_click = 0;
                    text_sunday.setBackgroundResource(R.drawable.text_s);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                    }else {
                        all_days_click = 0;
                        text_all_days.setBackgroundResource(R.drawable.text_s);
                    }
                }else {
                    sun_click = 7;
                    text_sunday.setBackgroundResource(R.drawable.text_s_1);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                        all_days_click = 8;
                        text_all_days.setBackgroundResource(R.drawable.text_s_1);
                    }
                }

            }
        });

        // Monday toggles between 0 and 1 in the same scheme as Sunday.
        text_monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mon_click == 1){
                    mon_click = 0;
                    text_monday.setBackgroundResource(R.drawable.text_s);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                    }else {
                        all_days_click = 0;
                        text_all_days.setBackgroundResource(R.drawable.text_s);
                    }
                }else {
                    mon_click = 1;
                    text_monday.setBackgroundResource(R.drawable.text_s_1);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                        all_days_click = 8;
                        text_all_days.setBackgroundResource(R.drawable.text_s_1);
                    }
                }

            }
        });

        // Tuesday toggles between 0 and 2 in the same scheme.
        text_tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tue_click == 2){
                    tue_click = 0;
                    text_tuesday.setBackgroundResource(R.drawable.text_s);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                    }else {
                        all_days_click = 0;
                        text_all_days.setBackgroundResource(R.drawable.text_s);
                    }
                }else {
                    tue_click = 2;
                    text_tuesday.setBackgroundResource(R.drawable.text_s_1);


                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                        all_days_click = 8;
                        text_all_days.setBackgroundResource(R.drawable.text_s_1);
                    }
                }

            }
        });

        // Wednesday toggles between 0 and 3 in the same scheme.
        text_wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wed_click == 3){
                    wed_click = 0;
                    text_wednesday.setBackgroundResource(R.drawable.text_s);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                    }else {
                        all_days_click = 0;
                        text_all_days.setBackgroundResource(R.drawable.text_s);
                    }
                }else {
                    wed_click = 3;
                    text_wednesday.setBackgroundResource(R.drawable.text_s_1);


                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                        all_days_click = 8;
                        text_all_days.setBackgroundResource(R.drawable.text_s_1);
                    }
                }

            }
        });

        // Thursday toggles between 0 and 4 in the same scheme.
        text_thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(thur_click == 4){
                    thur_click = 0;
                    text_thursday.setBackgroundResource(R.drawable.text_s);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                    }else {
                        all_days_click = 0;
                        text_all_days.setBackgroundResource(R.drawable.text_s);
                    }
                }else {
                    thur_click = 4;
                    text_thursday.setBackgroundResource(R.drawable.text_s_1);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                        all_days_click = 8;
                        text_all_days.setBackgroundResource(R.drawable.text_s_1);
                    }
                }

            }
        });

        // Friday toggles between 0 and 5 in the same scheme.
        text_friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fri_click == 5){
                    fri_click = 0;
                    text_friday.setBackgroundResource(R.drawable.text_s);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                    }else {
                        all_days_click = 0;
                        text_all_days.setBackgroundResource(R.drawable.text_s);
                    }
                }else {
                    fri_click = 5;
                    text_friday.setBackgroundResource(R.drawable.text_s_1);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                        all_days_click = 8;
                        text_all_days.setBackgroundResource(R.drawable.text_s_1);
                    }
                }

            }
        });

        // Saturday toggles between 0 and 6 in the same scheme.
        text_saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sat_click == 6){
                    sat_click = 0;
                    text_saturday.setBackgroundResource(R.drawable.text_s);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                    }else {
                        all_days_click = 0;
                        text_all_days.setBackgroundResource(R.drawable.text_s);
                    }
                }else {
                    sat_click = 6;
                    text_saturday.setBackgroundResource(R.drawable.text_s_1);

                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                        all_days_click = 8;
                        text_all_days.setBackgroundResource(R.drawable.text_s_1);
                    }
                }

            }
        });

        // When All is on, it clears all eight fields to 0. Otherwise it sets every day to its
        // digit and All to 8. All day buttons are redrawn to match either way.
        text_all_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(all_days_click == 8){
                    sat_click = 0;
                    fri_click = 0;
                    thur_click = 0;
                    wed_click = 0;
                    tue_click = 0;
                    mon_click = 0;
                    sun_click = 0;

                    all_days_click = 0;
                    text_all_days.setBackgroundResource(R.drawable.text_s);
                    text_sunday.setBackgroundResource(R.drawable.text_s);
                    text_monday.setBackgroundResource(R.drawable.text_s);
                    text_tuesday.setBackgroundResource(R.drawable.text_s);
                    text_wednesday.setBackgroundResource(R.drawable.text_s);
                    text_thursday.setBackgroundResource(R.drawable.text_s);
                    text_friday.setBackgroundResource(R.drawable.text_s);
                    text_saturday.setBackgroundResource(R.drawable.text_s);
                }else {
                    sat_click = 6;
                    fri_click = 5;
                    thur_click = 4;
                    wed_click = 3;
                    tue_click = 2;
                    mon_click = 1;
                    sun_click = 7;

                    all_days_click = 8;
                    text_all_days.setBackgroundResource(R.drawable.text_s_1);
                    text_sunday.setBackgroundResource(R.drawable.text_s_1);
                    text_monday.setBackgroundResource(R.drawable.text_s_1);
                    text_tuesday.setBackgroundResource(R.drawable.text_s_1);
                    text_wednesday.setBackgroundResource(R.drawable.text_s_1);
                    text_thursday.setBackgroundResource(R.drawable.text_s_1);
                    text_friday.setBackgroundResource(R.drawable.text_s_1);
                    text_saturday.setBackgroundResource(R.drawable.text_s_1);
                }

            }
        });

        // The on-time picker always opens at the current time plus one minute.
        edit_on_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_dialog(edit_on_time,1);
            }
        });


    }

    private void show_toast(String text){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void list_valves(){
        // In the backwash way the list is read from id_ + back_wash in the Valve file and split on
        // dashes, so 4-9 gives the entries 4@1@1 and 9@1@1. An empty list still yields one blank
        // entry, but the grid is hidden in that case.
        if(way.equals("back_wash")){
            btn_save.setText("SEND");
            setTitle(valve_s.getString(id_+"_back_name",""));
            String valve_list = valve_s.getString(id_+"back_wash","");
            List<String> field_node_valve_ = new ArrayList<>();
            if (valve_list.equals("")) {
                text_no_valve.setVisibility(View.VISIBLE);
                list_valve.setVisibility(View.GONE);
                lin_btn.setVisibility(View.GONE);
                lin_text.setVisibility(View.GONE);
                lin_days.setVisibility(View.GONE);
                lin_on_time.setVisibility(View.GONE);
            } else {
                text_no_valve.setVisibility(View.GONE);
                list_valve.setVisibility(View.VISIBLE);
                lin_text.setVisibility(View.VISIBLE);
                lin_btn.setVisibility(View.VISIBLE);
                lin_days.setVisibility(View.GONE);
                lin_on_time.setVisibility(View.GONE);
                edit_run_flow.setVisibility(View.GONE);
            }
            String valves[] = valve_list.split("-");
            for (int i = 0; i < valves.length; i++) {
                field_node_valve_.add(valves[i]+"@"+"1"+"@"+"1");
                selected.add("0");
            }

            if(adapter != null){
                adapter.reFill(field_node_valve_,selected,id_);
                adapter.notifyDataSetChanged();
            }else {
                adapter = new valve_timer_list_adapter(this,field_node_valve_,selected,id_);
                list_valve.setAdapter(adapter);
            }
        }else {
            // In the mode ways the list is comma-separated with the timer number first, so the
            // loop from index 1 adds only the valves.
            String name = mode_s.getString(id_+"_"+mode+"_name","");
            String valve = mode_s.getString(id_+"_mode_"+mode,"");
            List<String> field_node_valve_ = new ArrayList<>();
            if (valve.equals("")) {
                text_no_valve.setVisibility(View.VISIBLE);
                list_valve.setVisibility(View.GONE);
                lin_btn.setVisibility(View.GONE);
                lin_text.setVisibility(View.GONE);
                lin_days.setVisibility(View.GONE);
                lin_on_time.setVisibility(View.GONE);
            } else {
                text_no_valve.setVisibility(View.GONE);
                list_valve.setVisibility(View.VISIBLE);
                lin_text.setVisibility(View.VISIBLE);
                lin_btn.setVisibility(View.VISIBLE);
                if(mode == 1){
                    lin_days.setVisibility(View.GONE);
                    lin_on_time.setVisibility(View.GONE);
                }else if(mode == 2){
                    lin_days.setVisibility(View.GONE);
                    lin_on_time.setVisibility(View.GONE);
                }else if(mode == 3){
                    lin_days.setVisibility(View.VISIBLE);
                    lin_on_time.setVisibility(View.VISIBLE);
                }
                String valves[] = valve.split(",");
                for (int i = 1; i < valves.length; i++) {
                    if(name.contains("Backwash")){
                        field_node_valve_.add(valves[i]+"@"+"1"+"@"+"1");
                    }else {
                        field_node_valve_.add(valves[i]+"@"+"1"+"@"+"2");
                    }
                    selected.add("0");
                }

                if(adapter != null){
                    adapter.reFill(field_node_valve_,selected,id_);
                    adapter.notifyDataSetChanged();
                }else {
                    adapter = new valve_timer_list_adapter(this,field_node_valve_,selected,id_);
                    list_valve.setAdapter(adapter);
                }
            }

            // A dash means a value was stored after the list. The part after the first dash fills
            // this mode's input, and only the list part is written back. The next call, such as
            // the one from onResume, then finds no dash and leaves the inputs as the user has
            // since set them.
            if(valve.contains("-")){
                if(mode == 1){
                    String[] parts = valve.split("-");
                    try{
                        // If the value part has a comma, the text after it is shown, so 1,00:30
                        // shows 00:30. A part with no comma has no index 1, so the whole part is
                        // shown instead.
                        String[] time_parts = parts[1].split(",");
                        edit_run_timer.setText(time_parts[1]);
                    }catch (Exception e){
                        edit_run_timer.setText(parts[1]);
                    }
                    SharedPreferences.Editor editor_mode = mode_s.edit();
                    editor_mode.putString(id_+"_mode_"+mode,parts[0]);
                    editor_mode.apply();
                    editor_mode.clear();

                }else if(mode == 2){
                    String[] parts = valve.split("-");
                    try{
                        // A plain integer is shown without leading zeros, so 000250 shows 250.
                        // Otherwise the text after a comma, or the whole part, is shown, and the
                        // parse error is logged.
                        edit_run_flow.setText(String.valueOf(Integer.parseInt(parts[1].trim())));
                    }catch (Exception e){
                        try{
                            String[] flow_parts = parts[1].split(",");
                            edit_run_flow.setText(flow_parts[1]);
                        }catch (Exception e1){
                            edit_run_flow.setText(parts[1]);
                        }
                        Log.e(TAG,"integer error "+e.toString());
                    }

                    SharedPreferences.Editor editor_mode = mode_s.edit();
                    editor_mode.putString(id_+"_mode_"+mode,parts[0]);
                    editor_mode.apply();
                    editor_mode.clear();

                }else if(mode == 3){
                    String[] parts = valve.split("-");

                    // The value part holds the on time, the off time and seven day digits
                    // separated by !. For example, 07:00!07:30!1000500 selects Monday and Friday.
                    // Fewer than three pieces make the index reads throw.
                    String[] on_off_days = parts[1].trim().split("!");
                    edit_on_time.setText(on_off_days[0]);
                    edit_run_timer.setText(on_off_days[1]);
                    String day_ = on_off_days[2];
                    // Positions 0 to 6 map to Monday through Sunday, and any digit other than 0
                    // turns that day on. Days that are already on are never turned off here, and
                    // day_ needs at least seven characters or substring throws.
                    if(!day_.substring(0,1).contains("0")){
                        mon_click = 1;
                        text_monday.setBackgroundResource(R.drawable.text_s_1);
                    }

                    if(!day_.substring(1,2).contains("0")){
                        tue_click = 2;
                        text_tuesday.setBackgroundResource(R.drawable.text_s_1);
                    }

                    if(!day_.substring(2,3).contains("0")){
                        wed_click = 3;
                        text_wednesday.setBackgroundResource(R.drawable.text_s_1);
                    }

                    if(!day_.substring(3,4).contains("0")){
                        thur_click = 4;
                        text_thursday.setBackgroundResource(R.drawable.text_s_1);
                    }

                    if(!day_.substring(4,5).contains("0")){
                        fri_click = 5;
                        text_friday.setBackgroundResource(R.drawable.text_s_1);
                    }

                    if(!day_.substring(5,6).contains("0")){
                        sat_click = 6;
                        text_saturday.setBackgroundResource(R.drawable.text_s_1);
                    }

                    if(!day_.substring(6,7).contains("0")){
                        sun_click = 7;
                        text_sunday.setBackgroundResource(R.drawable.text_s_1);
                    }

                    // All is lit only when every day came out selected.
                    if(sun_click == 7 && mon_click == 1 && tue_click == 2 &&
                            wed_click == 3 && thur_click == 4 &&
                            fri_click == 5 && sat_click == 6){
                        all_days_click = 8;
                        text_all_days.setBackgroundResource(R.drawable.text_s_1);
                    }

                    // Only the list part is stored back, so the times and days now live only in
                    // the views until the next save.
                    SharedPreferences.Editor editor_mode = mode_s.edit();
                    editor_mode.putString(id_+"_mode_"+mode,parts[0]);

                    editor_mode.apply();
                    editor_mode.clear();


                }
            }

        }
    }

    /**
     * Hides the check-all, back, ok and delete items of the shared menu; the remaining items keep
     * the visibility the menu file gives them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.node_menu, menu);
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
        // Adding valves first starts a request for the irrigation valve category of this unit and
        // then opens list_all_valve. The request uses HTTPS from Lollipop on and plain HTTP before
        // it.
        if(id == R.id.action_add_node){
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    group_list_url = "https://server.example/http.php?action=valve_category" +
                            "&valve_type=" + URLEncoder.encode("irrigation", "UTF-8") +
                            "&unit_id=" + URLEncoder.encode(id_, "UTF-8")+"&device_type=DCON";
                    new group_list.GetContacts(group_list_url).execute();
                }else {

                    group_list_url = "http://server.example/http.php?action=valve_category" +
                            "&valve_type=" + URLEncoder.encode("irrigation", "UTF-8") +
                            "&unit_id=" + URLEncoder.encode(id_, "UTF-8")+"&device_type=DCON";

                    new group_list.GetContacts(group_list_url).execute();
                }
            }catch (Exception e){Log.e(TAG,"URL error "+e.toString());}

            // In the backwash way the group name is set to Backwash before the picker opens, so
            // list_valves later tags its entries @1@1.
            if(way.equals("back_wash")){
                SharedPreferences.Editor editor_mode = mode_s.edit();
                editor_mode.putString(id_ + "_" + mode + "_name", "Backwash");
                editor_mode.apply();
                editor_mode.clear();
            }

            String valve = mode_s.getString(id_+"_mode_"+mode,"");

            Intent intent = new Intent(group_list.this,list_all_valve.class);
            intent.putExtra("Field", field_name);
            intent.putExtra("ID", id_);
            intent.putExtra("mode",mode);
            // The picker receives way unchanged when nothing is stored yet for this group, and
            // edit otherwise. When way is edit, alert keeps the counter unchanged.
            if(way.equals("back_wash")){
                if(valve_s.getString(id_+"back_wash","").equals("")){
                    intent.putExtra("way", way);
                }else {
                    intent.putExtra("way", "edit");
                }
            }else {
                if(valve.equals("")){
                    intent.putExtra("way", way);
                }else {
                    intent.putExtra("way", "edit");
                }
            }
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the grid each time the activity comes back to the front, for example after
     * list_all_valve returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        list_valves();
    }

    // sends the request to the server in the background
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        /**
         * The URL that doInBackground requests; it is set once in the constructor.
         */
        String url_post;

        public GetContacts(String urls) {
            url_post = urls;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs the request off the main thread through HTTPHandler and passes this activity along.
         * The return value of makeServiceCall is ignored.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPHandler sh = new HTTPHandler(group_list.this);
            sh.makeServiceCall(url_post,group_list.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Opens a 24-hour time picker that writes HH:mm into textView, so 7 and 5 become 07:05. The
     * mode parameter shadows the activity field: 1 starts the picker at the current time plus one
     * minute, and any other value starts it at 00:01. Cancel only dismisses, leaving the field's
     * old text, and setCancelable(false) blocks dismissal by back or by touching outside.
     */
    private void time_dialog(final TextView textView, int mode){
        final Calendar newCalendar;
        int hour = 0,minute = 1;
        newCalendar = Calendar.getInstance();
        if (mode == 1) {
            hour = newCalendar.get(Calendar.HOUR_OF_DAY);
            minute = newCalendar.get(Calendar.MINUTE)+1;
        }

        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // dcf pads both parts to two digits, which the save button relies on when it
                // splits on the colon.
                time_hour = dcf.format(hourOfDay);
                time_minute = dcf.format(minuteOfHour);
                timer = time_hour + ":" + time_minute;
                textView.setText(timer);

            }
        }, hour, minute, true);
        timePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                timePickerDialog.dismiss();
            }
        });
        timePickerDialog.setCancelable(false);
        timePickerDialog.show();
    }
    /**
     * Asks for confirmation and sends msg on Yes. title decides the path. In any way other than
     * edit, a title containing Add raises the group counter and any other title lowers it. A title
     * containing lowercase backwash adds the user code to the command and also saves the filter
     * list.
     */
    private void alert(final String title,String msg_alert, final String msg){
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage("Do you want to "+msg_alert+"?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // For example, with old_len 4 an add stores new_len 5, a delete stores 3, and the
                // edit way stores 4. old_len must hold an integer, or parseInt throws before
                // anything is sent.
                int count_ = Integer.parseInt(login.getString(id_+"_"+mode+"_old_len","0"));
                if(way.equals("edit")){
                    SharedPreferences.Editor editor_len = login.edit();
                    editor_len.putString(id_+"_"+mode+"_new_len",""+count_);
                    editor_len.apply();
                    editor_len.clear();
                }else {
                    if(title.contains("Add")){
                        SharedPreferences.Editor editor_len = login.edit();
                        editor_len.putString(id_+"_"+mode+"_new_len",""+(++count_));
                        editor_len.apply();
                        editor_len.clear();
                    }else {
                        SharedPreferences.Editor editor_len = login.edit();
                        editor_len.putString(id_+"_"+mode+"_new_len",""+(--count_));
                        editor_len.apply();
                        editor_len.clear();
                    }
                }



                // random_no is a five-digit number from 10000 to 99999, because nextInt(90000)
                // returns 0 to 89999.
                Random random = new Random();
                int num = random.nextInt(90000);
                try {
                    int rand = 10000+num;
                    if(title.contains("backwash")){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            // For backwash the command is msg, then @, then the upper-cased user
                            // code; a1 is used when none is stored and becomes A1. The user code
                            // is encoded once on its own and again as part of the whole command.
                            group_list_url = "https://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                    "&cmd=" + URLEncoder.encode(msg+"@"+URLEncoder.encode(
                                    login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")) +
                                    "&date=" + URLEncoder.encode(time(), "UTF-8") +
                                    "&device=" + URLEncoder.encode("android", "UTF-8") + "&user=" +
                                    URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                    "&random_no=" + URLEncoder.encode("" + rand, "UTF-8");

                            new group_list.GetContacts(group_list_url).execute();

                        } else {

                            group_list_url = "http://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                    "&cmd=" + URLEncoder.encode(msg+"@"+URLEncoder.encode(
                                    login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")) +
                                    "&date=" + URLEncoder.encode(time(), "UTF-8") +
                                    "&device=" + URLEncoder.encode("android", "UTF-8") + "&user=" +
                                    URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                    "&random_no=" + URLEncoder.encode("" + rand, "UTF-8");
                            new group_list.GetContacts(group_list_url).execute();
                        }

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                // The filter data is the backwash list, then f followed by the
                                // default name read as an integer (1 when unset), then the
                                // backwash name. For example, 4-9 with default 2 and name X gives
                                // 4-9,f2,X. A failure here is only logged, so the rest of Yes
                                // still runs.
                                group_list_url = "https://server.example/http.php?action=dcon_filter_save&unit_id=" +
                                        URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON&data=" +
                                        URLEncoder.encode(valve_s.getString(id_+"back_wash","") + ","+"f"+
                                                Integer.parseInt(valve_s.getString(id_+"_def_back_name","1"))+","+
                                                valve_s.getString(id_+"_back_name",""), "UTF-8");

                                new group_list.GetContacts(group_list_url).execute();


                            } else {
                                group_list_url = "http://server.example/http.php?action=dcon_filter_save&unit_id=" +
                                        URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON&data=" +
                                        URLEncoder.encode(valve_s.getString(id_+"back_wash","") + ","+"f"+
                                                Integer.parseInt(valve_s.getString(id_+"_def_back_name","1"))+","+
                                                valve_s.getString(id_+"_back_name",""), "UTF-8");
                                new group_list.GetContacts(group_list_url).execute();
                            }
                        }catch (Exception e){Log.e(TAG,"URL error "+e.toString());}

                    }else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            // For groups other than backwash, msg is sent as built, together with
                            // the request time, the upper-cased user code, the stored phone number
                            // and the random number.
                            group_list_url = "https://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                    "&cmd=" + URLEncoder.encode(msg, "UTF-8") +
                                    "&date=" + URLEncoder.encode(time(), "UTF-8") +
                                    "&device=" + URLEncoder.encode("android", "UTF-8") + "&user=" +
                                    URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                    "&random_no=" + URLEncoder.encode("" + rand, "UTF-8");

                            new group_list.GetContacts(group_list_url).execute();

                        } else {

                            group_list_url = "http://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                    "&cmd=" + URLEncoder.encode(msg, "UTF-8") +
                                    "&date=" + URLEncoder.encode(time(), "UTF-8") +
                                    "&device=" + URLEncoder.encode("android", "UTF-8") + "&user=" +
                                    URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                    "&random_no=" + URLEncoder.encode("" + rand, "UTF-8");


                            new group_list.GetContacts(group_list_url).execute();
                        }
                    }

                    // After the requests are started, the group's list and name are removed from
                    // the Mode file and the activity finishes. An exception above skips this step;
                    // it is only logged, and the activity stays open.
                    SharedPreferences.Editor editor_mode = mode_s.edit();
                    editor_mode.remove(id_+"_mode_"+mode);
                    editor_mode.remove(id_+"_"+mode+"_name");
                    editor_mode.apply();
                    editor_mode.clear();
                    finish();


                }catch (Exception e){Log.e(TAG,"URL error "+e.toString());}

                // The backwash list is removed whether or not the requests were built, since this
                // runs after the try.
                if(way.contains("back_wash")){
                    SharedPreferences.Editor editor = valve_s.edit();
                    editor.remove(id_ + "back_wash");
                    editor.apply();
                    editor.clear();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        alertDialog.show();
    }

    /**
     * Formats the current local time as yyyy-MM-dd HH:mm:ss for the date parameter of the request.
     */
    private String time(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = formatter.format(new Date());
        return date;
    }

    /**
     * Leaving by back discards this mode's unsent list and name, as cancel does in the mode way,
     * but it leaves the backwash keys in the Valve file.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences.Editor editor_mode = mode_s.edit();
        editor_mode.remove(id_+"_mode_"+mode);
        editor_mode.remove(id_+"_"+mode+"_name");
        editor_mode.apply();
        editor_mode.clear();
    }
}
