/*
 * Controls one unit's valves and timers through three collapsible panels: a manual valve switched
 * on for a duration, a manual timer switched on, and a scheduled timer start. Each send button
 * builds a short command string and asks for confirmation in alert. On Yes, alert sends the
 * command with the unit id, a timestamp, the user state, the phone number and a random number as a
 * query string, run by GetContacts on a background thread. Manual durations come from time_set, or
 * from an inline dialog on older versions, and timer start times come from the TimePickerDialog in
 * time(TextView). Other buttons open the add, delete and list timer screens with the unit id and
 * field name.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class timer extends AppCompatActivity {

    ExpandableRelativeLayout layout_manual;
    ExpandableRelativeLayout layout_timer;
    ExpandableRelativeLayout layout_manual_timer;

    MaterialSpinner spin_manual_valve;
    MaterialSpinner spin_manual_timer;
    MaterialSpinner spin_timer;

    TextView text_valve_1;
    TextView text_valve_2;
    TextView text_valve_3;
    TextView text_valve_4;
    TextView text_valve_5;
    TextView text_valve_11;
    TextView text_valve_12;
    TextView text_valve_13;
    TextView text_valve_14;
    TextView text_valve_15;
    TextView text_manual_timer_duration;
    TextView text_timer_duration;
    Button btn_send_manual;
    Button btn_cancel_manual;
    Button btn_send_timer;
    Button btn_cancel_timer;
    Button btn_send_manual_timer;
    Button btn_cancel_manual_timer;
    Button btn_add_timer;
    Button btn_delete_timer;
    Button btn_timer_list;

    DecimalFormat dcf;

    Context context = this;

    String manual_valve;
    String value;
    String timer_msg;
    /**
     * Written by the timer duration click and again by the timer send button, which reads it back
     * from the text.
     */
    String timer_;
    String[] old_values;
    /**
     * Filled by the time picker callback; time_hour and time_minute hold the 24-hour parts that go
     * into the EVT command.
     */
    String timer_s;
    String format;
    String time_hour;
    String time_minute;
    TextView text_manual_time;
    /**
     * Last manual duration sent. It is passed to time_set as the old value, so it is null until
     * the first send.
     */
    String manual;
    String id_;
    String field_name;
    String timer_url;
    /**
     * Read for the per-unit user state and the login number in alert, and for time_format in
     * time(TextView).
     */
    SharedPreferences login;
    SharedPreferences data;
    String TAG = "timer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        // The "ID" and "Field" extras must be present; field_name also becomes the title in upper
        // case.
        id_ = getIntent().getExtras().getString("ID");
        field_name = getIntent().getExtras().getString("Field");
        login = getSharedPreferences("Login", MODE_PRIVATE);
        data = getSharedPreferences("data", MODE_PRIVATE);
        this.setTitle(field_name.toUpperCase());

        layout_manual = findViewById(R.id.layout_manual);
        layout_timer = findViewById(R.id.layout_timer);
        layout_manual_timer = findViewById(R.id.layout_manual_timer);

        spin_manual_valve = findViewById(R.id.spin_manual_valve);
        spin_manual_timer = findViewById(R.id.spin_manual_timer);
        text_manual_time = findViewById(R.id.text_valve_duration);
        btn_send_manual = findViewById(R.id.btn_manual_mode_send);
        btn_cancel_manual = findViewById(R.id.btn_manual_mode_cancel);
        btn_add_timer = findViewById(R.id.btn_add_timer);
        btn_delete_timer = findViewById(R.id.btn_delete_timer);
        btn_timer_list = findViewById(R.id.btn_timer_list);
        btn_send_manual_timer = findViewById(R.id.btn_manual_timer_mode_send);
        btn_cancel_manual_timer = findViewById(R.id.btn_manual_timer_mode_cancel);
        text_valve_1 = findViewById(R.id.text_valve_1);
        text_valve_2 = findViewById(R.id.text_valve_2);
        text_valve_3 = findViewById(R.id.text_valve_3);
        text_valve_4 = findViewById(R.id.text_valve_4);
        text_valve_5 = findViewById(R.id.text_valve_5);
        text_valve_11 = findViewById(R.id.text_valve_11);
        text_valve_12 = findViewById(R.id.text_valve_21);
        text_valve_13 = findViewById(R.id.text_valve_31);
        text_valve_14 = findViewById(R.id.text_valve_41);
        text_valve_15 = findViewById(R.id.text_valve_51);
        text_manual_timer_duration = findViewById(R.id.text_manual_timer_duration);
        text_timer_duration = findViewById(R.id.text_timer_duration);
        btn_send_timer = findViewById(R.id.btn_timer_mode_send);
        btn_cancel_timer = findViewById(R.id.btn_timer_mode_cancel);
        spin_timer = findViewById(R.id.spin_timer);

        dcf = new DecimalFormat("00");

        ArrayList<String> valve = new ArrayList<>();
        // Entries are labelled 0 to 99, and only the selected index, not the label text, goes into
        // commands.
        for (int i = 0; i<100; i++){
            valve.add(i + " th valve");
        }
        spin_manual_valve.setItems(valve);

        valve = new ArrayList<>();
        for (int i = 0; i<100; i++){
            valve.add(i + " th timer");
        }
        spin_manual_timer.setItems(valve);
        // Both timer spinners are given the same list object.
        spin_timer.setItems(valve);

        // Choosing another timer clears the five valve fields and resets the duration shown in the
        // manual timer panel.
        spin_manual_timer.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, int i, long l, Object o) {
                text_valve_1.setText("00");
                text_valve_2.setText("00");
                text_valve_3.setText("00");
                text_valve_4.setText("00");
                text_valve_5.setText("00");
                text_manual_timer_duration.setText("00:00");
            }
        });

        text_manual_time.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {

                // On Lollipop and newer, time_set opens with a shared transition from the duration
                // text, and its result arrives in onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //Android version is lollipop or newer

                    Intent time_set = new Intent(context, time_set.class);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(timer.this, text_manual_time, "transition_dialog");
                    time_set.putExtra("Old_value", manual);
                    startActivityForResult(time_set, 100, options.toBundle());  //100 for all used requests

                } else {
                    //Android version is older
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.activity_time_set);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00999999")));

                    final NumberPicker hour_number = dialog.findViewById(R.id.hour_number);
                    final NumberPicker minutes_number = dialog.findViewById(R.id.minutes_number);
                    Button set = dialog.findViewById(R.id.btn_dry_resume_set);
                    Button cancel = dialog.findViewById(R.id.btn_dry_resume_cancel);

                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;

                    dialog.show();

                    try {
                        // When manual is null, isEmpty throws, and the catch gives the same
                        // "00","00" default as an empty string.
                        old_values = manual.isEmpty() ? new String[]{"00", "00"} : manual.split(":");
                    } catch (Exception e) {
                        old_values = new String[]{"00", "00"};
                    }

                    // Blocking descendants keeps the pickers' inner text field from taking focus,
                    // unlike time_set, which lets focus reach it.
                    hour_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    hour_number.setMaxValue(99);
                    hour_number.setMinValue(0);
                    hour_number.setValue(Integer.parseInt(old_values[0]));
                    hour_number.setWrapSelectorWheel(true);

                    minutes_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    minutes_number.setMaxValue(59);
                    minutes_number.setMinValue(0);
                    minutes_number.setValue(Integer.parseInt(old_values[1].substring(old_values[1].length() - 2)));
                    minutes_number.setWrapSelectorWheel(true);

                    set.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            value = dcf.format(hour_number.getValue()) + ":" + dcf.format(minutes_number.getValue());
                            text_manual_time.setText(value);
                            dialog.dismiss();
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        btn_send_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duration is read back from the text, which either picker path fills, and is
                // remembered as the next old value.
                manual = text_manual_time.getText().toString();
                if (manual.equals("")) {
                    show_toast();
                } else {
                    String[] timer = manual.split(":");
                    // Valve index 7 with duration "01:30" gives "V07ON 01 30". The valve number is
                    // padded to two digits, and the time parts are used exactly as they stand in
                    // the text.
                    manual_valve = "V" + dcf.format(spin_manual_valve.getSelectedIndex()) + "ON " + timer[0] + " " + timer[1];
                    alert("Manual valve ON", "ON that particular valve", manual_valve);
                }
            }
        });

        btn_send_manual_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command is just the timer index with no padding, e.g. "4".
                alert("Manual timer ON", "ON that particular timer", spin_manual_timer.getSelectedIndex() + "");
            }
        });

        btn_cancel_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_manual.collapse();
            }
        });

        btn_cancel_manual_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_manual_timer.collapse();
            }
        });

        btn_cancel_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_timer.collapse();
            }
        });
        text_timer_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // time returns before the user picks, so the value stored here is the previous
                // pick. The send button reads the visible text instead.
                timer_ = time(text_timer_duration);
            }
        });

        btn_send_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer_ = text_timer_duration.getText().toString();
                if (timer_.equals("")) {
                    show_toast();
                } else {
                    // Uses the 24-hour hour saved by the picker even in 12-hour display. For timer
                    // index 3, picking 14:05 shows "02:05 PM" but sends "EVT 03 14 05".
                    timer_msg = "EVT " + dcf.format(spin_timer.getSelectedIndex()) + " " + time_hour + " " + time_minute;
                    alert("Timer Mode ON", "start from that particular timer", timer_msg);
                }
            }
        });

        btn_add_timer.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {

                // Only Lollipop and newer open the add screen; on older versions this click does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //Android version is lollipop or newer

                    Intent add_time = new Intent(context, add_timer.class);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(timer.this, btn_add_timer, "transition_dialog");
                    add_time.putExtra("ID", id_);
                    add_time.putExtra("field_name", field_name);
                    startActivityForResult(add_time, 100, options.toBundle());  //100 for all used requests

                }
            }
        });

        btn_delete_timer.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {

                // As with the add screen, the delete screen gets the unit id and field name and
                // opens only on Lollipop and newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //Android version is lollipop or newer

                    Intent delete_timer = new Intent(context, delete_timer.class);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(timer.this, btn_delete_timer, "transition_dialog");
                    delete_timer.putExtra("ID", id_);
                    delete_timer.putExtra("field_name", field_name);
                    startActivityForResult(delete_timer, 100, options.toBundle());
                }
            }
        });

        btn_timer_list.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {

                // The list screen also returns through onActivityResult with request code 100.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //Android version is lollipop or newer

                    Intent list_timer = new Intent(context, list_timer.class);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(timer.this, btn_timer_list, "transition_dialog");
                    list_timer.putExtra("ID", id_);
                    list_timer.putExtra("field_name", field_name);
                    startActivityForResult(list_timer, 100, options.toBundle());
                }
            }
        });
    }

    /**
     * Builds a non-cancelable Yes/No dialog, and only Yes sends command. method is put into the
     * question, e.g. "Do you want to ON that particular valve?".
     */
    private void alert(String title, final String method, final String command){

        AlertDialog.Builder dialog_service;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            dialog_service = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);

        } else {

            dialog_service = new AlertDialog.Builder(context);
        }

        dialog_service.setTitle(title);
        dialog_service.setCancelable(false);
        dialog_service.setMessage("Do you want to " + method + "?");
        dialog_service.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog_service.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                try {

                    Random rand = new Random();
                    // nextInt(90000) + 10000 yields 10000 to 99999, so the number always has five
                    // digits.
                    int randomNo = rand.nextInt(90000) + 10000;

                    // The two branches build the same query and differ only in the URL scheme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // Each value is URL-encoded as UTF-8, so the spaces in "V07ON 01 30"
                        // become '+'. The user value falls back to "a1" when no state is stored
                        // for this unit, and upper-casing turns it into "A1".
                        timer_url = "https://device-server.example/http.php?action=settings&unit_id=" +
                                URLEncoder.encode(id_, "UTF-8") +
                                "&cmd="+ URLEncoder.encode(command, "UTF-8") +
                                "&date="+ URLEncoder.encode(time(), "UTF-8") +
                                "&device="+ URLEncoder.encode("android", "UTF-8") +
                                "&user="+ URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                "&mobile_no="+ URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                "&random_no="+ URLEncoder.encode(randomNo+"", "UTF-8");

                        new GetContacts(timer_url).execute();

                    } else {

                        timer_url = "http://device-server.example/http.php?action=settings&unit_id=" +
                                URLEncoder.encode(id_, "UTF-8") +
                                "&cmd="+ URLEncoder.encode(command, "UTF-8") +
                                "&date="+ URLEncoder.encode(time(), "UTF-8") +
                                "&device="+ URLEncoder.encode("android", "UTF-8") +
                                "&user="+ URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                "&mobile_no="+ URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                "&random_no="+ URLEncoder.encode(randomNo+"", "UTF-8");

                        new GetContacts(timer_url).execute();
                    }
                } catch (Exception e){
                    Log.e(TAG, "URL error " + e.toString());
                }
            }
        });

        AlertDialog alrt = dialog_service.create();
        alrt.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        alrt.show();
    }

    private void show_toast(){
        Toast.makeText(context, "Please set the duration", Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls HTTPHandler.makeServiceCall on the background thread and ignores its return value. The
     * pre and post steps only call super.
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
            // Creating service handler class instance
            HTTPHandler sh = new HTTPHandler(context);
            // Making a request to url
            sh.makeServiceCall(url, context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Toggles the manual panel and collapses each of the other two panels 500 ms later if it is
     * open.
     */
    public void expandable_manual_mode(View view) {
        layout_manual.toggle();
        if (layout_timer.isExpanded()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_timer.collapse();
                }
            }, 500);
        }
        if (layout_manual_timer.isExpanded()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_manual_timer.collapse();
                }
            }, 500);
        }
    }

    /**
     * Same pattern for the timer panel: the manual and manual timer panels collapse after 500 ms
     * if open.
     */
    public void expandable_timer_mode(View view) {
        layout_timer.toggle();
        if (layout_manual.isExpanded()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_manual.collapse();
                }
            }, 500);
        }
        if (layout_manual_timer.isExpanded()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_manual_timer.collapse();
                }
            }, 500);
        }
    }

    /**
     * Same pattern for the manual timer panel: the timer and manual panels collapse after 500 ms
     * if open.
     */
    public void expandable_manual_timer_mode(View view) {
        layout_manual_timer.toggle();
        if (layout_timer.isExpanded()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_timer.collapse();
                }
            }, 500);
        }
        if (layout_manual.isExpanded()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_manual.collapse();
                }
            }, 500);
        }
    }

    /**
     * Current local date and time as "yyyy-MM-dd HH:mm:ss", sent as the date parameter.
     */
    private String time(){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date today = new Date();

        return simpleDateFormat.format(today);
    }

    /**
     * Every child screen is started with request code 100, and requestCode is not checked. Any
     * RESULT_CANCELED return therefore writes its "Dry Resume" extra into the manual duration
     * text. A Cancel from time_set carries null, which empties the text. A null data Intent throws
     * here and is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_CANCELED) {
            try {
                String time = data.getStringExtra("Dry Resume");
                text_manual_time.setText(time);
            } catch (Exception e) {
                Log.e(TAG, "No Data in back " + e.toString());
            }
        }
    }

    /**
     * Opens a time picker in 12-hour mode when the stored time_format is 0, and in 24-hour mode
     * otherwise, with a default of 1. It writes the picked time into text. The dialog is
     * asynchronous, so the returned timer_s is the value from the previous pick, or null before
     * any pick.
     */
    private String time(final TextView text) {

        Calendar.getInstance();
        if (login.getInt("time_format", 1) == 0) {

            final TimePickerDialog timePicker = new TimePickerDialog(this,
                    TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                    // time_hour is saved before the 12-hour conversion, so the command carries the
                    // 24-hour hour.
                    time_hour = dcf.format(hour);
                    // 0 becomes 12 AM, 12 stays 12 PM, 13 to 23 drop by 12 as PM, and 1 to 11 stay
                    // AM; e.g. 0:15 shows "12:15 AM".
                    if (hour == 0) {
                        hour += 12;
                        format = "AM";
                    } else if (hour == 12) {
                        format = "PM";
                    } else if (hour > 12) {
                        hour -= 12;
                        format = "PM";
                    } else {
                        format = "AM";
                    }

                    time_minute = dcf.format(minute);

                    timer_s = dcf.format(hour) + ":"
                            + time_minute + " " + format;
                    text.setText(timer_s);

                }
            }, 0, 1, false);

            // CANCEL only dismisses. With setCancelable(false), the back key does not close the
            // dialog, so this button or OK must be used.
            timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    timePicker.dismiss();
                }
            });
            timePicker.setCancelable(false);
            timePicker.show();
        }else {

            final TimePickerDialog timePicker = new TimePickerDialog(this,
                    TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                    time_hour = dcf.format(hour);
                    time_minute = dcf.format(minute);

                    timer_s = time_hour + ":" + time_minute;
                    text.setText(timer_s);

                }
            }, 0, 1, true);

            timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    timePicker.dismiss();
                }
            });
            timePicker.setCancelable(false);
            timePicker.show();
        }

        return timer_s;
    }
}
