/*
 * Shows one field's motor log as a list of days and a two-ring arc chart of electricity and
 * motor-on time for the chosen day. The log is a '!'-separated string kept in the "Log"
 * preferences under the ID plus "motor_log". display() parses it into four parallel lists, newest
 * first, and list() and open_chart() read those lists by index. The selected row and phase (3, 2,
 * or 1 for both) are stored in the same preferences under "motor_data" and "motor_phase". Clicks,
 * radio buttons, the adapter's highlight and the restore in onResume all share these saved values.
 * A "DCON_RECEIVED" broadcast, registered in onResume and removed in onPause, triggers a reparse.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import devlight.io.library.ArcProgressStackView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class motor_log extends AppCompatActivity {
    /**
     * Electricity and motor-on values of the day being charted. open_chart() builds each one by
     * joining the hour and minute digits into one number.
     */
    Float power_hr;
    Float motor_hr;
    /**
     * Last log string that display() acted on. A stored log that differs from it counts as new, so
     * auto-selection runs once per new log; the starting "0" makes the first real log count as
     * new.
     */
    String old_state = "0";
    String field_name, id_;
    SharedPreferences log;
    String TAG = "motor_log";
    ArcProgressStackView arc_view;
    /**
     * Parallel lists: index i in each one belongs to the same day, newest first. both_phase holds
     * the 3-phase and 2-phase times added together.
     */
    ArrayList<String> date, phase_3, phase_2, both_phase;
    ListView list_date;
    RadioGroup radioGroup;
    RadioButton radio_2_phase, radio_3_phase, radio_both;
    View view_2_phase, view_3_phase;
    TextView text_electricity_text, text_motor_text;
    TextView text_electricity_phase, text_motor_phase, text_phase_log;
    /**
     * Created by the first list() call and refilled on every later call.
     */
    motor_log_list_adapter adapter;
    /**
     * Two-digit pattern that pads hours and minutes, so 4 becomes "04".
     */
    DecimalFormat dcf;
    IntentFilter intentFilter;
    /**
     * Last broadcast payload; it is only checked for null before the stored log is reparsed.
     */
    String response;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_log);

        // Only this action is listened for; the receiver is registered with this filter in
        // onResume.
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");

        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");

        // Every key read or written here is prefixed with the ID, so each field keeps its own log,
        // day and phase.
        log = getSharedPreferences("Log", MODE_PRIVATE);

        setTitle(field_name.toUpperCase());

        dcf = new DecimalFormat("00");
        arc_view = findViewById(R.id.arc);
        text_electricity_text = findViewById(R.id.text_electricity_text);
        text_motor_text = findViewById(R.id.text_motor_on_text);
        text_electricity_phase = findViewById(R.id.text_electricity_phase);
        text_motor_phase = findViewById(R.id.text_motor_on_phase);
        list_date = findViewById(R.id.list_date);
        view_2_phase = findViewById(R.id.space_color_1);
        view_3_phase = findViewById(R.id.space_color_2);
        text_phase_log = findViewById(R.id.text_phase_log);
        radioGroup = findViewById(R.id.radio_phase_group);
        radio_both = findViewById(R.id.radio_both);
        radio_3_phase = findViewById(R.id.radio_3_phase);
        radio_2_phase = findViewById(R.id.radio_2_phase);
        date = new ArrayList<>();
        phase_3 = new ArrayList<>();
        phase_2 = new ArrayList<>();
        both_phase = new ArrayList<>();
        radio_3_phase.setChecked(true);
        list_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Saves the tapped row before the list is refilled below, because the adapter
                // highlights the row whose position equals this saved value.
                SharedPreferences.Editor editor = log.edit();
                editor.putInt(id_ + "motor_data", position);
                editor.apply();
                editor.clear();
                // Phase 3 is the default when nothing is saved. Any saved value other than 3 or 2
                // shows the summed "both" times.
                if (log.getInt(id_ + "motor_phase", 3) == 3) {
                    open_chart(position, 3);
                    list(3);
                } else if (log.getInt(id_ + "motor_phase", 3) == 2) {
                    open_chart(position, 2);
                    list(2);
                } else {
                    open_chart(position, 1);
                    list(1);
                }
            }
        });
        radio_3_phase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each radio button shows its list and recharts the saved day in that phase. It
                // then saves the phase so that later row taps and onResume use it.
                list(3);
                open_chart(log.getInt(id_ + "motor_data", 0), 3);
                SharedPreferences.Editor editor = log.edit();
                editor.putInt(id_ + "motor_phase", 3);
                editor.apply();
                editor.clear();
            }
        });
        radio_2_phase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list(2);
                open_chart(log.getInt(id_ + "motor_data", 0), 2);
                SharedPreferences.Editor editor = log.edit();
                editor.putInt(id_ + "motor_phase", 2);
                editor.apply();
                editor.clear();
            }
        });
        radio_both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phase 1 stands for the summed "both" list.
                list(1);
                open_chart(log.getInt(id_ + "motor_data", 0), 1);
                SharedPreferences.Editor editor = log.edit();
                editor.putInt(id_ + "motor_phase", 1);
                editor.apply();
                editor.clear();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This registration pairs with unregisterReceiver in onPause. The permission limits which
        // senders can deliver the broadcast.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        // Resets to the empty state first, so the screen stays on "No log on this day" when no log
        // is stored or the log contains "no_data".
        text_electricity_text.setText("No log on this day");
        text_motor_text.setVisibility(View.GONE);
        text_electricity_phase.setVisibility(View.GONE);
        text_motor_phase.setVisibility(View.GONE);
        // An alpha of 00 makes these legend swatches fully transparent until a phase is charted.
        view_3_phase.setBackgroundColor(Color.parseColor("#000084D6"));
        view_2_phase.setBackgroundColor(Color.parseColor("#000084D6"));
        String tmp = log.getString(id_ + "motor_log", null);
        if (tmp != null && !tmp.contains("no_data")) {
            try {
                String shown = old_state;
                display();
                // An unchanged log is not auto-selected again, so the saved day and phase replace
                // the placeholder.
                if (shown.equals(old_state)) {
                    open_chart(log.getInt(id_ + "motor_data", 0), log.getInt(id_ + "motor_phase", 3));
                }
            } catch (Exception io) {
                // A malformed record throws while parsing; the error is logged and the empty state
                // set above stays.
                Log.e(TAG, "display error " + io.toString());
            }
        }
    }

    private void display() {
        String tmp = log.getString(id_ + "motor_log", null);
        // Records are separated by '!' and fields by ','. Each record is a date, a 3-phase time
        // and a 2-phase time, and each time is "HH.MM-HH.MM" (electricity, then motor on).
        String[] motor_log = tmp.split("!");
        date = new ArrayList<>();
        phase_3 = new ArrayList<>();
        phase_2 = new ArrayList<>();
        both_phase = new ArrayList<>();
        // The last split segment is never read. For example, "d1,a,b!d2,c,d" gives two segments
        // and only d1 is added.
        for (int a = 0; a < motor_log.length - 1; a++) {
            String[] details = motor_log[a].split(",");
            if (motor_log[a] != null) {
                date.add(details[0]);
                phase_3.add(details[1]);
                phase_2.add(details[2]);
                // Summing each record as it is read keeps both_phase aligned with the other lists.
                String both = time_add(details[1], details[2]);
                both_phase.add(both);
            }
        }
        // Reversing all four lists together keeps their indexes aligned and puts the last stored
        // record at position 0.
        Collections.reverse(date);
        Collections.reverse(phase_3);
        Collections.reverse(phase_2);
        Collections.reverse(both_phase);
        // Only a log that differs from the last one handled picks a day; an unchanged log keeps
        // the user's saved day and phase.
        if (!old_state.equals(log.getString(id_ + "motor_log", null))) {
            old_state = log.getString(id_ + "motor_log", null);
            Calendar calendar = Calendar.getInstance();
            // Today's day of month as two digits, for example "07" on the 7th. If the newest date
            // contains it, that day is charted in 3 phase and saved as the selection; otherwise
            // the empty state is shown. An empty list makes date.get(0) throw, which both callers
            // catch and log.
            String day_of_month = new SimpleDateFormat("dd", Locale.ENGLISH).format(calendar.getTime());
            if (date.get(0).contains(day_of_month)) {
                open_chart(0, 3);
                SharedPreferences.Editor editor = log.edit();
                editor.putInt(id_ + "motor_data", 0);
                editor.putInt(id_ + "motor_phase", 3);
                editor.apply();
                editor.clear();
            } else {
                text_electricity_text.setText("No log on this day");
                text_motor_text.setVisibility(View.GONE);
                text_electricity_phase.setVisibility(View.GONE);
                text_motor_phase.setVisibility(View.GONE);
                view_3_phase.setBackgroundColor(Color.parseColor("#000084D6"));
                view_2_phase.setBackgroundColor(Color.parseColor("#000084D6"));
            }
        }
        // Refills with the saved phase's list, which also hands the adapter the freshly built
        // lists.
        list(log.getInt(id_ + "motor_phase", 3));
    }

    /**
     * Adds the 3-phase and 2-phase times part by part: electricity to electricity and motor to
     * motor. Each "HH.MM" is turned into seconds and back, which moves any minutes above 59 into
     * hours. Each minute part is therefore below 60, so their sum is at most 118 and one carry is
     * enough.
     */
    private String time_add(String three, String two) {
        String[] _3_phase = three.split("-");
        String[] _3_ph_on = _3_phase[0].split("\\.");
        String[] _3_ph_off = _3_phase[1].split("\\.");
        int on_hrs = Integer.parseInt(_3_ph_on[0]);
        int on_min = Integer.parseInt(_3_ph_on[1]);
        int on_sec = ((on_hrs * 60) + on_min) * 60;
        int on_final_hrs = on_sec / (3600);
        int on_final_min = (on_sec / 60) % 60;
        int on_final_sec = on_sec % 60;
        int off_hrs = Integer.parseInt(_3_ph_off[0]);
        int off_min = Integer.parseInt(_3_ph_off[1]);
        int off_sec = ((off_hrs * 60) + off_min) * 60;
        int off_final_hrs = off_sec / (3600);
        int off_final_min = (off_sec / 60) % 60;
        int off_final_sec = off_sec % 60;
        String[] _2_phase = two.split("-");
        String[] _2_ph_on = _2_phase[0].split("\\.");
        String[] _2_ph_off = _2_phase[1].split("\\.");
        int on_hrs_2 = Integer.parseInt(_2_ph_on[0]);
        int on_min_2 = Integer.parseInt(_2_ph_on[1]);
        int on_sec_2 = ((on_hrs_2 * 60) + on_min_2) * 60;
        int on_final_hrs_2 = on_sec_2 / (3600);
        int on_final_min_2 = (on_sec_2 / 60) % 60;
        int on_final_sec_2 = on_sec_2 % 60;
        int off_hrs_2 = Integer.parseInt(_2_ph_off[0]);
        int off_min_2 = Integer.parseInt(_2_ph_off[1]);
        int off_sec_2 = ((off_hrs_2 * 60) + off_min_2) * 60;
        int off_final_hrs_2 = off_sec_2 / (3600);
        int off_final_min_2 = (off_sec_2 / 60) % 60;
        int off_final_sec_2 = off_sec_2 % 60;

        // The seconds terms are zero here because every value was built from whole minutes.
        // Example: 01.45 plus 02.30 gives 3 h 75 min, which is carried to 4 h 15 min.
        int all_on_hrs = on_final_hrs + on_final_hrs_2;
        int all_on_min = on_final_min + on_final_min_2;
        int all_on_sec = on_final_sec + on_final_sec_2;
        if (all_on_sec >= 60) {
            all_on_min += 1;
        }
        if (all_on_min >= 60) {
            all_on_hrs += 1;
            all_on_min = all_on_min % 60;
        }
        // Same carry for motor-on time: 00.50 plus 01.20 gives 1 h 70 min, which becomes 2 h 10
        // min, so the two inputs above return "04.15-02.10".
        int all_off_hrs = off_final_hrs + off_final_hrs_2;
        int all_off_min = off_final_min + off_final_min_2;
        int all_off_sec = off_final_sec + off_final_sec_2;
        if (all_off_sec >= 60) {
            all_off_min += 1;
        }
        if (all_off_min >= 60) {
            all_off_hrs += 1;
            all_off_min = all_off_min % 60;
        }
        // dcf pads each part to two digits, so the result keeps the "HH.MM-HH.MM" shape that
        // open_chart() and the adapter split.
        String time = dcf.format(all_on_hrs) + "." + dcf.format(all_on_min) + "-" + dcf.format(all_off_hrs) + "." + dcf.format(all_off_min);
        return time;
    }

    @SuppressLint("SetTextI18n")
    private void open_chart(int position, int phase) {
        // Positions past the end are ignored, which covers an empty list and a saved index beyond
        // the current log.
        if (position >= date.size()) {
            return;
        }
        // The empty state hides these three captions; they are shown again once a day is charted.
        text_motor_text.setVisibility(View.VISIBLE);
        text_electricity_phase.setVisibility(View.VISIBLE);
        text_motor_phase.setVisibility(View.VISIBLE);
        String entire_time;
        // Phase 3 and phase 2 each read their own list; any other value reads the summed list.
        if (phase == 3) {
            entire_time = phase_3.get(position);
        } else if (phase == 2) {
            entire_time = phase_2.get(position);
        } else {
            entire_time = both_phase.get(position);
        }
        String[] time = entire_time.split("-");
        String[] start = time[0].split("\\.");
        String[] end = time[1].split("\\.");
        // Hour and minute digits are joined, not converted to time: "05.30" becomes "0530", which
        // parses as 530.
        String start_hr = start[0] + start[1];
        String end_hr = end[0] + end[1];
        power_hr = Float.parseFloat(start_hr);
        motor_hr = Float.parseFloat(end_hr);

        ArrayList<ArcProgressStackView.Model> models = new ArrayList<>();

        if (phase == 3) {
            view_2_phase.setBackgroundColor(Color.parseColor("#0084d6"));
            view_3_phase.setBackgroundColor(Color.parseColor("#3daf2c"));
            try {
                text_electricity_text.setText("Electricity 3P - ");
                text_motor_text.setText("Motor ON 3P - ");
                text_electricity_phase.setText(start[0] + ":" + start[1]);
                text_motor_phase.setText(end[0] + ":" + end[1]);
            } catch (Exception ex) {
                text_electricity_text.setText("Electricity Phase - ");
                text_motor_text.setText("Motor ON Phase - ");
                text_electricity_phase.setText("00:00");
                text_motor_phase.setText("00:00");
            }
            Log.d("logtest", power_hr + "");
            // A zero reading gives an empty ring. Any other reading is drawn as (value + 24) / 24,
            // so 530 gives (530 + 24) / 24.
            if (power_hr == 0) {
                models.add(new ArcProgressStackView.Model("Electricity 3 Phase", (power_hr) / 24,
                        Color.parseColor("#c7d8e2"), Color.parseColor("#0084d6")));
                Log.d("logtest", "is0  " + (power_hr) / 24);
            } else {
                models.add(new ArcProgressStackView.Model("Electricity 3 Phase", (power_hr + 24) / 24,
                        Color.parseColor("#c7d8e2"), Color.parseColor("#0084d6")));
                Log.d("logtest", "is24  " + (power_hr + 24) / 24);
                Log.d("logtest", power_hr / 24 + "");
            }
            if (motor_hr == 0) {
                models.add(new ArcProgressStackView.Model("Motor ON 3 Phase", (motor_hr) / 24,
                        Color.parseColor("#FFD4EDD1"), Color.parseColor("#3daf2c")));
            } else {
                models.add(new ArcProgressStackView.Model("Motor ON 3 Phase", (motor_hr + 24) / 24,
                        Color.parseColor("#FFD4EDD1"), Color.parseColor("#3daf2c")));
            }
        } else if (phase == 2) {
            // Phase 2 and the summed view use the same ring and swatch colours.
            view_2_phase.setBackgroundColor(Color.parseColor("#db6c0e"));
            view_3_phase.setBackgroundColor(Color.parseColor("#8085e9"));
            try {
                text_electricity_text.setText("Electricity 2P - ");
                text_motor_text.setText("Motor ON 2P - ");
                text_electricity_phase.setText(start[0] + ":" + start[1]);
                text_motor_phase.setText(end[0] + ":" + end[1]);
            } catch (Exception ex) {
                text_electricity_text.setText("Electricity Phase - ");
                text_motor_text.setText("Motor ON Phase - ");
                text_electricity_phase.setText("00:00");
                text_motor_phase.setText("00:00");
            }
            if (power_hr == 0) {
                models.add(new ArcProgressStackView.Model("Electricity 2 Phase", (power_hr) / 24,
                        Color.parseColor("#deccbd"), Color.parseColor("#db6c0e")));
            } else {
                models.add(new ArcProgressStackView.Model("Electricity 2 Phase", (power_hr + 24) / 24,
                        Color.parseColor("#deccbd"), Color.parseColor("#db6c0e")));
            }
            if (motor_hr == 0) {
                models.add(new ArcProgressStackView.Model("Motor ON 2 Phase", (motor_hr) / 24,
                        Color.parseColor("#c9caDf"), Color.parseColor("#8085e9")));
            } else {
                models.add(new ArcProgressStackView.Model("Motor ON 2 Phase", (motor_hr + 24) / 24,
                        Color.parseColor("#c9caDf"), Color.parseColor("#8085e9")));
            }
        } else {
            view_2_phase.setBackgroundColor(Color.parseColor("#db6c0e"));
            view_3_phase.setBackgroundColor(Color.parseColor("#8085e9"));
            try {
                text_electricity_text.setText("Electricity all - ");
                text_motor_text.setText("Motor ON all - ");
                text_electricity_phase.setText(start[0] + ":" + start[1]);
                text_motor_phase.setText(end[0] + ":" + end[1]);
            } catch (Exception ex) {
                text_electricity_text.setText("Electricity Phase - ");
                text_motor_text.setText("Motor ON Phase - ");
                text_electricity_phase.setText("00:00");
                text_motor_phase.setText("00:00");
            }
            if (power_hr == 0) {
                models.add(new ArcProgressStackView.Model("Electricity Both Phase", (power_hr) / 24,
                        Color.parseColor("#deccbd"), Color.parseColor("#db6c0e")));
            } else {
                models.add(new ArcProgressStackView.Model("Electricity Both Phase", (power_hr + 24) / 24,
                        Color.parseColor("#deccbd"), Color.parseColor("#db6c0e")));
            }
            if (motor_hr == 0) {
                models.add(new ArcProgressStackView.Model("Motor ON Both Phase", (motor_hr) / 24,
                        Color.parseColor("#c9caDf"), Color.parseColor("#8085e9")));
            } else {
                models.add(new ArcProgressStackView.Model("Motor ON Both Phase", (motor_hr + 24) / 24,
                        Color.parseColor("#c9caDf"), Color.parseColor("#8085e9")));
            }
        }
        // Replaces both rings with the new models and animates them over one second.
        arc_view.setModels(models);
        arc_view.setAnimationDuration(1000);
        arc_view.animateProgress();
    }

    /**
     * Sets the caption and points the adapter at date plus the chosen phase list. The adapter
     * keeps the list references, so rows only show newly built lists after this is called again.
     */
    private void list(int phase) {
        if (phase == 3) {
            text_phase_log.setText("3 Phase");
            if (adapter != null) {
                adapter.reFill(date, phase_3, id_);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new motor_log_list_adapter(motor_log.this, date, phase_3, id_);
                list_date.setAdapter(adapter);
            }
        } else if (phase == 2) {
            text_phase_log.setText("2 Phase");
            if (adapter != null) {
                adapter.reFill(date, phase_2, id_);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new motor_log_list_adapter(motor_log.this, date, phase_2, id_);
                list_date.setAdapter(adapter);
            }
        } else {
            text_phase_log.setText("Both");
            if (adapter != null) {
                adapter.reFill(date, both_phase, id_);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new motor_log_list_adapter(motor_log.this, date, both_phase, id_);
                list_date.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must follow the registration in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(intentReceiver);
    }

    /**
     * Reacts to data broadcasts by reparsing the stored log. The message body is only checked for
     * null, and the shown data is always read from preferences.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry extras, or this line throws.
            response = intent.getExtras().getString("data_msg_out");
            if (response != null) {
                String tmp = log.getString(id_ + "motor_log", null);
                if (tmp != null && !tmp.contains("no_data")) {
                    try {
                        display();
                    } catch (Exception io) {
                        Log.e(TAG, "display error " + io.toString());
                    }
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the home menu; onOptionsItemSelected acts only on action_home.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            // Returns to the pager for the same field, clears the activities above it, and passes
            // this screen's tag as the source.
            Intent i = new Intent(this, navigation_pager.class);
            i.putExtra("Field", field_name);
            i.putExtra("ID", id_);
            i.putExtra("open_from", TAG);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
