/*
 * Lets the user view and switch the operating mode of one unit, identified by the "Field" and "ID"
 * extras. Tapping a label opens that mode's own screen. Toggling a switch asks for confirmation,
 * then sends a settings command over HTTP with a random five-digit number and polls a cmd_ack
 * request for a minute. A pending choice is stored as id_ + "_switch" in the Login preferences.
 * update() redraws the switches from that pending choice, or else from the cached live status. The
 * DCON_RECEIVED broadcast, registered from onResume to onPause, reruns update() or clears the
 * pending choice.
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
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class mode_setting extends AppCompatActivity {

    /**
     * Also sent as the "way" extra when opening the manual and back-wash screens.
     */
    String TAG = "mode_setting";
    SwitchCompat switch_cyclic, switch_back_wash, switch_cyclic_flow, switch_real_day, switch_manual;
    TextView text_cyclic, text_back_wash, text_cyclic_flow, text_real_day, text_manual;
    /**
     * msg holds the command picked by the last switch tap, and response holds the last broadcast
     * payload. mode_setting_url is rebuilt before every request; each GetContacts copies it at
     * construction, so a later rebuild does not change a request already queued.
     */
    String field_name, id_, msg, response, mode_setting_url, random_response;
    /**
     * mode and valve_s say which switches are shown, login holds the pending switch and the ack
     * answer, and data holds the cached live status read by update().
     */
    SharedPreferences mode, login, data, valve_s;
    /**
     * Parts of field 9 of the live status, split on '-'; index 0 picks the mode family and index 1
     * the timer kind.
     */
    String[] timer_mode;
    /**
     * The ack poll started by the last confirmed switch change; onFinish() may restart it.
     */
    CountDownTimer cd_timer;

    /**
     * Runs only while registered between onResume() and onPause(), so update() is never called on
     * a paused screen by this path.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            response = intent.getExtras().getString("data_msg_out");
            if (response!=null){
                // A "random@2" payload drops the pending switch without redrawing; the next
                // update() then falls back to the live status.
                if (response.contains("random@2")) {
                    SharedPreferences.Editor editor = login.edit();
                    editor.remove(id_ + "_switch");
                    editor.apply();
                    editor.clear();
                } else {
                    try {
                        // update() throws when the cached live status has fewer than ten comma
                        // fields, or when the mode part lacks a '-' it needs; the exception is
                        // logged and the switches keep their state.
                        update();
                    }catch (Exception e) {
                        Log.e(TAG, "update error "+e.toString());
                    }
                }
            }
        }
    };
    /**
     * Created in onCreate() with the single action DCON_RECEIVED, and used by registerReceiver()
     * in onResume().
     */
    IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_setting);

        // The launching intent must carry extras with a non-null "Field"; otherwise setTitle()
        // below throws and the activity fails to start.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");

        setTitle(field_name.toUpperCase());
        // All four are private preference files shared by name, so values written by other screens
        // of the app are visible here.
        mode = getSharedPreferences("Mode", Context.MODE_PRIVATE);
        login = getSharedPreferences("Login", Context.MODE_PRIVATE);
        data = getSharedPreferences("data", Context.MODE_PRIVATE);
        valve_s = getSharedPreferences("Valve", Context.MODE_PRIVATE);

        text_cyclic = (TextView) findViewById(R.id.text_cyclic_mode);
        text_cyclic_flow = (TextView) findViewById(R.id.text_flow_cyclic_mode);
        text_real_day = (TextView) findViewById(R.id.text_real_day);
        switch_cyclic = (SwitchCompat) findViewById(R.id.switch_cyclic);
        switch_cyclic_flow = (SwitchCompat) findViewById(R.id.switch_cyclic_flow);
        switch_real_day = (SwitchCompat) findViewById(R.id.switch_real_day);

        text_manual = (TextView) findViewById(R.id.text_manual_mode);
        switch_manual = (SwitchCompat) findViewById(R.id.switch_manual);
        text_back_wash = (TextView) findViewById(R.id.text_back_wash);
        switch_back_wash = (SwitchCompat) findViewById(R.id.switch_back_wash_timer);

        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");

        // Every switch starts hidden; onResume() always follows onCreate() and calls update(),
        // which shows each switch whose preference key is set.
        switch_cyclic.setVisibility(View.GONE);
        switch_cyclic_flow.setVisibility(View.GONE);
        switch_real_day.setVisibility(View.GONE);
        switch_manual.setVisibility(View.GONE);
        switch_back_wash.setVisibility(View.GONE);

        // Each label opens the editor for its mode and passes the same "Field" and "ID" extras, so
        // the next screen works on the same unit.
        text_cyclic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send_msg = new Intent(mode_setting.this, cyclic_mode.class);
                send_msg.putExtra("Field", field_name);
                send_msg.putExtra("ID", id_);
                startActivity(send_msg);
            }
        });

        text_cyclic_flow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send_msg = new Intent(mode_setting.this, cyclic_flow_mode.class);
                send_msg.putExtra("Field", field_name);
                send_msg.putExtra("ID", id_);
                startActivity(send_msg);
            }
        });

        text_real_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send_msg = new Intent(mode_setting.this, real_day_mode.class);
                send_msg.putExtra("Field", field_name);
                send_msg.putExtra("ID", id_);
                startActivity(send_msg);
            }
        });

        // Manual and back wash also get a "mode" value and this screen's TAG as "way", unlike the
        // three timer editors.
        text_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send_msg = new Intent(mode_setting.this, manual.class);
                send_msg.putExtra("Field", field_name);
                send_msg.putExtra("ID", id_);
                send_msg.putExtra("mode", "manual");
                send_msg.putExtra("way", TAG);
                startActivity(send_msg);
            }
        });

        text_back_wash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send_msg = new Intent(mode_setting.this, back_wash.class);
                send_msg.putExtra("Field", field_name);
                send_msg.putExtra("ID", id_);
                send_msg.putExtra("mode", "back-wash");
                send_msg.putExtra("way", TAG);
                startActivity(send_msg);
            }
        });

        // SwitchCompat has already flipped its checked state when this runs, so isChecked() is the
        // new state: checked sends "ET01", unchecked sends "DVT".
        switch_cyclic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_cyclic.isChecked()) {
                    msg = "ET01";
                    alert_switch("Enable Cyclic Timer", "start cyclic timer", msg, switch_cyclic);
                } else {
                    msg = "DVT";
                    alert_switch("Disable Cyclic Timer", "stop cyclic timer", msg, switch_cyclic);
                }
            }
        });

        switch_cyclic_flow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_cyclic_flow.isChecked()) {
                    msg = "ET02";
                    alert_switch("Enable Cyclic Flow", "start cyclic flow", msg, switch_cyclic_flow);
                } else {
                    msg = "DVT";
                    alert_switch("Disable Cyclic Flow", "stop cyclic flow", msg, switch_cyclic_flow);
                }
            }
        });

        switch_real_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_real_day.isChecked()) {
                    msg = "ET03";
                    alert_switch("Enable real time with day", "start real time with day", msg, switch_real_day);
                } else {
                    msg = "DVT";
                    alert_switch("Disable real time with day", "stop real time with day", msg, switch_real_day);
                }
            }
        });

        // Only unchecking acts here; checking the manual switch sends nothing and leaves it
        // checked until the next update().
        switch_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!switch_manual.isChecked()) {
                    msg = "MOFF";
                    alert_switch("Disable manual mode", "stop manual", msg, switch_manual);
                }
            }
        });

        // Like manual mode, only unchecking sends "MOFF"; checking does nothing.
        switch_back_wash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!switch_back_wash.isChecked()) {
                    msg = "MOFF";
                    alert_switch("Disable back wash", "stop back wash", msg, switch_back_wash);
                }
            }
        });
    }

    /**
     * Confirms a switch change. "No" undoes the toggle. "Yes" sends the command, records the
     * pending state under a key picked by title, and starts the ack poll. title must match one of
     * the case labels below, or no pending state is stored.
     */
    private void alert_switch(final String title, final String action, final String message, final SwitchCompat toggle) {
        AlertDialog.Builder builder;
        // From Lollipop the dialog uses the Material light alert theme; older versions use the
        // default theme.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(title);
        // Not cancelable, so the dialog closes only through "No" or "Yes" and the switch always
        // ends in a matching state.
        builder.setCancelable(false);
        builder.setMessage("Do you want to " + action + "?");
        // The switch was flipped before the dialog opened, so inverting it restores the state from
        // before the tap.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (toggle.isChecked()) {
                    toggle.setChecked(false);
                } else {
                    toggle.setChecked(true);
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dropping the old answer first means onFinish() sees only an answer stored after
                // this command was sent.
                SharedPreferences.Editor editor_ = login.edit();
                editor_.remove("random_response");
                editor_.apply();
                editor_.clear();

                // nextInt(90000) gives 0..89999, and adding 10000 gives 10000..99999, so the
                // number always has five digits; it is sent with the command and with every ack
                // request.
                int min = 10000;
                int max = 99999;
                Random r = new Random();
                final int random_no = r.nextInt(max - min + 1) + min;

                try {
                    // Lollipop and later use https, older versions plain http; the query is the
                    // same in both.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The user defaults to "a1", sent uppercased as "A1", and the mobile
                        // number defaults to empty. URLEncoder turns the space in time() into "+".
                        mode_setting_url = "https://unit-server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&date=" + URLEncoder.encode(time(), "UTF-8")
                                + "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")
                                + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")
                                +"&random_no=" + URLEncoder.encode(random_no+"", "UTF-8");
                        // execute() returns at once and the request runs in the background, so the
                        // code below does not wait for the server.
                        new GetContacts(mode_setting_url).execute();
                    } else {
                        mode_setting_url = "http://unit-server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&date=" + URLEncoder.encode(time(), "UTF-8")
                                + "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")
                                + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")
                                +"&random_no=" + URLEncoder.encode(random_no+"", "UTF-8");
                        new GetContacts(mode_setting_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }

                // Records the requested state so update() shows it at once, before the live status
                // catches up; it stays until an ack answer or a "random@2" broadcast removes it.
                SharedPreferences.Editor editor_1 = login.edit();
                switch (title) {
                    case "Enable Cyclic Timer":
                        editor_1.putString(id_ + "_switch", "e_cyclic_timer");
                        break;
                    case "Enable Cyclic Flow":
                        editor_1.putString(id_ + "_switch", "e_cyclic_flow");
                        break;
                    case "Enable real time with day":
                        editor_1.putString(id_ + "_switch", "e_real_day");
                        break;
                    case "Disable Cyclic Timer":
                        editor_1.putString(id_ + "_switch", "d_cyclic_timer");
                        break;
                    case "Disable Cyclic Flow":
                        editor_1.putString(id_ + "_switch", "d_cyclic_flow");
                        break;
                    case "Disable real time with day":
                        editor_1.putString(id_ + "_switch", "d_real_day");
                        break;
                    case "Disable manual mode":
                        editor_1.putString(id_ + "_switch", "d_manual");
                        break;
                    case "Disable back wash":
                        editor_1.putString(id_ + "_switch", "d_back_wash");
                        break;
                }
                editor_1.apply();
                editor_1.clear();

                // Poll the command acknowledgement every 10 s for one minute
                cd_timer = new CountDownTimer(60000, 10000) {
                    // CountDownTimer calls onTick at start and about every 10 s of its 60 s run,
                    // so up to six ack requests are sent, each carrying the same message and
                    // random_no captured from this dialog.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.e(TAG,"on tick timer ");
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Same https/http split as the settings request; device_type is
                                // fixed to DCON.
                                mode_setting_url = "https://unit-server.example/http.php?action=cmd_ack&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                        + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&device_type=DCON&random_no=" + URLEncoder.encode(random_no+"", "UTF-8");
                                new GetContacts(mode_setting_url).execute();
                            } else {
                                mode_setting_url = "http://unit-server.example/http.php?action=cmd_ack&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                        + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&device_type=DCON&random_no=" + URLEncoder.encode(random_no+"", "UTF-8");
                                new GetContacts(mode_setting_url).execute();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "URL error " + e.toString());
                        }
                    }

                    @Override
                    public void onFinish() {

                            // Sends one last ack request, but that request is async, so the answer
                            // read just below comes from earlier ack responses, not this one.
                            try {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mode_setting_url = "https://unit-server.example/http.php?action=cmd_ack&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                            + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&device_type=DCON&random_no=" + URLEncoder.encode(random_no+"", "UTF-8");
                                    new GetContacts(mode_setting_url).execute();
                                } else {
                                    mode_setting_url = "http://unit-server.example/http.php?action=cmd_ack&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                            + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&device_type=DCON&random_no=" + URLEncoder.encode(random_no+"", "UTF-8");
                                    new GetContacts(mode_setting_url).execute();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "URL error " + e.toString());
                            }

                            // random@1 restarts polling; the other known answers clear the pending switch state
                            random_response = login.getString("random_response", "");
                            if (random_response.trim().equals("random@0")) {
                                SharedPreferences.Editor editor = login.edit();
                                editor.remove(id_ + "_switch");
                                editor.apply();
                                editor.clear();
                            } else if (random_response.trim().equals("random@1")) {
                                // Restarts this same timer, giving another minute of polling with
                                // the same command and random number.
                                cd_timer.start();
                            } else if (random_response.trim().equals("random@2") || random_response.trim().equals("random@3")) {
                                SharedPreferences.Editor editor = login.edit();
                                editor.remove(id_ + "_switch");
                                editor.apply();
                                editor.clear();
                            } else if (random_response.trim().equals("random@4")) {
                                SharedPreferences.Editor editor = login.edit();
                                editor.remove(id_ + "_switch");
                                editor.apply();
                                editor.clear();
                            }
                    }
                };
                cd_timer.start();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        dialog.show();

    }

    /**
     * Local time in the device's default locale, for example "yyyy-MM-dd HH:mm:ss" gives a date, a
     * space and a 24-hour time; sent as the date parameter of the settings request.
     */
    private String time() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date now = new Date();
        return sdf.format(now);
    }

    /**
     * Asks the server for fresh live status, registers the receiver and redraws from the cached
     * values; the switches change again when a broadcast arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mode_setting_url = "https://unit-server.example/http.php?action=dcon_live&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                new GetContacts(mode_setting_url).execute();
            } else {
                mode_setting_url = "http://unit-server.example/http.php?action=dcon_live&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                new GetContacts(mode_setting_url).execute();
            }
        } catch (Exception e) {
            Log.e(TAG, "URL error " + e.toString());
        }

        // Only broadcasters holding HTTPHandler.DATA_PERMISSION reach this receiver; onPause()
        // unregisters it, keeping registration paired with the visible lifetime.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        try {
            update();
        }catch (Exception e){
            Log.e(TAG,"update error "+e.toString());
        }
    }

    /**
     * Redraws the switches in two steps: first which switches exist, from the Mode and Valve
     * preferences, then which is on, from the pending switch or the live status. The second step
     * can hide switches the first showed. It also writes the _manual and _back_valve keys, so the
     * next call's first step agrees with the current mode.
     */
    private void update(){
        // INVISIBLE keeps the switch's space in the layout, unlike the GONE used in onCreate() and
        // later in this method.
        if (!mode.getString(id_ + "_mode_1_main", "").equals("")) {
            switch_cyclic.setVisibility(View.VISIBLE);
        } else {
            switch_cyclic.setVisibility(View.INVISIBLE);
        }
        if (!mode.getString(id_ + "_mode_2_main", "").equals("")) {
            switch_cyclic_flow.setVisibility(View.VISIBLE);
        } else {
            switch_cyclic_flow.setVisibility(View.INVISIBLE);
        }
        if (!mode.getString(id_ + "_mode_3_main", "").equals("")) {
            switch_real_day.setVisibility(View.VISIBLE);
        } else {
            switch_real_day.setVisibility(View.INVISIBLE);
        }
        if (!mode.getString(id_ + "_manual", "").equals("")) {
            switch_manual.setVisibility(View.VISIBLE);
        } else {
            switch_manual.setVisibility(View.INVISIBLE);
        }
        if (!valve_s.getString(id_ + "_back_valve", "").equals("")) {
            switch_back_wash.setVisibility(View.VISIBLE);
        } else {
            switch_back_wash.setVisibility(View.INVISIBLE);
        }
        // Field 9 of the cached live status, split on '-', holds the current timer mode
        timer_mode = data.getString(id_ + "_live", "").split(",")[9].split("-");
        // An empty pending switch means no confirmed change is waiting, so the state comes from
        // the device's live status.
        if (login.getString(id_ + "_switch", "").equals("")) {
            // Tests use contains() in this order, so a part such as "10" already matches the "0"
            // case and never reaches the "1" case.
            if (timer_mode[0].contains("0")) {
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                switch_manual.setVisibility(View.GONE);
                switch_back_wash.setVisibility(View.GONE);
                // Clearing these keys keeps the manual and back-wash switches hidden on the next
                // update(), not just now.
                SharedPreferences.Editor editor = mode.edit();
                editor.remove(id_ + "_manual");
                editor.apply();
                editor.clear();
                SharedPreferences.Editor editor_3 = valve_s.edit();
                editor_3.remove(id_ + "_back_valve");
                editor_3.apply();
                editor_3.clear();
            } else if (timer_mode[0].contains("1")) {
                // Needs a second '-' part. For example, "1-2" splits to ["1","2"] and turns on
                // only cyclic flow; if the second part matches none of 1, 2 or 3, nothing changes.
                if (timer_mode[1].contains("1")) {
                    switch_manual.setVisibility(View.GONE);
                    switch_back_wash.setVisibility(View.GONE);
                    switch_cyclic.setChecked(true);
                    switch_cyclic_flow.setChecked(false);
                    switch_real_day.setChecked(false);
                    SharedPreferences.Editor editor = mode.edit();
                    editor.remove(id_ + "_manual");
                    editor.apply();
                    editor.clear();
                    SharedPreferences.Editor editor_3 = valve_s.edit();
                    editor_3.remove(id_ + "_back_valve");
                    editor_3.apply();
                    editor_3.clear();
                } else if (timer_mode[1].contains("2")) {
                    switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.GONE);
                    switch_cyclic.setChecked(false);
                    switch_cyclic_flow.setChecked(true);
                    switch_real_day.setChecked(false);
                    SharedPreferences.Editor editor = mode.edit();
                    editor.remove(id_ + "_manual");
                    editor.apply();
                    editor.clear();
                    SharedPreferences.Editor editor_3 = valve_s.edit();
                    editor_3.remove(id_ + "_back_valve");
                    editor_3.apply();
                    editor_3.clear();
                } else if (timer_mode[1].contains("3")) {
                    switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.GONE);
                    switch_cyclic.setChecked(false);
                    switch_cyclic_flow.setChecked(false);
                    switch_real_day.setChecked(true);
                    SharedPreferences.Editor editor = mode.edit();
                    editor.remove(id_ + "_manual");
                    editor.apply();
                    editor.clear();
                    SharedPreferences.Editor editor_3 = valve_s.edit();
                    editor_3.remove(id_ + "_back_valve");
                    editor_3.apply();
                    editor_3.clear();
                }
            } else if (timer_mode[0].contains("3")) {
                // Mode "3" checks manual and stores id_ + "_manual", so the next call's first step
                // shows the manual switch.
                switch_manual.setChecked(true);
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                switch_back_wash.setVisibility(View.GONE);
                SharedPreferences.Editor editor = mode.edit();
                editor.putString(id_ + "_manual", "manual");
                editor.apply();
                editor.clear();
            } else if (timer_mode[0].contains("4")) {
                // Mode "4" shows and checks back wash and stores id_ + "_back_valve" for the next
                // call; the manual switch keeps whatever state step one gave it.
                switch_manual.setChecked(true);
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                switch_back_wash.setVisibility(View.VISIBLE);
                switch_back_wash.setChecked(true);
                SharedPreferences.Editor editor = valve_s.edit();
                editor.putString(id_ + "_back_valve", "_back_valve");
                editor.apply();
                editor.clear();
            }
        } else {
            // A pending switch overrides the live status: the screen shows the requested state
            // until the pending key is removed.
            if (login.getString(id_ + "_switch", "").equals("e_cyclic_timer")) {
                switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.GONE);
                switch_cyclic.setChecked(true);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                SharedPreferences.Editor editor = mode.edit();
                editor.remove(id_ + "_manual");
                editor.apply();
                editor.clear();
                SharedPreferences.Editor editor_3 = valve_s.edit();
                editor_3.remove(id_ + "_back_valve");
                editor_3.apply();
                editor_3.clear();
            } else if (login.getString(id_ + "_switch", "").equals("e_cyclic_flow")) {
                switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.GONE);
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(true);
                switch_real_day.setChecked(false);
                SharedPreferences.Editor editor = mode.edit();
                editor.remove(id_ + "_manual");
                editor.apply();
                editor.clear();
                SharedPreferences.Editor editor_3 = valve_s.edit();
                editor_3.remove(id_ + "_back_valve");
                editor_3.apply();
                editor_3.clear();
            } else if (login.getString(id_ + "_switch", "").equals("e_real_day")) {
                switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.GONE);
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(true);
                SharedPreferences.Editor editor = mode.edit();
                editor.remove(id_ + "_manual");
                editor.apply();
                editor.clear();
                SharedPreferences.Editor editor_3 = valve_s.edit();
                editor_3.remove(id_ + "_back_valve");
                editor_3.apply();
                editor_3.clear();
            } else if (login.getString(id_ + "_switch", "").equals("d_cyclic_timer")) {
                switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.GONE);
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                SharedPreferences.Editor editor = mode.edit();
                editor.remove(id_ + "_manual");
                editor.apply();
                editor.clear();
                SharedPreferences.Editor editor_3 = valve_s.edit();
                editor_3.remove(id_ + "_back_valve");
                editor_3.apply();
                editor_3.clear();
            } else if (login.getString(id_ + "_switch", "").equals("d_cyclic_flow")) {
                switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.GONE);
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                SharedPreferences.Editor editor = mode.edit();
                editor.remove(id_ + "_manual");
                editor.apply();
                editor.clear();
                SharedPreferences.Editor editor_3 = valve_s.edit();
                editor_3.remove(id_ + "_back_valve");
                editor_3.apply();
                editor_3.clear();
            } else if (login.getString(id_ + "_switch", "").equals("d_real_day")) {
                switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.GONE);
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                SharedPreferences.Editor editor = mode.edit();
                editor.remove(id_ + "_manual");
                editor.apply();
                editor.clear();
                SharedPreferences.Editor editor_3 = valve_s.edit();
                editor_3.remove(id_ + "_back_valve");
                editor_3.apply();
                editor_3.clear();
            } else if (login.getString(id_ + "_switch", "").equals("e_manual")) {
                switch_manual.setChecked(true);
                switch_cyclic.setChecked(false);
                switch_back_wash.setVisibility(View.GONE);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                SharedPreferences.Editor editor_3 = valve_s.edit();
                editor_3.remove(id_ + "_back_valve");
                editor_3.apply();
                editor_3.clear();
            } else if (login.getString(id_ + "_switch", "").equals("d_manual")) {
                switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.GONE);
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                SharedPreferences.Editor editor_3 = valve_s.edit();
                editor_3.remove(id_ + "_back_valve");
                editor_3.apply();
                editor_3.clear();
            }else if (login.getString(id_ + "_switch", "").equals("e_back_wash")) {
                switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.VISIBLE);
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                switch_back_wash.setChecked(true);
                SharedPreferences.Editor editor = mode.edit();
                editor.remove(id_ + "_manual");
                editor.apply();
                editor.clear();
            } else if (login.getString(id_ + "_switch", "").equals("d_back_wash")) {
                switch_manual.setVisibility(View.GONE);switch_back_wash.setVisibility(View.GONE);
                switch_cyclic.setChecked(false);
                switch_cyclic_flow.setChecked(false);
                switch_real_day.setChecked(false);
                SharedPreferences.Editor editor = mode.edit();
                editor.remove(id_ + "_manual");
                editor.apply();
                editor.clear();
            }
        }
    }

    /**
     * Must match registerReceiver() in onResume(); unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(intentReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes this screen and goes back to the previous activity.
        if (item.getItemId() == R.id.action_home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so each task holds a reference to this activity while it runs; the lint
     * warning about that is suppressed.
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
            HTTPHandler sh = new HTTPHandler(mode_setting.this);
            sh.makeServiceCall(url, mode_setting.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
