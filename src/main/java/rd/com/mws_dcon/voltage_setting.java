/*
 * Lets the user view and change voltage alert settings for one unit, identified by the "ID" intent
 * extra, and send them as text commands to a server. onResume calls update, which fills the
 * switches and the input hints from a comma-separated status string stored in the "data"
 * preferences. The phase and neutral switches write the unit's voltage mode to the "Login"
 * preferences only; nothing is sent for them. The threshold button and the alert switch each open
 * a confirmation dialog. Confirming builds a settings URL carrying the command, and GetContacts
 * requests it off the main thread.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class voltage_setting extends AppCompatActivity {

    String TAG = "voltage_settings";
    /**
     * voltage_alert holds the last command built by the button or the alert switch, and
     * voltage_setting_url holds the last request URL built from it.
     */
    String id_, field_name, voltage_setting_url, voltage_alert;
    SharedPreferences data, login;
    ExpandableRelativeLayout layout_voltage, layout_voltage_alert;
    SwitchCompat switch_voltage_phase, switch_voltage_neutral, switch_voltage_alert;
    TextView expandable_voltage_indication;
    EditText text_3_high, text_3_low, text_2_high, text_2_low;
    Button btn_voltage_alert_send;
    String sta_single_phase;
    /**
     * voltage holds the dash-separated alert fields read by update: index 0 is the on/off flag, 1
     * and 2 are the text_3 low and high values, and 3 and 4 are the text_2 low and high values.
     */
    String[] voltage;
    int switch_click;
    String high_3, low_3, high_2, low_2;
    DecimalFormat dcf1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage_setting);

        id_ = getIntent().getStringExtra("ID");
        field_name = getIntent().getStringExtra("Field");

        data = getSharedPreferences("data", MODE_PRIVATE);
        login = getSharedPreferences("Login", MODE_PRIVATE);
        layout_voltage = (ExpandableRelativeLayout) findViewById(R.id.layout_voltage);
        layout_voltage_alert = (ExpandableRelativeLayout) findViewById(R.id.layout_voltage_alert);
        switch_voltage_phase = (SwitchCompat) findViewById(R.id.switch_voltage_phase);
        switch_voltage_neutral = (SwitchCompat) findViewById(R.id.switch_voltage_neutral);
        expandable_voltage_indication = (TextView) findViewById(R.id.expandable_voltage_indication);
        text_3_high = (EditText) findViewById(R.id.text_3_high);
        text_3_low = (EditText) findViewById(R.id.text_3_low);
        text_2_high = (EditText) findViewById(R.id.text_2_high);
        text_2_low = (EditText) findViewById(R.id.text_2_low);
        switch_voltage_alert = (SwitchCompat) findViewById(R.id.switch_voltage_alert);
        btn_voltage_alert_send = (Button) findViewById(R.id.btn_voltage_alert_send);

        // The "000" pattern pads each threshold to three digits, so an entry of 90 is sent as 090.
        dcf1 = new DecimalFormat("000");

        // The phase and neutral switches behave as a pair: every click stores the mode and sets
        // the other switch to the opposite state, so exactly one of them stays on.
        switch_voltage_phase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch_click = 1;

                if (switch_voltage_phase.isChecked()) {
                    SharedPreferences.Editor editor = login.edit();
                    // "1" stores phase mode; the key is prefixed with the unit id so each unit
                    // keeps its own mode.
                    editor.putString(id_+"Voltage","1");
                    editor.apply();
                    editor.clear();

                    switch_voltage_neutral.setChecked(false);
                } else {
                    SharedPreferences.Editor editor = login.edit();
                    // Unchecking phase stores "0", the same value that checking neutral stores.
                    editor.putString(id_+"Voltage","0");
                    editor.apply();
                    editor.clear();

                    switch_voltage_neutral.setChecked(true);
                }
            }
        });
        switch_voltage_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch_click = 1;

                // Mirror of the phase listener: neutral checked means "0" and unchecked means "1".
                if (switch_voltage_neutral.isChecked()){
                    SharedPreferences.Editor editor = login.edit();
                    editor.putString(id_+"Voltage","0");
                    editor.apply();
                    editor.clear();

                    switch_voltage_phase.setChecked(false);
                } else {
                    SharedPreferences.Editor editor = login.edit();
                    editor.putString(id_+"Voltage","1");
                    editor.apply();
                    editor.clear();

                    switch_voltage_phase.setChecked(true);
                }
            }
        });
        btn_voltage_alert_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                high_3 = text_3_high.getText().toString();
                low_3 = text_3_low.getText().toString();
                high_2 = text_2_high.getText().toString();
                low_2 = text_2_low.getText().toString();
                // Every threshold field must be filled; if any one is empty, the user gets a toast
                // and no dialog opens.
                if (high_3.equals("") ||
                        low_3.equals("") ||
                        high_2.equals("") ||
                        low_2.equals("")){
                    show_toast();
                } else {
                    // Values go in low-then-high order for each pair. For example, text_3 low 180
                    // and high 260 with text_2 low 90 and high 250 give "LHV 180 260 090 250".
                    voltage_alert = "LHV "+dcf1.format(Integer.parseInt(low_3))+" "+dcf1.format(Integer.parseInt(high_3))
                            +" "+dcf1.format(Integer.parseInt(low_2))+" "+dcf1.format(Integer.parseInt(high_2));
                    alert(voltage_alert);
                }
            }
        });
        // By the time this runs, the click has already flipped the switch. So isChecked shows the
        // state the user asks for: ELHVF when turning it on, DLHVF when turning it off.
        switch_voltage_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_voltage_alert.isChecked()){
                    voltage_alert = "ELHVF";
                    alert_switch("enable voltage alert", voltage_alert, switch_voltage_alert);
                } else {
                    voltage_alert = "DLHVF";
                    alert_switch("disable voltage alert", voltage_alert, switch_voltage_alert);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // update reads fixed positions from the stored status string, so a missing or short string
        // throws. The exception is logged here instead of stopping the activity.
        try {
            update();
        }
        catch (Exception e){
            Log.e(TAG, "Voltage Settings db null" + e.toString());
        }
    }

    /**
     * Copies stored state into the views. The mode preference defaults to "0" (neutral), and any
     * other stored value leaves both switches as they are.
     */
    private void update(){
        if (login.getString(id_+"Voltage", "0").equals("0")){
            switch_voltage_phase.setChecked(false);
            switch_voltage_neutral.setChecked(true);
        } else if (login.getString(id_+"Voltage", "0").equals("1")){
            switch_voltage_neutral.setChecked(false);
            switch_voltage_phase.setChecked(true);
        }

        // The status string is split on commas. Field 16 controls whether the indication row is
        // shown, and field 32 holds the alert settings. If the string has fewer than 17 fields,
        // reading field 16 throws to the caller.
        String[] sta = data.getString(id_+"_sta1","").split(",");
        sta_single_phase = sta[16];
        try {
            // If field 32 is absent, the error is logged and voltage keeps its earlier value,
            // which the reads below then use.
            voltage = sta[32].split("-");
        }
        catch (Exception e){
            Log.e(TAG, "error on new packet "+e.toString());
        }

        // Any "1" in field 16 hides the indication text; otherwise it is shown.
        if (sta_single_phase.contains("1")){
            expandable_voltage_indication.setVisibility(View.GONE);
        } else {
            expandable_voltage_indication.setVisibility(View.VISIBLE);
        }

        if (voltage[0].contains("0")){
            switch_voltage_alert.setChecked(false);
        } else {
            switch_voltage_alert.setChecked(true);
        }

        // The current thresholds are shown as hints, for example "180 V", so empty fields show the
        // stored values without prefilling any text.
        text_3_high.setHint(voltage[2]+ " V");
        text_3_low.setHint(voltage[1]+ " V");
        text_2_high.setHint(voltage[4]+ " V");
        text_2_low.setHint(voltage[3]+ " V");
    }

    /**
     * Click handler, presumably bound from the layout. It toggles the voltage panel and collapses
     * the alert panel, so opening one panel closes the other.
     */
    public void expandable_voltage (View v) {
        layout_voltage.toggle();
        if (layout_voltage_alert.isExpanded()){
            layout_voltage_alert.collapse();
        }
    }

    /**
     * Counterpart of expandable_voltage: toggles the alert panel and collapses the voltage panel.
     */
    public void expandable_voltage_alert (View v) {
        layout_voltage_alert.toggle();
        if (layout_voltage.isExpanded()){
            layout_voltage.collapse();
        }
    }

    private void show_toast() {
        Toast.makeText(voltage_setting.this, "Please enter all the fields and try again", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the user to confirm a threshold command. The dialog cannot be cancelled by tapping
     * outside, so the user must press Yes or No.
     */
    private void alert(final String message) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Voltage Alert");
        builder.setCancelable(false);
        String msg = "Do you want to set the voltage alert?";
        builder.setMessage(msg);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Random randomNum = new Random();
                    // nextInt(90000) + 10000 gives a five-digit number from 10000 to 99999, sent
                    // as random_no with each request.
                    int randomNo = randomNum.nextInt(90000) + 10000;

                    // API 21 and above use the https address; older versions use plain http. Every
                    // parameter value is URL-encoded as UTF-8, and the user value defaults to "a1"
                    // and is upper-cased.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        voltage_setting_url = "https://device-server.example/http.php?action=settings" + "&unit_id=" +
                                URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") +
                                "&date=" + URLEncoder.encode(time1(), "UTF-8") + "&device=android" + "&user=" +
                                URLEncoder.encode(login.getString(id_+"_user_state", "a1").toUpperCase(), "UTF-8") + "&" +
                                "mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                "&random_no=" + URLEncoder.encode(""+randomNo, "UTF-8");
                        new GetContacts(voltage_setting_url).execute();
                    } else {
                        voltage_setting_url = "http://device-server.example/http.php?action=settings" + "&unit_id=" +
                                URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") +
                                "&date=" + URLEncoder.encode(time1(), "UTF-8") + "&device=android" + "&user=" +
                                URLEncoder.encode(login.getString(id_+"_user_state", "a1").toUpperCase(), "UTF-8") + "&" +
                                "mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                "&random_no=" + URLEncoder.encode(""+randomNo, "UTF-8");
                        new GetContacts(voltage_setting_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
                // Whichever panel is open collapses 500 ms after the Yes press, while the dialog
                // closes.
                if (layout_voltage.isExpanded()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout_voltage.collapse();
                        }
                    }, 500);
                }
                if (layout_voltage_alert.isExpanded()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout_voltage_alert.collapse();
                        }
                    }, 500);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // The animation style has to be set on the window attributes before show() so that the
        // dialog's appearance uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        dialog.show();
    }

    /**
     * Returns the current local time as yyyy-MM-dd HH:mm:ss in the default locale; it is sent as
     * the date parameter.
     */
    private String time1() {

        DateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date1 = new Date();
        return sdf1.format(date1);
    }

    /**
     * Runs a single HTTP call on a background thread. The result is ignored, and the pre- and
     * post-execute hooks do nothing beyond their superclass.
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
            // HTTPHandler gets the activity as a context both when created and in the call.
            HTTPHandler sh = new HTTPHandler(voltage_setting.this);
            sh.makeServiceCall(url, voltage_setting.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Confirms an alert on/off command for the given switch. type is used only in the question
     * text, while message is the command that is sent.
     */
    private void alert_switch(String type, final String message, final SwitchCompat switch_) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Voltage Alert");
        builder.setCancelable(false);
        String msg = "Do you want to "+type+"?";
        builder.setMessage(msg);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining undoes the flip made by the original click. It then re-runs update,
                // which sets the switch again from the stored status so the view matches the last
                // known device state.
                switch_click = 2;
                if (switch_.isChecked()){
                    switch_.setChecked(false);
                } else {
                    switch_.setChecked(true);
                }
                try {
                    update();
                } catch (Exception e) {
                    Log.e(TAG, "Voltage Settings db null" + e.toString());
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Same request building as in alert, but without collapsing panels. The switch
                // keeps its new state even if sending fails.
                try {
                    Random randomNum = new Random();
                    int randomNo = randomNum.nextInt(90000) + 10000;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        voltage_setting_url = "https://device-server.example/http.php?action=settings" + "&unit_id=" +
                                URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") +
                                "&date=" + URLEncoder.encode(time1(), "UTF-8") + "&device=android" + "&user=" +
                                URLEncoder.encode(login.getString(id_+"_user_state", "a1").toUpperCase(), "UTF-8") + "&" +
                                "mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                "&random_no=" + URLEncoder.encode(""+randomNo, "UTF-8");
                        new GetContacts(voltage_setting_url).execute();
                    } else {
                        voltage_setting_url = "http://device-server.example/http.php?action=settings" + "&unit_id=" +
                                URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") +
                                "&date=" + URLEncoder.encode(time1(), "UTF-8") + "&device=android" + "&user=" +
                                URLEncoder.encode(login.getString(id_+"_user_state", "a1").toUpperCase(), "UTF-8") + "&" +
                                "mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                "&random_no=" + URLEncoder.encode(""+randomNo, "UTF-8");
                        new GetContacts(voltage_setting_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
            }
        });
        // Uses the same window animation step as alert, applied before the dialog is shown.
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        dialog.show();
    }
}
