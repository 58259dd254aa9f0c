/*
 * Shows one unit's stored status settings in a fragment and lets the user ask the server for fresh
 * ones. A tap on the refresh icon sends the STA, STA2 and STA4 commands at 0, 400 and 900 ms. Each
 * command goes through its own GetContacts background task, which hands the URL to HTTPHandler.
 * While the fragment is resumed, a receiver listens for the "DCON_RECEIVED" broadcast and then
 * calls update(), which re-reads comma-separated strings from the "data" preferences and writes
 * labels into the views. onCreate must set id_ and the filter, and init must bind the views,
 * before update or a refresh runs.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Fragment keyed by the unit ID read from the host activity's intent; id_ prefixes every
 * preference key read here and becomes the unit_id request parameter.
 */
public class status extends Fragment {
    /**
     * Fields filled by update from the stored strings; each array field holds one comma field
     * split again on "-". They persist between calls, so a later update that fails to reassign one
     * keeps the value from the earlier run.
     */
    String TAG = "status", field_name, response, id_, sta_phase, sta_pod, sta_star_to_delta, sta_sms_mode, ct_coil
            , sta_light[], sta_2_3_phase[], format, sta_on_relay, status_url, timer_mode[], sta_log_sms, sta_network_time
            , sta_single_phase, sta_dry_run[], sta_over_load[], sta_dry_resume[], sta_dry_sense[], sta_high_low[], manual_timer_mode, manual_mode, valve_feedback, transformer_feedback, sta_pressure[], sta_low_pressure[];
    /**
     * Field 20 of this unit's "_live" string, shown as stored.
     */
    String network_range;
    TextView text_phase, text_power_on_delay, text_star_delta, text_2_3, text_dry_run_sensing, text_two_three_delay, text_on_relay, text_light, text_light_on, text_light_off, text_network_time, text_2, text_3,
            text_reply_sms, text_reply_log, text_voltage_indication, text_single_phase, text_3_phase_dry, text_3_phase_over, text_2_phase_dry, text_2_phase_over, text_update,
            text_dry_run_resuming, text_dry_run_resuming_delay, text_dry_run_sensing_delay, text_6, text_12, text_13, text_14, text_15, text_16, text_17, text_18, text_19, text_20, text_21, text_22, text_23, text_24, text_25, text_26, text_27, text_28, text_29, text_30, text_31, text_32, text_33,
            text_34,text_35, text_45, text_unit_id, text_47, text_48, text_49, text_50, text_ct_type, text_timer_mode, text_manual_timer_mode, text_manual_mode, text_valve_feedback, text_transformer_feedback, text_51, text_pressure_status, text_52, text_battery_voltage, text_53, text_battery_percent, text_54, text_network_range, text_55, text_master_1, text_master_2,
            text_56, text_57, text_58, text_59, text_60, text_61, text_62, text_voltage_alert, text_3_high, text_3_low, text_2_high, text_2_low, text_63, text_64, text_65, text_low_pressure_status, text_low_sense_status;
    /**
     * login holds per-user options (time_format, "_user_state", login_number, the voltage type)
     * and data holds the status strings read by update; all three are opened in onCreateView.
     */
    SharedPreferences login, valve_s, data;
    ImageView img_refresh;

    /**
     * Public no-argument constructor so the framework can recreate the fragment; all setup happens
     * in the lifecycle methods.
     */
    public status() {

    }

    /**
     * Builds the fragment with an argument bundle holding the int 1 under "someInt" and the title
     * "Status" under "someTitle".
     */
    public static status newInstance() {
        status fragment = new status();
        Bundle args = new Bundle();
        args.putInt("someInt", 1);
        args.putString("someTitle", "Status");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        field_name = getActivity().getIntent().getExtras().getString("Field");
        id_ = getActivity().getIntent().getExtras().getString("ID");
        // Built once here and reused by every onResume registration; it matches only the
        // "DCON_RECEIVED" action.
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_status, container, false);
        // The preferences are opened before init and before the listener is attached, since update
        // and the URL builder both read them.
        login = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        data = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        valve_s = getActivity().getSharedPreferences("Valve", Context.MODE_PRIVATE);

        init(rootView);

        // Spins the icon and sends three commands; the icon stops when a broadcast arrives or when
        // the 130 s timer ends, whichever comes first.
        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                img_refresh.startAnimation(rotation);
                try {
                    // Each request draws its own random_no in 10000..99999, that is 10000 plus
                    // 0..89999.
                    int n = 10000 + new Random().nextInt(90000);
                    // API 21 and above use https; older versions take the http branch with the
                    // same query.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Query values are the unit ID, the command, the local timestamp from
                        // time(), this unit's stored user state upper-cased ("A1" when absent),
                        // and the login number with "" as default, each URL-encoded as UTF-8.
                        status_url = "https://portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=STA&date="
                                + URLEncoder.encode(time(), "UTF-8") + "&device=android&user="
                                + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no="
                                + URLEncoder.encode("" + n, "UTF-8");
                        // The URL is copied into the task's constructor, so later overwrites of
                        // status_url by the delayed runnables do not change what this task sends.
                        new GetContacts(status_url).execute();
                    } else {
                        status_url = "http://portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=STA&date="
                                + URLEncoder.encode(time(), "UTF-8") + "&device=android&user="
                                + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no="
                                + URLEncoder.encode("" + n, "UTF-8");
                        new GetContacts(status_url).execute();
                    }
                } catch (Exception e) {
                    // An encoding failure, or a null unit ID rejected by URLEncoder, drops only
                    // this request; the two delayed requests below are still scheduled.
                    Log.e(TAG, "URL error " + e.toString());
                }
                // Created inside the click handler on the main thread, so it posts to the main
                // looper and the URL is built there before the task starts.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int n = 10000 + new Random().nextInt(90000);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Same request with command STA2, sent 400 ms after STA.
                                status_url = "https://portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=STA2&date="
                                        + URLEncoder.encode(time(), "UTF-8") + "&device=android&user="
                                        + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no="
                                        + URLEncoder.encode("" + n, "UTF-8");
                                new GetContacts(status_url).execute();
                            } else {
                                status_url = "http://portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=STA2&date="
                                        + URLEncoder.encode(time(), "UTF-8") + "&device=android&user="
                                        + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no="
                                        + URLEncoder.encode("" + n, "UTF-8");
                                new GetContacts(status_url).execute();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "URL error " + e.toString());
                        }
                    }
                }, 400);

                final Handler handler2 = new Handler();
                // Third request, command STA4, sent 900 ms after the tap, which is 500 ms after
                // STA2. With the default serial AsyncTask executor, the background work of the
                // three tasks runs one after another in start order.
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int n = 10000 + new Random().nextInt(90000);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                status_url = "https://portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=STA4&date="
                                        + URLEncoder.encode(time(), "UTF-8") + "&device=android&user="
                                        + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no="
                                        + URLEncoder.encode("" + n, "UTF-8");
                                new GetContacts(status_url).execute();
                            } else {
                                status_url = "http://portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=STA4&date="
                                        + URLEncoder.encode(time(), "UTF-8") + "&device=android&user="
                                        + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no="
                                        + URLEncoder.encode("" + n, "UTF-8");
                                new GetContacts(status_url).execute();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "URL error " + e.toString());
                        }
                    }
                }, 900);


                // 130 * 1000 = 130000 ms, with 1 s ticks that do nothing; onFinish only clears the
                // animation. Each tap starts its own timer.
                new CountDownTimer(130 * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        img_refresh.clearAnimation();
                    }

                }.start();
            }
        });
        return rootView;
    }

    /**
     * Binds every view field to the inflated layout; it must run before update writes to these
     * views and before the refresh listener uses img_refresh.
     */
    private void init(View v) {
        text_phase = (TextView) v.findViewById(R.id.text_phase);
        text_dry_run_sensing_delay = (TextView) v.findViewById(R.id.text_dry_run_sensing_delay);
        text_power_on_delay = (TextView) v.findViewById(R.id.text_power_on_delay);
        text_star_delta = (TextView) v.findViewById(R.id.text_star_delta);
        text_dry_run_sensing = (TextView) v.findViewById(R.id.text_dry_run_sensing);
        text_two_three_delay = (TextView) v.findViewById(R.id.text_2_3_phase_delay);
        text_2_3 = (TextView) v.findViewById(R.id.text_2_3_phase);
        text_on_relay = (TextView) v.findViewById(R.id.text_on_relay);
        text_light = (TextView) v.findViewById(R.id.text_light);
        text_light_on = (TextView) v.findViewById(R.id.text_light_on);
        text_light_off = (TextView) v.findViewById(R.id.text_light_off);
        text_network_time = (TextView) v.findViewById(R.id.text_network_time);
        text_network_range = (TextView) v.findViewById(R.id.text_network_range);

        text_reply_sms = (TextView) v.findViewById(R.id.text_reply_sms);
        text_reply_log = (TextView) v.findViewById(R.id.text_reply_log);
        text_voltage_indication = (TextView) v.findViewById(R.id.text_voltage_indication);
        text_single_phase = (TextView) v.findViewById(R.id.text_single_phase);
        text_dry_run_resuming = (TextView) v.findViewById(R.id.text_dry_run_resume);
        text_3_phase_dry = (TextView) v.findViewById(R.id.text_3_phase_dry);
        text_3_phase_over = (TextView) v.findViewById(R.id.text_3_phase_over);
        text_2_phase_dry = (TextView) v.findViewById(R.id.text_2_phase_dry);
        text_2_phase_over = (TextView) v.findViewById(R.id.text_2_phase_over);
        text_update = (TextView) v.findViewById(R.id.text_status_update);
        img_refresh = (ImageView) v.findViewById(R.id.img_refresh_status);

        text_dry_run_resuming_delay = (TextView) v.findViewById(R.id.text_dry_resuming_delay);
        text_2 = (TextView) v.findViewById(R.id.text_2);
        text_3 = (TextView) v.findViewById(R.id.text_3);
        text_6 = (TextView) v.findViewById(R.id.text_6);
        text_12 = (TextView) v.findViewById(R.id.text_12);
        text_13 = (TextView) v.findViewById(R.id.text_13);
        text_14 = (TextView) v.findViewById(R.id.text_14);
        text_15 = (TextView) v.findViewById(R.id.text_15);
        text_16 = (TextView) v.findViewById(R.id.text_16);
        text_17 = (TextView) v.findViewById(R.id.text_17);
        text_18 = (TextView) v.findViewById(R.id.text_18);
        text_19 = (TextView) v.findViewById(R.id.text_19);
        text_20 = (TextView) v.findViewById(R.id.text_20);
        text_21 = (TextView) v.findViewById(R.id.text_21);
        text_22 = (TextView) v.findViewById(R.id.text_22);
        text_23 = (TextView) v.findViewById(R.id.text_23);
        text_24 = (TextView) v.findViewById(R.id.text_24);
        text_25 = (TextView) v.findViewById(R.id.text_25);
        text_26 = (TextView) v.findViewById(R.id.text_26);
        text_27 = (TextView) v.findViewById(R.id.text_27);
        text_28 = (TextView) v.findViewById(R.id.text_28);
        text_29 = (TextView) v.findViewById(R.id.text_29);
        text_30 = (TextView) v.findViewById(R.id.text_30);
        text_31 = (TextView) v.findViewById(R.id.text_31);
        text_32 = (TextView) v.findViewById(R.id.text_32);
        text_33 = (TextView) v.findViewById(R.id.text_33);
        text_34 = (TextView) v.findViewById(R.id.text_34);
        text_35 = (TextView) v.findViewById(R.id.text_35);
        text_45 = (TextView) v.findViewById(R.id.text_45);
        text_unit_id = (TextView) v.findViewById(R.id.text_unit_id);
        text_47 = (TextView) v.findViewById(R.id.text_47);
        text_48 = (TextView) v.findViewById(R.id.text_48);
        text_49 = (TextView) v.findViewById(R.id.text_49);
        text_50 = (TextView) v.findViewById(R.id.text_50);
        text_ct_type = (TextView) v.findViewById(R.id.text_ct_type);
        text_timer_mode = (TextView) v.findViewById(R.id.text_timer_mode);
        text_manual_timer_mode = (TextView) v.findViewById(R.id.text_manual_timer);
        text_manual_mode = (TextView) v.findViewById(R.id.text_manual);
        text_valve_feedback = (TextView) v.findViewById(R.id.text_valve_feedback);
        text_transformer_feedback = (TextView) v.findViewById(R.id.text_transformer_feedback);
        text_51 = (TextView) v.findViewById(R.id.text_51);
        text_pressure_status = (TextView) v.findViewById(R.id.text_pressure_status);
        text_52 = (TextView) v.findViewById(R.id.text_52);
        text_battery_voltage = (TextView) v.findViewById(R.id.text_battery_voltage);
        text_53 = (TextView) v.findViewById(R.id.text_53);
        text_battery_percent = (TextView) v.findViewById(R.id.text_battery_percentage);
        text_54 = (TextView) v.findViewById(R.id.text_54);
        text_55 = (TextView) v.findViewById(R.id.text_55);
        text_master_1 = (TextView) v.findViewById(R.id.text_master_1);
        text_master_2 = (TextView) v.findViewById(R.id.text_master_2);
        text_56 = (TextView) v.findViewById(R.id.text_56);
        text_57 = (TextView) v.findViewById(R.id.text_57);
        text_58 = (TextView) v.findViewById(R.id.text_58);
        text_59 = (TextView) v.findViewById(R.id.text_59);
        text_60 = (TextView) v.findViewById(R.id.text_60);
        text_61 = (TextView) v.findViewById(R.id.text_61);
        text_62 = (TextView) v.findViewById(R.id.text_62);
        text_voltage_alert = (TextView) v.findViewById(R.id.text_voltage_alert);
        text_3_high = (TextView) v.findViewById(R.id.text_3_high_voltage);
        text_3_low = (TextView) v.findViewById(R.id.text_3_low_voltage);
        text_2_high = (TextView) v.findViewById(R.id.text_2_high_voltage);
        text_2_low = (TextView) v.findViewById(R.id.text_2_low_voltage);
        text_63 = (TextView) v.findViewById(R.id.text_63);
        text_64 = (TextView) v.findViewById(R.id.text_64);
        text_65 = (TextView) v.findViewById(R.id.text_65);
        text_low_pressure_status = (TextView) v.findViewById(R.id.text_low_pressure_status);
        text_low_sense_status = (TextView) v.findViewById(R.id.text_low_sense_status);
    }

    /**
     * Built in onCreate, so it exists before the first onResume.
     */
    IntentFilter intentFilter;

    @Override
    public void onResume() {
        super.onResume();
        // Registered each time the fragment resumes, and only senders holding
        // HTTPHandler.DATA_PERMISSION are delivered. The following update redraws from stored
        // data, so values saved while the fragment was paused still appear.
        getActivity().registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        try {
            // Any runtime exception inside update, such as one from a too-short stored string, is
            // caught and logged here. Drawing stops at that point, and the remaining views keep
            // their previous text.
            update();
        } catch (Exception e) {
            Log.e(TAG, "Status db null" + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver added in onResume, so broadcasts sent while paused are not
        // delivered; the next onResume calls update to catch up.
        getActivity().unregisterReceiver(intentReceiver);
    }

    /**
     * Runs on the main thread for each matching broadcast. The icon stops on any such broadcast,
     * but views are redrawn only when the "data_msg_out" extra is present. That extra is kept in
     * response but not parsed; update reads the preferences instead.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            img_refresh.clearAnimation();
            response = _intent.getExtras().getString("data_msg_out");
            if (response != null) {
                try {
                    update();
                } catch (Exception e) {
                    Log.e(TAG, "Message db null" + e.toString());
                }
            }
        }
    };


    /**
     * Redraws the labels from this unit's "_sta1", "_live", "_dvn" and "_vcpf" strings, each a
     * comma-separated list indexed by position; it is called from onResume and from the receiver.
     */
    private void update() {
        // Nothing is drawn unless this unit's "_sta1" string is non-empty; the live, machine and
        // battery fields below are skipped along with it.
        if (!data.getString(id_ + "_sta1", "").equals("")) {
            // Field 20 is indexed directly, so a "_live" string with fewer than 21 comma fields
            // throws and ends update in the caller's catch before any later view is set.
            String[] live_static_data = data.getString(id_ + "_live","").split(",");
            if (live_static_data.length > 0) {
                network_range = live_static_data[20];
                text_network_range.setText(network_range);
                String[] live = data.getString(id_ + "_live", "").split(",");
                // With time_format 1, the default, the stamp is shown in 24-hour form as
                // change_date returns it; any other value rebuilds it in 12-hour form.
                if (login.getInt("time_format", 1) == 1) {
                    String time = change_date(live[3]);
                    text_update.setText("Last Synced @ " + time);
                } else {
                    String time = change_date(live[3]);
                    // time_format turns "HH:mm:ss dd/MM/yy" into "h:mm a dd/MM/yy", which splits
                    // into hour:minute, the AM/PM marker and the date. Seconds are then taken from
                    // the last two characters of raw field 3. For a raw time of 14:05:09 in an
                    // English default locale, the label reads "2:05:09 PM" followed by the date.
                    String[] split_time = time_format(time).split("\\s+");
                    text_update.setText("Last Synced @ " + split_time[0] + ":" + live[3].substring(live[3].length() - 2) + " " + split_time[1] + " " + split_time[2]);
                }
                text_unit_id.setText(id_);
                // The unit's voltage type "0" shows phase to neutral, while "1" or no stored value
                // shows phase to phase. Any other value leaves the label unchanged.
                if (login.getString(id_ + "Voltage", "1").equals("0")) {
                    text_voltage_indication.setText("Phase to Neutral");
                } else if (login.getString(id_ + "Voltage", "1").equals("1")) {
                    text_voltage_indication.setText("Phase to Phase");
                }
            }
            // Field 11 of "_dvn" holds two master values joined by "-"; a missing field or a value
            // without "-" shows "0" for both.
            String[] dvn_machine = data.getString(id_ + "_dvn", "").split(",");
            try {
                String[] master = dvn_machine[11].split("-");
                text_master_1.setText(master[0]);
                text_master_2.setText(master[1]);
            } catch (Exception e) {
                Log.e(TAG, "master valve error " + e.toString());
                text_master_1.setText("0");
                text_master_2.setText("0");
            }

            // Positions read below: 3 phase, 4 power-on delay, 5 star-delta, 6 two/three-phase
            // flag-delay, 7 on relay, 8 light flag-on-off, 10 network time, 11 SMS reply, 14 log
            // reply, 16 single phase, 17 and 18 three-two amps, 19 and 20 flag-delay, 24 CT type.
            // None is bounds-checked, so fewer than 25 fields throws before any setting is drawn.
            String[] sta_setting = data.getString(id_ + "_sta1", "").split(",");

            if (sta_setting.length > 0) {
                sta_phase = sta_setting[3];
                sta_pod = sta_setting[4];
                sta_star_to_delta = sta_setting[5];
                sta_2_3_phase = sta_setting[6].split("-");
                sta_on_relay = sta_setting[7];
                sta_light = sta_setting[8].split("-");
                sta_network_time = sta_setting[10];
                sta_sms_mode = sta_setting[11];
                sta_log_sms = sta_setting[14];
                sta_single_phase = sta_setting[16];
                sta_dry_run = sta_setting[17].split("-");
                sta_over_load = sta_setting[18].split("-");
                sta_dry_resume = sta_setting[19].split("-");
                sta_dry_sense = sta_setting[20].split("-");
                ct_coil = sta_setting[24];
                // Fields 32, 36 and 37 may be absent. A missing one is logged, and its array keeps
                // its previous value, or stays null on the first run. The try blocks below turn a
                // null array or a missing index into default text.
                try {
                    sta_high_low = sta_setting[32].split("-");
                    sta_pressure = sta_setting[36].split("-");
                    sta_low_pressure = sta_setting[37].split("-");
                } catch (Exception e) {
                    Log.e(TAG, "Error on high_low " + e.toString());
                }

                try {
                    // Index 1 of field 36 is shown as the pressure; any failure, including a null
                    // array, shows "0.0".
                    text_pressure_status.setText(sta_pressure[1]);
                } catch (Exception e) {
                    text_pressure_status.setText("0.0");
                }

                try {
                    // Field 37 gives the low-pressure value at index 1 and a sensing time in
                    // seconds at index 2. If either read fails, both labels show their defaults.
                    text_low_pressure_status.setText(sta_low_pressure[1]);
                    text_low_sense_status.setText(sta_low_pressure[2]+" Secs");
                } catch (Exception e) {
                    text_low_pressure_status.setText("0.0");
                    text_low_sense_status.setText("0 Secs");
                }

                // Flags are tested with contains, "0" first. A value holding both digits, such as
                // "10", shows Disabled, and one holding neither leaves the label as it was. Every
                // Enabled/Disabled label below follows the same pattern.
                if (sta_phase.contains("0")) {
                    text_phase.setText("Disabled");
                } else if (sta_phase.contains("1")) {
                    text_phase.setText("Enabled");
                }

                text_power_on_delay.setText(sta_pod);

                if (sta_star_to_delta.contains("0")) {
                    text_star_delta.setText("Disabled");
                } else if (sta_star_to_delta.contains("1")) {
                    text_star_delta.setText("Enabled");
                }

                if (sta_2_3_phase[0].contains("0")) {
                    text_2_3.setText("Disabled");
                } else if (sta_2_3_phase[0].contains("1")) {
                    text_2_3.setText("Enabled");
                }
                // Index 1 must exist; a field without "-" throws here and stops the rest of
                // update.
                text_two_three_delay.setText(sta_2_3_phase[1] + " Secs");

                if (sta_on_relay.contains("0")) {
                    text_on_relay.setText("Disabled");
                } else if (sta_on_relay.contains("1")) {
                    text_on_relay.setText("Enabled");
                }

                if (sta_light[0].contains("0")) {
                    text_light.setText("Disabled");
                } else if (sta_light[0].contains("1")) {
                    text_light.setText("Enabled");
                }
                // Light times are converted to 12-hour form only when time_format is 0; the
                // default 1, like any other value, shows the stored text. The sync stamp above
                // differs: it uses 12-hour form for every value except 1.
                if (login.getInt("time_format", 1) == 0) {
                    text_light_on.setText(am_pm(sta_light[1]));
                } else {
                    text_light_on.setText(sta_light[1]);
                }
                if (login.getInt("time_format", 1) == 0) {
                    text_light_off.setText(am_pm(sta_light[2]));
                } else {
                    text_light_off.setText(sta_light[2]);
                }

                if (sta_network_time.contains("0")) {
                    text_network_time.setText("Disabled");
                } else if (sta_network_time.contains("1")) {
                    text_network_time.setText("Enabled");
                }

                if (sta_sms_mode.contains("0")) {
                    text_reply_sms.setText("Disabled");
                } else if (sta_sms_mode.contains("1")) {
                    text_reply_sms.setText("Enabled");
                }

                if (sta_log_sms.contains("0")) {
                    text_reply_log.setText("Disabled");
                } else if (sta_log_sms.contains("1")) {
                    text_reply_log.setText("Enabled");
                }

                if (sta_single_phase.contains("0")) {
                    text_single_phase.setText("Disabled");
                } else if (sta_single_phase.contains("1")) {
                    text_single_phase.setText("Enabled");
                }

                // Index 0 feeds the three-phase label and index 1 the two-phase label, each with
                // "A" appended.
                text_3_phase_dry.setText(sta_dry_run[0] + "A");
                text_2_phase_dry.setText(sta_dry_run[1] + "A");
                text_3_phase_over.setText(sta_over_load[0] + "A");
                text_2_phase_over.setText(sta_over_load[1] + "A");

                if (sta_dry_resume[0].contains("0")) {
                    text_dry_run_resuming.setText("Disabled");
                } else if (sta_dry_resume[0].contains("1")) {
                    text_dry_run_resuming.setText("Enabled");
                }
                text_dry_run_resuming_delay.setText(sta_dry_resume[1]);

                if (sta_dry_sense[0].contains("0")) {
                    text_dry_run_sensing.setText("Disabled");
                } else if (sta_dry_sense[0].contains("1")) {
                    text_dry_run_sensing.setText("Enabled");
                }
                text_dry_run_sensing_delay.setText(sta_dry_sense[1]+" Secs");
                // The CT code is matched by contains in order "0" to "4". "12" matches "1" first
                // and shows "100 A", while "0", or a value matching none such as "7", shows "30
                // A".
                if (ct_coil.contains("0")) {
                    text_ct_type.setText("30 A");
                } else if (ct_coil.contains("1")) {
                    text_ct_type.setText("100 A");
                } else if (ct_coil.contains("2")) {
                    text_ct_type.setText("150 A");
                } else if (ct_coil.contains("3")) {
                    text_ct_type.setText("200 A");
                } else if (ct_coil.contains("4")) {
                    text_ct_type.setText("250 A");
                }else{
                    text_ct_type.setText("30 A");
                }

                // Only a "0" in index 0 disables the alert; any other text enables it. Odd indices
                // are low limits and even ones high limits: 1 and 2 for three-phase, 3 and 4 for
                // two-phase. A null array or a missing index shows Disable and "000 V" in every
                // voltage label.
                try {
                    if (sta_high_low[0].contains("0")) {
                        text_voltage_alert.setText("Disable");
                    } else {
                        text_voltage_alert.setText("Enable");
                    }

                    text_3_high.setText(sta_high_low[2] + " V");
                    text_3_low.setText(sta_high_low[1] + " V");
                    text_2_high.setText(sta_high_low[4] + " V");
                    text_2_low.setText(sta_high_low[3] + " V");
                } catch (Exception e) {
                    text_voltage_alert.setText("Disable");
                    text_3_high.setText("000 V");
                    text_3_low.setText("000 V");
                    text_2_high.setText("000 V");
                    text_2_low.setText("000 V");
                }
            }

            // Re-reads "_dvn" and takes timer and feedback flags from fields 3, 4, 5, 7 and 8;
            // field 3 is split on "-" and only its first part is shown. These reads sit outside
            // any try here, so a short "_dvn" string ends update in the caller's catch.
            String[] dvn_machine_timer = data.getString(id_ + "_dvn", "").split(",");
            if (sta_setting.length > 0) {
                timer_mode = dvn_machine_timer[3].split("-");
                manual_timer_mode = dvn_machine_timer[4];
                manual_mode = dvn_machine_timer[5];
                valve_feedback = dvn_machine_timer[7];
                transformer_feedback = dvn_machine_timer[8];

                if (timer_mode[0].contains("0")) {
                    text_timer_mode.setText("Disabled");
                } else if (timer_mode[0].contains("1")) {
                    text_timer_mode.setText("Enabled");
                }

                if (manual_timer_mode.contains("0")) {
                    text_manual_timer_mode.setText("Disabled");
                } else if (manual_timer_mode.contains("1")) {
                    text_manual_timer_mode.setText("Enabled");
                }

                if (manual_mode.contains("0")) {
                    text_manual_mode.setText("Disabled");
                } else if (manual_mode.contains("1")) {
                    text_manual_mode.setText("Enabled");
                }

                if (valve_feedback.contains("0")) {
                    text_valve_feedback.setText("Disabled");
                } else if (valve_feedback.contains("1")) {
                    text_valve_feedback.setText("Enabled");
                }

                if (transformer_feedback.contains("0")) {
                    text_transformer_feedback.setText("Disabled");
                } else if (transformer_feedback.contains("1")) {
                    text_transformer_feedback.setText("Enabled");
                }
            }

            // Field 14 of "_vcpf" holds volts and percent joined by "-"; a missing field or part
            // shows "0V" and "0%".
            String[] live_dynamic_battery = data.getString(id_ + "_vcpf", "").split(",");
            try {
                String[] bat = live_dynamic_battery[14].split("-");
                text_battery_voltage.setText(bat[0] + " V");
                text_battery_percent.setText(bat[1] + " %");
            } catch (Exception e) {
                text_battery_voltage.setText("0V");
                text_battery_percent.setText("0%");
            }
        }
    }


    /**
     * Background task that sends one prepared URL. It returns nothing, and its pre- and
     * post-execute steps only call the superclass. The views are redrawn only by the receiver or
     * onResume, never by this task.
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
            // Runs off the main thread; HTTPHandler receives the hosting activity both in its
            // constructor and in the call.
            HTTPHandler sh = new HTTPHandler(getActivity());
            sh.makeServiceCall(url, getActivity());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "HH:mm:ss dd/MM/yy", so a stamp at 14:05:09 becomes
     * "14:05:09" followed by day, month and two-digit year. The all-zero stamp maps straight to
     * "00:00:00 00/00/00" without parsing, and a stamp that fails to parse returns "00:00".
     */
    private String change_date(String date) {
        String new_date = "00:00";
        if (date.equals("0000-00-00 00:00:00")) {
            new_date = "00:00:00 00/00/00";
        } else {
            SimpleDateFormat sdf = null;
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = sdf.parse(date);
                sdf.applyPattern("HH:mm:ss dd/MM/yy");
                new_date = sdf.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("Data Service", e.toString());
            }
        }
        return new_date;
    }

    /**
     * Converts "HH:mm" to 12-hour text, using only the part before the first whitespace. "00:30"
     * gives "12:30 AM", "12:15" gives "12:15 PM", "13:05" gives "1:05 PM", and "09:40" gives "9:40
     * AM" because the hour is parsed to an int. Minutes are copied as text, and the marker passes
     * through the shared format field. A non-numeric hour throws NumberFormatException up to
     * update's caller.
     */
    private String am_pm(String onTime) {
        String datePart = onTime.split("\\s+")[0]; // String array, each element is text between whitespace characters
        String[] timeNumbers = datePart.split(":");
        int hours24parts = Integer.parseInt(timeNumbers[0]);
        if (hours24parts == 0) {
            hours24parts += 12;
            format = "AM";
        } else if (hours24parts == 12)
            format = "PM";
        else if (hours24parts > 12) {
            hours24parts -= 12;
            format = "PM";
        } else {
            format = "AM";
        }

        return hours24parts + ":" + timeNumbers[1] + " " + format;
    }

    /**
     * Reparses the output of change_date and writes it back as "h:mm a dd/MM/yy", giving the three
     * whitespace-separated parts that update splits apart.
     */
    private String time_format(String date) {

        String time = null;
        DateFormat df = new SimpleDateFormat("HH:mm:ss dd/MM/yy");
        Date d = null;
        try {
            d = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "date format " + e.toString());
        }

        SimpleDateFormat df2 = new SimpleDateFormat("h:mm a dd/MM/yy");
        time = df2.format(d);
        return time;
    }

    /**
     * Current device time in the default time zone and locale, as "yyyy-MM-dd HH:mm:ss"; it is
     * sent URL-encoded as the date parameter.
     */
    private String time() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date());
    }
}
