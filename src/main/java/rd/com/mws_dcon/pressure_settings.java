/*
 * Lets the user view and change a unit's high-pressure alert, low-pressure alert and low-pressure
 * delay, then sends each change to a web endpoint as a short command string. onCreate wires every
 * switch, value field and send button. Values come in from the picker activities through
 * onActivityResult or, below Lollipop, from a NumberPicker dialog built in place. Every send
 * passes through alert or alert_switch, which ask for confirmation, fire a settings request and,
 * one second later, a second request for the unit's packet, each on a GetContacts background task.
 * onResume calls update to fill the views from the comma-separated status stored in the "data"
 * preferences, unless a picker result has already set no_update.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class pressure_settings extends AppCompatActivity {
    String TAG = "pressure_setting";
    Context context = this;
    /**
     * Request code shared by all three picker launches; onActivityResult tells the fields apart by
     * the name before the colon in the returned extra, not by this code.
     */
    private int RC_PICK = 100;
    SwitchCompat switch_pressure, switch_low_pressure;
    ExpandableRelativeLayout layout_pressure, layout_low_pressure;
    Button btn_pressure_send, btn_low_pressure_send, btn_low_sense_delay;
    TextView text_pressure, text_low_pressure, text_low_sense_delay;
    /**
     * pre_msg holds the command of the last tapped control; alert and alert_switch take it as a
     * final parameter, so a later tap cannot change a confirmation that is already shown.
     */
    String low_sense, pre_msg;
    String value, pressure, pressure_low, switch_state;
    String pressure_setting_url;
    /**
     * no_update is set to 1 by onActivityResult and never reset in this class, so after the first
     * picker return, update leaves the views as the user set them.
     */
    int switch_click, no_update;
    String id_, field_name;
    SharedPreferences login, data;
    /**
     * Hyphen-split parts of status fields 36 and 37, filled and read by update.
     */
    String[] sta_pressure, sta_low_pressure;
    /**
     * Scratch array shared by several handlers; each handler refills it by splitting text on the
     * dot before reading it.
     */
    String[] pressure_;
    /**
     * dcf pads to at least two digits ("5" becomes "05"); dcf1 pads to at least three ("45"
     * becomes "045").
     */
    DecimalFormat dcf, dcf1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pressure_settings);
        // login supplies the user state and phone number for requests; data holds the stored
        // status string that update reads.
        login = getSharedPreferences("Login", Context.MODE_PRIVATE);
        data = getSharedPreferences("data", Context.MODE_PRIVATE);
        Bundle bd = getIntent().getExtras();
        // The unit id keys both the preference lookups and every request URL.
        id_ = bd.getString("ID");
        field_name = bd.getString("Field");

        layout_pressure = (ExpandableRelativeLayout) findViewById(R.id.layout_pressure);
        switch_pressure = (SwitchCompat) findViewById(R.id.switch_pressure);
        text_pressure = (TextView) findViewById(R.id.text_pressure);
        btn_pressure_send = (Button) findViewById(R.id.btn_pressure_send);
        dcf = new DecimalFormat("00");
        dcf1 = new DecimalFormat("000");
        //------------------------------------------------------------------------------------------
        layout_low_pressure = (ExpandableRelativeLayout) findViewById(R.id.layout_low_pressure);
        switch_low_pressure = (SwitchCompat) findViewById(R.id.switch_high_pressure);
        text_low_pressure = (TextView) findViewById(R.id.text_high_pressure);
        btn_low_pressure_send = (Button) findViewById(R.id.btn_pressure_high_send);
        text_low_sense_delay = (TextView) findViewById(R.id.text_low_sensing);
        btn_low_sense_delay = (Button) findViewById(R.id.btn_low_sensing_send);

        switch_pressure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The switch has already flipped when the click arrives, so isChecked reports the
                // new state and the command follows it; alert_switch flips it back if the user
                // answers No.
                if (switch_pressure.isChecked()) {
                    pre_msg = "EPR";
                    switch_state = "Enable";
                } else {
                    pre_msg = "DPR";
                    switch_state = "Disable";
                }
                alert_switch("High Pressure", switch_state + " pressure alert", pre_msg, switch_pressure);
            }
        });
        text_pressure.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // From Lollipop on, the separate picker activity opens with a shared-element
                // transition from the tapped field, and its result comes back through
                // onActivityResult; older versions get a dialog built here instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent i = new Intent(context, number_picker_2.class);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(pressure_settings.this, text_pressure, "transition_dialog");
                    i.putExtra("Text Field", "pressure");
                    i.putExtra("Maximum", "020");
                    i.putExtra("Old_value", pressure);
                    startActivityForResult(i, RC_PICK, options.toBundle());
                } else {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.activity_number_picker_2);
                    final NumberPicker intPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_int);
                    final NumberPicker floatPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_float);
                    Button btnset = (Button) dialog.findViewById(R.id.btn_number_set);
                    Button btncancel = (Button) dialog.findViewById(R.id.btn_number_cancel);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    dialog.show();
                    // Without a previous value, the dialog starts at 0.0.
                    if (pressure == null) {
                        pressure = "0.0";
                    }
                    try {
                        // Appending ".0" guarantees a second element when the text has no dot: "5"
                        // becomes "5.0" and splits to ["5","0"], while "5.5" becomes "5.5.0" and
                        // only the first two parts are read.
                        pressure_ = (pressure + ".0").split("\\.");
                    } catch (Exception ne) {
                        pressure_[0] = "0";
                        pressure_[1] = "0";
                    }
                    intPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    // The two wheels cover whole units 0 to 20 and tenths 0 to 9, so a picked
                    // value lies between 0.0 and 20.9.
                    intPicker.setMaxValue(20);
                    intPicker.setMinValue(00);
                    intPicker.requestFocus();
                    intPicker.setValue(Integer.parseInt(pressure_[0]));
                    intPicker.setWrapSelectorWheel(true);
                    floatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    floatPicker.setMaxValue(9);
                    floatPicker.setMinValue(00);
                    floatPicker.setValue(Integer.parseInt(pressure_[1]));
                    floatPicker.setWrapSelectorWheel(true);
                    btnset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set only writes the field; nothing is sent until the send button
                            // reads the text back.
                            value = String.valueOf(intPicker.getValue()) + "." + String.valueOf(floatPicker.getValue());
                            text_pressure.setText(value);
                            dialog.dismiss();
                        }
                    });
                    btncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        btn_pressure_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is split into whole and tenth parts: "5.5" gives ["5","5"], the whole
                // part pads to "05" and the command becomes "PRL 055"; "12.3" gives "PRL 123".
                pressure = text_pressure.getText().toString();
                pressure_ = pressure.split("\\.");
                // Empty text shows a toast and no confirmation.
                if (pressure.equals("")) {
                    show_toast();
                } else {
                    try {
                        pre_msg = "PRL " + dcf.format(Integer.parseInt(pressure_[0])) + pressure_[1];
                        alert("High Pressure", "set the maximum pressure ", pre_msg);
                    } catch (Exception e) {
                        pre_msg = "PRL " + pressure;
                        alert("High Pressure", "set the maximum pressure ", pre_msg);
                    }
                }

            }
        });
        switch_low_pressure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (switch_low_pressure.isChecked()) {
                    pre_msg = "ELPR";
                    switch_state = "Enable";
                } else {
                    pre_msg = "DLPR";
                    switch_state = "Disable";
                }
                alert_switch("Low Pressure", switch_state + " low pressure alert", pre_msg, switch_low_pressure);
            }
        });
        text_low_pressure.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // Same flow as the high-pressure field, but with the "low_pressure" field name and
                // the stored pressure_low as the old value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent i = new Intent(context, number_picker_2.class);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(pressure_settings.this, text_low_pressure, "transition_dialog");
                    i.putExtra("Text Field", "low_pressure");
                    i.putExtra("Maximum", "020");
                    i.putExtra("Old_value", pressure_low);
                    startActivityForResult(i, RC_PICK, options.toBundle());
                } else {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.activity_number_picker_2);
                    final NumberPicker intPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_int);
                    final NumberPicker floatPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_float);
                    Button btnset = (Button) dialog.findViewById(R.id.btn_number_set);
                    Button btncancel = (Button) dialog.findViewById(R.id.btn_number_cancel);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    dialog.show();
                    if (pressure_low == null) {
                        pressure_low = "0.0";
                    }
                    try {
                        // The ".0" suffix again guarantees a tenths part when the stored low value
                        // has no dot.
                        pressure_ = (pressure_low + ".0").split("\\.");
                    } catch (Exception ne) {
                        pressure_[0] = "0";
                        pressure_[1] = "0";
                    }
                    intPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    intPicker.setMaxValue(20);
                    intPicker.setMinValue(00);
                    intPicker.requestFocus();
                    intPicker.setValue(Integer.parseInt(pressure_[0]));
                    intPicker.setWrapSelectorWheel(true);
                    floatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    floatPicker.setMaxValue(9);
                    floatPicker.setMinValue(00);
                    floatPicker.setValue(Integer.parseInt(pressure_[1]));
                    floatPicker.setWrapSelectorWheel(true);
                    btnset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            value = String.valueOf(intPicker.getValue()) + "." + String.valueOf(floatPicker.getValue());
                            text_low_pressure.setText(value);
                            dialog.dismiss();
                        }
                    });
                    btncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        btn_low_pressure_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressure_low = text_low_pressure.getText().toString();
                pressure_ = pressure_low.split("\\.");
                if (pressure_low.equals("")) {
                    show_toast();
                } else {
                    try {
                        // Same encoding as the high-pressure command: "3.5" gives "LPRL 035", and
                        // text without a dot falls to the catch and is sent raw.
                        pre_msg = "LPRL " + dcf.format(Integer.parseInt(pressure_[0])) + pressure_[1];
                        alert("Low Pressure", "set the minimum pressure ", pre_msg);
                    } catch (Exception e) {
                        pre_msg = "LPRL " + pressure_low;
                        alert("Low Pressure", "set the minimum pressure ", pre_msg);
                    }

                }

            }
        });
        text_low_sense_delay.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // The delay uses the single-wheel picker with whole numbers from 0 to 250.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent i = new Intent(context, number_picker.class);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(pressure_settings.this, text_low_sense_delay, "transition_dialog");
                    i.putExtra("Text Field", "low_sense");
                    i.putExtra("Maximum", "250");
                    i.putExtra("Minimum", "0");
                    i.putExtra("Old_value", low_sense);
                    startActivityForResult(i, RC_PICK, options.toBundle());
                } else {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.activity_number_picker);
                    final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
                    Button btnset = (Button) dialog.findViewById(R.id.btn_number_set);
                    Button btncancel = (Button) dialog.findViewById(R.id.btn_number_cancel);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    dialog.show();
                    // Without a previous delay, the dialog starts at 0.
                    if (low_sense == null) {
                        low_sense = "0";
                    }
                    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    // The range is set before setValue because the picker fits the value into its
                    // current range.
                    picker.setMaxValue(250);
                    picker.setMinValue(0);
                    picker.setWrapSelectorWheel(true);
                    picker.setValue(Integer.parseInt(low_sense));
                    btnset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set pads the choice to two digits, so 7 shows as "07".
                            value = dcf.format(picker.getValue());
                            text_low_sense_delay.setText(value);
                            dialog.dismiss();
                        }
                    });
                    btncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        btn_low_sense_delay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                low_sense = text_low_sense_delay.getText().toString();
                if (low_sense.equals("")) {
                    show_toast();
                } else {
                    // The delay is padded to three digits: "45" becomes "LPRD 045", and "250"
                    // stays "LPRD 250".
                    pre_msg = "LPRD " + dcf1.format(Integer.parseInt(low_sense));
                    alert("Low Pressure delay", "set the low pressure delay", pre_msg);
                }
            }
        });
    }

    /**
     * Shows a Yes/No confirmation with the given title and the question "Do you want to " + msg +
     * "?". No only closes it; Yes sends pre_msg and then requests the packet.
     */
    private void alert(String alert, String msg, final String pre_msg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(alert);
        builder.setCancelable(false);
        builder.setMessage("Do you want to " + msg + "?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Random tag from 10000 to 99999 (nextInt(90000) gives 0 to 89999), sent as
                    // random_no with the settings request.
                    Random rand = new Random();
                    int n = rand.nextInt(90000) + 10000;
                    // Lollipop and later use the https address, older versions the http one. Both
                    // carry the same parameters, each URL-encoded as UTF-8.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // user comes from the login key id_ + "_user_state" with default "a1",
                        // upper-cased; mobile_no comes from "login_number", empty if unset.
                        pressure_setting_url = "https://devices.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                + "&cmd=" + URLEncoder.encode(pre_msg, "UTF-8")
                                + "&date=" + URLEncoder.encode(time1(), "UTF-8")
                                + "&device=android" + "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")
                                + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")
                                + "&random_no=" + URLEncoder.encode(n + "", "UTF-8");
                        new GetContacts(pressure_setting_url).execute();
                    } else {
                        pressure_setting_url = "http://devices.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                + "&cmd=" + URLEncoder.encode(pre_msg, "UTF-8")
                                + "&date=" + URLEncoder.encode(time1(), "UTF-8")
                                + "&device=android" + "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")
                                + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")
                                + "&random_no=" + URLEncoder.encode(n + "", "UTF-8");
                        new GetContacts(pressure_setting_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
                // One second after the command, a request for packet dcon_p1 is sent for the same
                // unit. The Handler is created on the UI thread that runs the click, so the
                // Runnable runs there too and starts its task from it.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                pressure_setting_url = "https://devices.example/http.php?action=mcon_http&unit_id="
                                        + URLEncoder.encode(id_, "UTF-8")
                                        + "&packet=dcon_p1&device_type=DCON";
                                new GetContacts(pressure_setting_url).execute();
                            } else {
                                pressure_setting_url = "http://devices.example/http.php?action=mcon_http&unit_id="
                                        + URLEncoder.encode(id_, "UTF-8")
                                        + "&packet=dcon_p1&device_type=DCON";
                                new GetContacts(pressure_setting_url).execute();
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "URL error " + e.toString());
                        }
                    }
                }, 1000);

            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        dialog.show();
    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss" in the default locale, sent as the request date.
     */
    private String time1() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d = new Date();
        return sdf.format(d);
    }

    private void show_toast() {
        Toast.makeText(context, "Please Enter the fields and try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // update throws when the stored status has fewer than 38 comma fields, because its first
        // indexing sits outside its own try blocks. That exception is caught here and logged, and
        // the views keep their layout defaults.
        try {
            update();
        } catch (Exception e) {
            Log.e("All Settings", "All Settings db null" + e.toString());
        }
    }

    private void update() {
        // A missing key gives "", whose split yields one element, so sta[36] throws to the caller.
        String string_sta = data.getString(id_ + "_sta1", "");
        String[] sta = string_sta.split(",");
        sta_pressure = sta[36].split("-");
        sta_low_pressure = sta[37].split("-");
        try {
            if (no_update != 1) {
                // The flag counts as off when its first part contains a "0" anywhere, and on
                // otherwise. The second part is the shown value; for low pressure, the third part
                // is the delay.
                if (sta_pressure[0].contains("0")) {
                    switch_pressure.setChecked(false);
                } else {
                    switch_pressure.setChecked(true);
                }
                text_pressure.setText(sta_pressure[1]);
            }
        } catch (Exception ex) {
            // A part missing after the hyphen split resets that section to switched off with value
            // "0.0".
            switch_pressure.setChecked(false);
            text_pressure.setText("0.0");
        }
        try {
            if (no_update != 1) {
                if (sta_low_pressure[0].contains("0")) {
                    switch_low_pressure.setChecked(false);
                } else {
                    switch_low_pressure.setChecked(true);
                }
                text_low_pressure.setText(sta_low_pressure[1]);
                text_low_sense_delay.setText(sta_low_pressure[2]);
            }
        } catch (Exception ex) {
            // The low section also resets the delay to "0" when its status has fewer than three
            // parts.
            switch_low_pressure.setChecked(false);
            text_low_pressure.setText("0.0");
            text_low_sense_delay.setText("0");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker activities return with RESULT_CANCELED and a "MyData" extra shaped
        // "field:number"; other result codes are ignored. This runs before onResume, so setting
        // no_update here stops update from overwriting the picked value.
        if (resultCode == RESULT_CANCELED) {
            try {
                String msg = data.getStringExtra("MyData");
                String[] strsplit = msg.split(":");
                String Field = strsplit[0];
                // The number is padded to two digits, and pressure numbers are in tenths:
                // "pressure:55" gives "55", then 55 / 10f gives "5.5"; "low_sense:7" gives "07".
                String Value = dcf.format(Integer.parseInt(strsplit[1]));
                no_update = 1;
                switch (Field) {
                    case "low_sense":
                        low_sense = Value;
                        text_low_sense_delay.setText(low_sense);
                        break;
                    case "pressure":
                        pressure = Integer.parseInt(Value) / 10f + "";
                        text_pressure.setText(pressure);
                        break;
                    case "low_pressure":
                        pressure_low = Integer.parseInt(Value) / 10f + "";
                        text_low_pressure.setText(pressure_low);
                        break;
                }
            } catch (Exception e) {
                // A missing intent, extra or colon part lands here, and no_update is still set, so
                // the stored status is not reapplied afterwards.
                Log.e(TAG, "No Data in back");
                no_update = 1;
            }
        }
    }

    /**
     * Works like alert, but takes the tapped switch so that No can undo the flip, and always uses
     * the https address.
     */
    private void alert_switch(String alert, String msg, final String pre_msg, final SwitchCompat switch_) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(alert);
        builder.setCancelable(false);
        builder.setMessage("Do you want to " + msg + "?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch_click = 2;
                // No reverses the flip the click already made, then update reloads the stored
                // state, which it skips once no_update is 1.
                if (switch_.isChecked()) {
                    switch_.setChecked(false);
                } else {
                    switch_.setChecked(true);
                }
                try {
                    update();
                } catch (Exception e) {
                    Log.e(TAG, "Pressure Settings db null" + e.toString());
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Random rand = new Random();
                    int n = rand.nextInt(90000) + 10000;
                    // Same settings parameters as in alert, including the random five-digit tag.
                    pressure_setting_url = "https://devices.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                            + "&cmd=" + URLEncoder.encode(pre_msg, "UTF-8")
                            + "&date=" + URLEncoder.encode(time1(), "UTF-8")
                            + "&device=android" + "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")
                            + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")
                            + "&random_no=" + URLEncoder.encode(n + "", "UTF-8");
                    new GetContacts(pressure_setting_url).execute();
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
                final Handler handler = new Handler();
                // Same one-second follow-up request for packet dcon_p1 as in alert.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pressure_setting_url = "https://devices.example/http.php?action=mcon_http&unit_id="
                                    + URLEncoder.encode(id_, "UTF-8")
                                    + "&packet=dcon_p1&device_type=DCON";
                            new GetContacts(pressure_setting_url).execute();
                        } catch (Exception e) {
                            Log.e(TAG, "URL error " + e.toString());
                        }
                    }
                }, 1000);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        dialog.show();
    }


    /**
     * Toggles the high-pressure section. If the low-pressure section is open, it is collapsed 500
     * ms later, so opening one of the two sections closes the other once the toggle is under way.
     */
    public void expandable_pressure(View view) {
        layout_pressure.toggle();
        if (layout_low_pressure.isExpanded()) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_low_pressure.collapse();
                }
            }, 500);
        }
    }


    /**
     * Mirror of expandable_pressure: toggles the low-pressure section and collapses an open
     * high-pressure section after 500 ms.
     */
    public void expandable_low_pressure(View view) {
        layout_low_pressure.toggle();
        if (layout_pressure.isExpanded()) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_pressure.collapse();
                }
            }, 500);
        }
    }

    /**
     * Inner class, so it can use the activity's context. It runs one request off the UI thread per
     * execute call, and each URL gets its own task instance.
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
            // The result of makeServiceCall is not kept, and onPostExecute does nothing further,
            // so no view changes after a send.
            HTTPHandler sh = new HTTPHandler(context);
            // Making a request to url and getting response
            sh.makeServiceCall(url, context);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
