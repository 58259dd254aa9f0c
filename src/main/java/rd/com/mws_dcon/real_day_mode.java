/*
 * Lists the mode 3 real-day timer groups of one unit and lets the user add, edit, rename and
 * delete them. Requests go out on GetContacts tasks, and this activity reads server data only
 * through intentReceiver, which clears cached keys on an empty reply and then calls list_groups.
 * All state lives in the "Mode" preferences under keys prefixed with the unit id: _mode_3_main
 * holds the list that show_list compares against the local copy in _mode_3_main_data. onResume
 * registers the receiver, requests the list and starts a 10 second polling loop, and onPause
 * undoes both. Edits and additions hand off to real_day_group_list through preference keys and
 * intent extras.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class real_day_mode extends AppCompatActivity {
    ListView list_group;
    TextView text_no_group;

    /**
     * login supplies the user state and phone number sent with device commands; mode_s holds every
     * timer-list key this screen reads and the values it passes to real_day_group_list.
     */
    SharedPreferences login, mode_s;
    /**
     * way comes from the launching intent and is reset to "null" in onPause; response is the last
     * broadcast payload and stays null until one arrives; cyclic_data is the _mode_3_main string
     * last read by list_groups; real_day_mode_url is overwritten by every request built here.
     */
    String response, msg, way = "null", id_, field_name, timer, cyclic_data, real_day_mode_url, time_minute, time_hour;
    String TAG = "real_day_mode";
    /**
     * cyclic_mode_timer is the 10 second list poll started in onResume; cd_timer polls for the
     * acknowledgement of the last confirmed command; check_timer is cancelled whenever a list is
     * drawn.
     */
    CountDownTimer cyclic_mode_timer, check_timer, cd_timer;
    /**
     * Ticks of cyclic_mode_timer do work only while timer_check is 1; timer_num is the number
     * offered to the next added timer.
     */
    int timer_check, timer_num;
    cyclic_mode_list_adapter adapter;
    /**
     * Entries of _mode_3_main_data split on "@", index 0 being the list header; show_list hands
     * the entries after it to the adapter as the old data.
     */
    String[] sep_groups_old;
    /**
     * dcf1 pads a timer number to three digits for the delete command, so 7 becomes "007".
     */
    DecimalFormat dcf, dcf1;
    /**
     * Matches the DCON_RECEIVED broadcasts handled by intentReceiver while the activity is
     * resumed.
     */
    IntentFilter intentFilter;

    Menu menu;
    MenuItem menu_back, menu_ok, menu_refresh, menu_check_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_day_mode);
        // The extras Field, ID and way must all be present; id_ is the unit id that prefixes every
        // preference key and goes into every request URL.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");
        way = getIntent().getExtras().getString("way");
        login = getSharedPreferences("Login", Context.MODE_PRIVATE);
        mode_s = getSharedPreferences("Mode", Context.MODE_PRIVATE);
        list_group = findViewById(R.id.list_real_day_group);
        text_no_group = findViewById(R.id.text_no_real_day_group);
        setTitle("Real timer mode");
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");
        dcf = new DecimalFormat("00");
        dcf1 = new DecimalFormat("000");

        // Tapping a row opens the editor for that group: the row's data text, its name and its
        // timer number are saved under the unit's _mode_3, _3_name and _3_timer_number keys, and
        // real_day_group_list is started with way "edit" and mode 3.
        list_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView view1 = view.findViewById(R.id.text_group_name);
                TextView view2 = view.findViewById(R.id.text_group_data);
                String data = view2.getText().toString();
                // The data text needs at least three dash-separated fields; the third is the timer
                // number, so for "x-y-5" sep[2] is "5".
                String[] sep = data.split("-");
                String group_name = view1.getText().toString();

                SharedPreferences.Editor editor = mode_s.edit();
                editor.putString(id_ + "_mode_3", data);
                editor.putString(id_ + "_3_name", group_name);
                editor.putString(id_ + "_3_timer_number", sep[2]);
                editor.apply();
                editor.clear();
                Intent intent = new Intent(real_day_mode.this, real_day_group_list.class);
                intent.putExtra("Field", field_name);
                intent.putExtra("ID", id_);
                intent.putExtra("mode", 3);
                intent.putExtra("way", "edit");
                startActivity(intent);
            }
        });

        // Long press opens a two-item menu: a name containing "Backwash" offers conversion to an
        // ON timer, any other name a rename, and the second item deletes. Returning true marks the
        // press as handled, so the normal item click does not also fire.
        list_group.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView view1 = view.findViewById(R.id.text_group_name);
                TextView view2 = view.findViewById(R.id.text_group_data);
                String group_name = view1.getText().toString();
                String data = view2.getText().toString();
                String[] sep = data.split("-");
                View view_li = getLayoutInflater().inflate(R.layout.dialog_select_node, null);
                ListView list_type = view_li.findViewById(R.id.list_dialog);
                List<String> type_list = new ArrayList<>();
                // The "Backwash" test matches the fixed name saved by the Back-wash choice of the
                // add menu.
                if (group_name.contains("Backwash")) {
                    type_list.add("Change Backwash to ON Timer");
                } else {
                    type_list.add("Change Group Name");
                }

                type_list.add("Delete Group");
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(real_day_mode.this, android.R.layout.simple_spinner_dropdown_item, type_list);
                list_type.setAdapter(dataAdapter);
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    builder = new AlertDialog.Builder(real_day_mode.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {

                    builder = new AlertDialog.Builder(real_day_mode.this);
                }
                builder.setView(view_li);
                builder.setTitle("Select the Type");
                builder.setCancelable(true);
                AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                alertDialog.show();
                list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        alertDialog.dismiss();
                        if (position == 0) {
                            alertDialog.dismiss();
                            // Conversion asks for a new name, then stores an empty string under
                            // _mode_3 instead of the row's data, plus the new name and the row's
                            // own timer number, and opens the editor with way "edit", so the timer
                            // keeps its number.
                            if (group_name.contains("Backwash")) {
                                final Dialog dialog = new Dialog(real_day_mode.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCancelable(false);
                                dialog.setContentView(R.layout.dialog_group_name);
                                final EditText edit_group_name = dialog.findViewById(R.id.edit_group_name);
                                Button button_save = dialog.findViewById(R.id.btn_add_group_save);
                                Button button_cancel = dialog.findViewById(R.id.btn_add_group_cancel);
                                button_save.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Empty names are refused with a toast and the dialog
                                        // stays open; setCancelable(false) leaves Save and Cancel
                                        // as the only ways to close it.
                                        if (edit_group_name.getText().toString().equals("")) {
                                            Toast.makeText(real_day_mode.this, "Please enter the name", Toast.LENGTH_SHORT).show();
                                        } else {
                                            SharedPreferences.Editor editor = mode_s.edit();
                                            editor.putString(id_ + "_mode_3", "");
                                            editor.putString(id_ + "_3_name", edit_group_name.getText().toString());
                                            editor.putString(id_ + "_3_timer_number", sep[2]);
                                            editor.apply();
                                            editor.clear();
                                            Intent intent = new Intent(real_day_mode.this, real_day_group_list.class);
                                            intent.putExtra("Field", field_name);
                                            intent.putExtra("ID", id_);
                                            intent.putExtra("mode", 3);
                                            intent.putExtra("way", "edit");
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                button_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                                dialog.show();
                            } else {
                                Toast.makeText(real_day_mode.this, "Change name", Toast.LENGTH_SHORT).show();
                                final Dialog dialog = new Dialog(real_day_mode.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCancelable(false);
                                dialog.setContentView(R.layout.dialog_group_name);
                                final EditText edit_group_name = dialog.findViewById(R.id.edit_group_name);
                                Button button_save = dialog.findViewById(R.id.btn_add_group_save);
                                Button button_cancel = dialog.findViewById(R.id.btn_add_group_cancel);
                                TextView text = dialog.findViewById(R.id.text_dialog_group_name);
                                text.setText("Change Group Name");
                                button_save.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (edit_group_name.getText().toString().equals("")) {
                                            Toast.makeText(real_day_mode.this, "Please enter the name", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Packs old name, new name and mode as "old!new!3",
                                            // for example "Pump!Garden!3"; alert splits it on "!"
                                            // into the change_group_name parameters, and the title
                                            // containing "Change" routes it there.
                                            String change = group_name + "!" + edit_group_name.getText().toString() + "!3";
                                            alert("Change Group Name ", "change this group name ", change);
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                button_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                                dialog.show();
                            }
                        } else if (position == 1) {
                            alertDialog.dismiss();
                            // The timer number must be stored before alert runs, because alert's
                            // Delete branch drops the list entry whose first field equals
                            // _3_timer_number.
                            SharedPreferences.Editor editor = mode_s.edit();
                            editor.putString(id_ + "_3_timer_number", sep[2]);
                            editor.apply();
                            editor.clear();
                            // Command is "VT03-", the three-digit timer number and a fixed
                            // settings body ending ",delete!0"; for timer 7 it begins
                            // "VT03-007-000,000".
                            msg = "VT03-" + dcf1.format(Integer.parseInt(sep[2])) + "-000,000,000,000,000,000,000,000,000,000-00" + " 00-00" + " 00-" + "0000000,delete!0";
                            // The title begins "Delete " and lacks "Change", so alert sends msg as
                            // a settings command, polls for its acknowledgement and then prunes
                            // the local list.
                            alert("Delete " + group_name, "delete this group ", msg);

                        } else {
                            // Positions beyond 1 ask for a name and open the editor with the row's
                            // data, the new name and the row's timer number.
                            final Dialog dialog = new Dialog(real_day_mode.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.dialog_group_name);
                            final EditText edit_group_name = dialog.findViewById(R.id.edit_group_name);
                            Button button_save = dialog.findViewById(R.id.btn_add_group_save);
                            Button button_cancel = dialog.findViewById(R.id.btn_add_group_cancel);
                            button_save.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (edit_group_name.getText().toString().equals("")) {
                                        Toast.makeText(real_day_mode.this, "Please enter the name", Toast.LENGTH_SHORT).show();
                                    } else {
                                        SharedPreferences.Editor editor = mode_s.edit();
                                        editor.putString(id_ + "_mode_3", data);
                                        editor.putString(id_ + "_3_name", edit_group_name.getText().toString());
                                        editor.putString(id_ + "_3_timer_number", sep[2]);
                                        editor.apply();
                                        editor.clear();
                                        Intent intent = new Intent(real_day_mode.this, real_day_group_list.class);
                                        intent.putExtra("Field", field_name);
                                        intent.putExtra("ID", id_);
                                        intent.putExtra("mode", 3);
                                        intent.putExtra("way", "edit");
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            button_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                            dialog.show();
                        }
                    }
                });
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts from senders holding HTTPHandler.DATA_PERMISSION are delivered;
        // registering here and unregistering in onPause keeps the receiver active only while the
        // screen is resumed.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        try {
            // API 21 and up reach the endpoint over https, older releases over http; every request
            // in this class makes the same split.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The unit id is URL-encoded as UTF-8; an encoding error is logged and this fetch
                // is skipped.
                real_day_mode_url = "https://server.example/http.php?action=get_timer_list&mode=3&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                new GetContacts(real_day_mode_url).execute();
            } else {
                real_day_mode_url = "http://server.example/http.php?action=get_timer_list&mode=3&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                new GetContacts(real_day_mode_url).execute();
            }
        } catch (Exception e) {
            Log.e(TAG, "URL error " + e.toString());
        }
        // 10 second countdown with 1 second ticks; onFinish fetches the list again and restarts
        // the same timer, so the list is refetched every 10 seconds until onPause cancels it.
        cyclic_mode_timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timer_check == 1) {
                    try {
                        // SyncData only shows a spinner; it is skipped once the last reply
                        // reported no_data.
                        if (!response.contains("no_data")) {
                            new SyncData().execute();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            real_day_mode_url = "https://server.example/http.php?action=get_timer_list&mode=3&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(real_day_mode_url).execute();
                        } else {
                            real_day_mode_url = "http://server.example/http.php?action=get_timer_list&mode=3&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(real_day_mode_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                }
            }

            @Override
            public void onFinish() {
                try {
                    // Before any broadcast, response is null and contains throws; the catch logs
                    // it and skips this round's fetch.
                    if (!response.contains("no_data")) {
                        // execute() runs tasks one after another on AsyncTask's serial executor,
                        // so the GetContacts started next waits behind SyncData's 3 second sleep.
                        new SyncData().execute();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        real_day_mode_url = "https://server.example/http.php?action=get_timer_list&mode=3&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                        new GetContacts(real_day_mode_url).execute();
                    } else {
                        real_day_mode_url = "http://server.example/http.php?action=get_timer_list&mode=3&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                        new GetContacts(real_day_mode_url).execute();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
                // The restart sits outside the try, so a failed round never stops the loop.
                cyclic_mode_timer.start();
            }
        }.start();
        // Draws the cached preferences at once instead of waiting for the reply to the fetch
        // above.
        list_groups();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with registerReceiver in onResume; stopping the poll here keeps requests from
        // running while the screen is hidden.
        unregisterReceiver(intentReceiver);
        cyclic_mode_timer.cancel();
        way = "null";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.node_menu, menu);
        // menu_refresh is kept because SyncData hosts its progress view there; back, ok and
        // check-all are hidden on this screen.
        this.menu = menu;
        menu_check_all = menu.findItem(R.id.action_check_all);
        menu_check_all.setVisible(false);
        menu_back = menu.findItem(R.id.action_back);
        menu_back.setVisible(false);
        menu_ok = menu.findItem(R.id.action_ok);
        menu_ok.setVisible(false);
        menu_refresh = menu.findItem(R.id.action_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_add_node:

                // Next timer number is the first comma field of the last "@" entry plus one:
                // "get_timer_list-U1-3@2,a@5,b" gives 6. With no entry the parse fails on an empty
                // string or on the header, and numbering starts at 1. Only the last entry is read,
                // so the number follows list order, not the largest value.
                String group = mode_s.getString(id_ + "_mode_3_main_data", "");
                String[] sep_group = group.split("@");
                String sep_id = sep_group[sep_group.length - 1];
                String[] sep_id_ = sep_id.split(",");
                try {
                    timer_num = Integer.parseInt(sep_id_[0]) + 1;
                } catch (Exception e) {
                    timer_num = 1;
                }

                View view = getLayoutInflater().inflate(R.layout.dialog_select_node, null);
                ListView list_type = view.findViewById(R.id.list_dialog);
                // Choice order matters: 0 asks for an ON timer name, 1 saves the fixed name
                // "Backwash" without a dialog.
                final String[] select_node = new String[]{"ON Timer", "Back-wash Timer"};
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, select_node);
                list_type.setAdapter(dataAdapter);
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {

                    builder = new AlertDialog.Builder(this);
                }
                builder.setView(view);
                builder.setTitle("Select the type of timer");
                builder.setCancelable(true);
                AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                alertDialog.show();
                list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            final Dialog dialog = new Dialog(real_day_mode.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.dialog_group_name);
                            final EditText edit_group_name = dialog.findViewById(R.id.edit_group_name);
                            Button button_save = dialog.findViewById(R.id.btn_add_group_save);
                            Button button_cancel = dialog.findViewById(R.id.btn_add_group_cancel);
                            button_save.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (edit_group_name.getText().toString().equals("")) {
                                        Toast.makeText(real_day_mode.this, "Please enter the name", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Name and number reach the editor only through
                                        // preferences; the intent just marks the call as an "add"
                                        // for mode 3.
                                        SharedPreferences.Editor editor = mode_s.edit();
                                        editor.putString(id_ + "_3_name", edit_group_name.getText().toString());
                                        editor.putString(id_ + "_3_timer_number", timer_num + "");
                                        editor.apply();
                                        editor.clear();
                                        Intent intent = new Intent(real_day_mode.this, real_day_group_list.class);
                                        intent.putExtra("Field", field_name);
                                        intent.putExtra("ID", id_);
                                        intent.putExtra("mode", 3);
                                        intent.putExtra("way", "add");
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            button_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                            dialog.show();
                        } else if (position == 1) {
                            SharedPreferences.Editor editor = mode_s.edit();
                            editor.putString(id_ + "_3_name", "Backwash");
                            editor.putString(id_ + "_3_timer_number", timer_num + "");
                            editor.apply();
                            editor.clear();
                            Intent intent = new Intent(real_day_mode.this, real_day_group_list.class);
                            intent.putExtra("Field", field_name);
                            intent.putExtra("ID", id_);
                            intent.putExtra("mode", 3);
                            intent.putExtra("way", "add");
                            startActivity(intent);
                        }
                        // Closes the selection for either choice; the ON timer name dialog stays
                        // up on its own.
                        alertDialog.dismiss();
                    }
                });
                break;

            case R.id.action_delete_node:
                // cyclic_data is the _mode_3_main string last read by list_groups; when empty only
                // a warning is shown, otherwise "VTA03-" goes through alert, whose "Delete All
                // Timer" title also clears the local keys.
                if (cyclic_data.equals("")) {
                    AlertDialog.Builder builder1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        builder1 = new AlertDialog.Builder(real_day_mode.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {

                        builder1 = new AlertDialog.Builder(real_day_mode.this);
                    }

                    builder1.setTitle("Warning");
                    builder1.setMessage("There is no timer to delete");
                    builder1.setCancelable(false);
                    builder1.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alertDialog1 = builder1.create();
                    alertDialog1.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    alertDialog1.show();
                } else {
                    msg = "VTA03-";
                    alert("Delete All Timer", "delete all timers in the unit", msg);
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirms an action and, on Yes, sends it. A title containing "Change" sends
     * change_group_name built from message "old!new!mode"; any other title sends message as a
     * device command and polls cmd_ack; "Delete All Timer" and "Delete" titles then update the
     * local preferences. No closes without any request.
     */
    private void alert(final String title, String detail, final String message) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder = new AlertDialog.Builder(real_day_mode.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {

            builder = new AlertDialog.Builder(real_day_mode.this);
        }
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage("Do you want to " + detail + "?");
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (title.contains("Change")) {
                            // sep[0], sep[1] and sep[2] are old name, new name and mode, each
                            // URL-encoded except the mode.
                            String[] sep = message.split("!");
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    real_day_mode_url = "https://server.example/http.php?action=change_group_name&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&old_name=" + URLEncoder.encode(sep[0], "UTF-8") + "&new_name=" + URLEncoder.encode(sep[1], "UTF-8") + "&device_type=DCON" + "&mode=" + sep[2];
                                    new GetContacts(real_day_mode_url).execute();
                                } else {
                                    real_day_mode_url = "http://server.example/http.php?action=change_group_name&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&old_name=" + URLEncoder.encode(sep[0], "UTF-8") + "&new_name=" + URLEncoder.encode(sep[1], "UTF-8") + "&device_type=DCON" + "&mode=" + sep[2];
                                    new GetContacts(real_day_mode_url).execute();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "URL error " + e.toString());
                            }
                        } else {
                            // rx lies in 10000..99999 since nextInt(90000) yields 0..89999; the
                            // same value goes with the command and with every cmd_ack poll for it.
                            final int rx = new Random().nextInt(90000) + 10000;
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // Sends the encoded command with the local timestamp from
                                    // time(), the unit's user state from Login (default "a1", sent
                                    // uppercased as "A1"), the login_number (default empty) and
                                    // rx.
                                    real_day_mode_url = ("https://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&date=" + URLEncoder.encode(time(), "UTF-8") + "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode("" + rx, "UTF-8"));
                                    new GetContacts(real_day_mode_url).execute();
                                } else {
                                    real_day_mode_url = ("http://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&date=" + URLEncoder.encode(time(), "UTF-8") + "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode("" + rx, "UTF-8"));
                                    new GetContacts(real_day_mode_url).execute();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "URL error " + e.toString());
                            }
                            // Acknowledgement poll: a 60 second countdown ticking every 10
                            // seconds, each tick and onFinish sending cmd_ack with the same
                            // command and rx, so the server is asked roughly every 10 seconds for
                            // a minute.
                            cd_timer = new CountDownTimer(60000, 10000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            real_day_mode_url = ("https://server.example/http.php?action=cmd_ack&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&device_type=DCON" + "&random_no=" + URLEncoder.encode("" + rx, "UTF-8"));
                                            new GetContacts(real_day_mode_url).execute();
                                        } else {
                                            real_day_mode_url = ("http://server.example/http.php?action=cmd_ack&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&device_type=DCON" + "&random_no=" + URLEncoder.encode("" + rx, "UTF-8"));
                                            new GetContacts(real_day_mode_url).execute();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "URL error " + e.toString());
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            real_day_mode_url = ("https://server.example/http.php?action=cmd_ack&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&device_type=DCON" + "&random_no=" + URLEncoder.encode("" + rx, "UTF-8"));
                                            new GetContacts(real_day_mode_url).execute();
                                        } else {
                                            real_day_mode_url = ("http://server.example/http.php?action=cmd_ack&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&device_type=DCON" + "&random_no=" + URLEncoder.encode("" + rx, "UTF-8"));
                                            new GetContacts(real_day_mode_url).execute();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "URL error " + e.toString());
                                    }
                                }
                            }.start();
                        }
                        // Runs right after the request in the non-"Change" path; rename titles
                        // match neither branch and leave preferences unchanged.
                        if (title.contains("Delete All Timer")) {
                            SharedPreferences.Editor editor = mode_s.edit();
                            // Setting _3_del and dropping the list keys makes list_groups show the
                            // empty-list message; intentReceiver removes the flag when a no_data
                            // reply for this unit arrives.
                            editor.putString(id_ + "_3_del", "yes");
                            editor.remove(id_ + "_mode_3_main");
                            editor.remove(id_ + "_mode_3_main_data");
                            editor.remove(id_ + "_3_off_timer");
                            editor.remove(id_ + "_mode_3_edit");
                            editor.apply();
                            editor.clear();
                            list_groups();
                        } else if (title.contains("Delete")) {
                            // Rebuild the stored list without the deleted timer
                            SharedPreferences.Editor editor = mode_s.edit();
                            // Entry 0 is replaced by a fresh header "get_timer_list-<id>-3@"; each
                            // later entry is kept unless its trimmed first field equals
                            // _3_timer_number.
                            StringBuilder sb = new StringBuilder();
                            String main_data = mode_s.getString(id_ + "_mode_3_main_data", "");
                            String[] sep_ = main_data.split("@");
                            for (int i = 0; i < sep_.length; i++) {
                                if (i == 0) {
                                    sb.append("get_timer_list-");
                                    sb.append(id_);
                                    sb.append("-3@");
                                } else {
                                    // For "H@1,a@2,b@3,c", deleting 3 gives "...@1,a@2,b", and
                                    // deleting 1 gives "...@2,b@3,c" because the last entry adds
                                    // its "@" only when the builder lacks one.
                                    if (i == sep_.length - 1) {
                                        String[] sep__ = sep_[i].split(",");
                                        if (sep__[0].trim().equals(mode_s.getString(id_ + "_3_timer_number", ""))) {
                                            Log.e(TAG, "contains same name and number");
                                        } else {
                                            if (!sb.toString().endsWith("@")) {
                                                sb.append("@");
                                            }
                                            sb.append(sep_[i]);
                                        }

                                    } else {
                                        String[] sep__ = sep_[i].split(",");
                                        if (sep__[0].trim().equals(mode_s.getString(id_ + "_3_timer_number", ""))) {
                                            Log.e(TAG, "contains same name and number");
                                        } else {
                                            // The second-last entry is appended without "@"; when
                                            // it is the one dropped, the "@" left after the
                                            // earlier entry is reused, so deleting 2 above gives
                                            // "...@1,a@3,c".
                                            if (i == sep_.length - 2) {
                                                sb.append(sep_[i]);
                                            } else {
                                                sb.append(sep_[i]);
                                                sb.append("@");
                                            }
                                        }
                                    }
                                }
                            }
                            // An empty or header-only list leaves just the header
                            // "get_timer_list-<id>-3@".
                            editor.putString(id_ + "_mode_3_main_data", sb + "");
                            editor.apply();
                            editor.clear();
                        }
                    }
                });

        final AlertDialog alertDialog1 = builder.create();
        alertDialog1.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        alertDialog1.show();
    }

    /**
     * Local device time in the default time zone as "yyyy-MM-dd HH:mm:ss", sent as the date of a
     * settings command.
     */
    private String time() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Runs one HTTP call off the main thread and returns nothing; the pre and post hooks only call
     * super. A new instance is built per request because an AsyncTask instance can be executed
     * only once.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url_;

        GetContacts(String url_) {
            this.url_ = url_;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The call's result is ignored here; this activity takes in server data only through
            // intentReceiver.
            new HTTPHandler(real_day_mode.this).makeServiceCall(url_, real_day_mode.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Picks what to draw: with the local copy empty and the delete flag set it shows the
     * empty-list message; with the flag clear it seeds the local copy from _mode_3_main and draws;
     * with a local copy it draws straight away.
     */
    private void list_groups() {
        cyclic_data = mode_s.getString(id_ + "_mode_3_main", "");
        if (mode_s.getString(id_ + "_mode_3_main_data", "").equals("")) {
            if (!mode_s.getString(id_ + "_3_del", "").equals("")) {
                text_no_group.setText("No group created in this real day" + "\n" + "Please click '+' icon to add the groups");
                text_no_group.setVisibility(View.VISIBLE);
                list_group.setVisibility(View.GONE);
            } else {
                // When both _mode_3_main_data and _mode_3_main are empty and no flag is set, the
                // view is left as it was.
                if (!cyclic_data.equals("")) {
                    SharedPreferences.Editor editor = mode_s.edit();
                    editor.putString(id_ + "_mode_3_main_data", cyclic_data);
                    editor.apply();
                    editor.clear();
                    show_list();
                }
            }

        } else {
            show_list();
        }
    }

    /**
     * Reconciles the _mode_3_main list against the local _mode_3_main_data copy, then feeds both,
     * headers removed, to the adapter.
     */
    private void show_list() {
        String[] sep_groups = cyclic_data.split("@");
        sep_groups_old = mode_s.getString(id_ + "_mode_3_main_data", "").split("@");
        // True when the _mode_3_main list has at least as many "@" parts as the local copy (length
        // 0 only for a string of bare "@"): "H@1@2" against "H@1" gives 3 ≥ 2. A shorter
        // _mode_3_main list leaves the local copy as the baseline.
        if (sep_groups_old.length == 0 || sep_groups.length == sep_groups_old.length || sep_groups.length > sep_groups_old.length) {
            // Without an edit marker, a differing _mode_3_main list replaces the local copy,
            // clears _3_add_click, and sep_groups_old is re-split so the adapter gets the new
            // baseline.
            if (!mode_s.getString(id_ + "_mode_3_edit", "").contains("edit")) {
                if (!cyclic_data.equals(mode_s.getString(id_ + "_mode_3_main_data", ""))) {
                    Log.e(TAG, "re-shifting " + cyclic_data + "old " + mode_s.getString(id_ + "_mode_3_main_data", ""));
                    SharedPreferences.Editor editor = mode_s.edit();
                    editor.putString(id_ + "_mode_3_main_data", cyclic_data);
                    editor.remove(id_ + "_3_add_click");
                    editor.apply();
                    editor.clear();
                    sep_groups_old = mode_s.getString(id_ + "_mode_3_main_data", "").split("@");
                }
            } else {
                // The edit marker splits on "!" into a timer number (sep[1]) and a random value
                // (sep[2]); for the entry with that number, the _mode_3_main list is adopted when
                // its eighth field does not contain sep[2]. Short entries or markers throw index
                // errors, caught below, leaving the local copy.
                String[] sep = mode_s.getString(id_ + "_mode_3_edit", "").split("!");
                try {
                    for (int i = 1; i < sep_groups.length; i++) {
                        String[] data = sep_groups[i].split(",");
                        if (data[0].trim().equals(sep[1])) {
                            Log.e(TAG, "random number " + data[7] + " & " + sep[2]);
                            if (!data[7].contains(sep[2])) {
                                Log.e(TAG, "random number matched  ");
                                SharedPreferences.Editor editor = mode_s.edit();
                                editor.putString(id_ + "_mode_3_main_data", cyclic_data);
                                editor.apply();
                                editor.clear();
                                sep_groups_old = mode_s.getString(id_ + "_mode_3_main_data", "").split("@");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error on edit data " + e.toString());
                }
            }
        }
        Log.e(TAG, "cyclic data " + cyclic_data);
        Log.e(TAG, "cyclic new data " + mode_s.getString(id_ + "_mode_3_main_data", ""));
        // The list is drawn only while _3_del is empty; with the flag set, the view stays as
        // list_groups left it.
        if (mode_s.getString(id_ + "_3_del", "").equals("")) {
            // This local list shadows the cyclic_data field inside this block.
            List<String> cyclic_data = new ArrayList<>();
            List<String> old_data = new ArrayList<>();
            text_no_group.setVisibility(View.GONE);
            list_group.setVisibility(View.VISIBLE);
            // subList(1, length) drops the header at index 0 of both lists.
            cyclic_data.addAll(Arrays.asList(sep_groups).subList(1, sep_groups.length));
            old_data.addAll(Arrays.asList(sep_groups_old).subList(1, sep_groups_old.length));
            // The first call creates the adapter; later calls refill the same one and notify the
            // ListView.
            if (adapter != null) {
                adapter.reFill(cyclic_data, old_data, 3, id_);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new cyclic_mode_list_adapter(this, cyclic_data, old_data, 3, id_);
                list_group.setAdapter(adapter);
            }

            if (check_timer != null) {
                check_timer.cancel();
            }
        }
    }

    /**
     * Shows a progress view in the refresh item for about 3 seconds and does no network work; the
     * result is always null.
     */
    @SuppressLint("StaticFieldLeak")
    private class SyncData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // menu_refresh is set in onCreateOptionsMenu, which must have run before this task
            // starts.
            menu_refresh.setActionView(R.layout.action_progressbar);
            menu_refresh.expandActionView();
        }

        @Override
        protected String doInBackground(String... params) {
            String HttpResponse = null;
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return HttpResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            menu_refresh.collapseActionView();
            menu_refresh.setActionView(null);
        }
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every non-null payload ends with a list_groups redraw; only timer-list replies
            // change preferences first.
            response = intent.getExtras().getString("data_msg_out");
            if (response != null) {
                // A timer-list reply reads "get_timer_list-<unit>-<mode>@<entries or no_data>".
                // For "get_timer_list-U1-3@no_data", sep[1] is "U1" and the mode is "3", so
                // U1_mode_3_main, U1_3_del and, unless U1_3_add_click is set, U1_mode_3_main_data
                // are removed. Keys use the reply's unit id, not id_.
                if (response.contains("get_timer_list")) {
                    String[] data = response.split("@");
                    String[] sep = data[0].split("-");
                    // data[0] came from a split on "@", so sep[2] holds no "@" and sep_rcv[0]
                    // equals sep[2]; contains("3") also matches modes such as "13".
                    String[] sep_rcv = sep[2].split("@");
                    if (data[1].contains("no_data") && sep_rcv[0].contains("3")) {
                        SharedPreferences.Editor editor = mode_s.edit();
                        editor.remove(sep[1] + "_" + "mode_" + sep_rcv[0] + "_main");
                        if (mode_s.getString(sep[1] + "_" + "3_add_click", "").equals("")) {
                            editor.remove(sep[1] + "_" + "mode_" + sep_rcv[0] + "_main_data");
                        }
                        editor.remove(sep[1] + "_" + "3_del");
                        editor.apply();
                        editor.clear();
                    }
                }
                try {
                    // Exceptions from list_groups are logged here instead of being thrown out of
                    // onReceive.
                    list_groups();
                } catch (Exception e) {
                    Log.e(TAG, "all valves node error " + e.toString());
                }
            }
        }
    };
}
