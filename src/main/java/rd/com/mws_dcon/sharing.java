/*
 * Lets the user choose A1-type devices from the stored dashboard, enter a phone number with
 * country code, an access type and a from/to date-time window, then sends a share request URL on a
 * background task. The device choice lives in the "Login" preferences as comma-prefixed strings
 * (a1_devices, device_id, selected_devices): list_view writes them, each list tap rewrites them,
 * and get_loc, get_ph_no and get_id read them back into JSON-style arrays for the URL. Each date
 * field is filled by a date picker that chains into a time picker. Broadcasts with action
 * DCON_RECEIVED are received only between onResume and onPause, and a reply about an existing or
 * successful share opens a dialog.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class sharing extends AppCompatActivity {

    /**
     * Shared scratch state: the pickers write the date_*, time_*, format and timer values, the
     * share button writes the st_* values that alert() reads later, and response carries the last
     * broadcast text into show_alert.
     */
    String TAG = sharing.class.getSimpleName(), response, format,
            date_year, date_month, date_day, date_final, date_time,
            sharing_url, time_hour, time_minute, timer,
            st_number, st_from_date, st_to_date, st_auth_type;
    SharedPreferences login;
    Context context = this;
    EditText edit_number;
    /**
     * Pads to two digits, so 7 becomes "07" and 12 stays "12".
     */
    DecimalFormat dcf;
    ListView listView;
    IntentFilter intentFilter;
    TextView text_from_date, text_to_date;
    custom_list_adapter adapter;
    Button btn_share;
    CountryCodePicker ccp;
    MaterialSpinner spin_auth_type;
    ArrayList<String> list_id, list_device;
    String[] spin_adapter;

    /**
     * Registered in onResume and unregistered in onPause, so it only hears replies while this
     * screen is in front.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            response = intent.getExtras().getString("data_msg_out");
            if (response != null) {
                // Only messages that mention an existing or successful share open the dialog; any
                // other text is kept in response but not shown.
                if (response.contains("already shared") || response.contains("shared successfully")) {
                    show_alert();
                }
            }
        }
    };


    /**
     * Shows the last reply in a dialog that cannot be cancelled; pressing Ok clears the number
     * field so the next share starts empty.
     */
    private void show_alert() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("Sharing Device");
        builder.setCancelable(false);
        builder.setMessage(response);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                edit_number.setText("");
            }
        });
        AlertDialog dialog = builder.create();
        // The animation is set on the created dialog's window before show, so it applies when the
        // dialog first appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);

        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");

        login = getSharedPreferences("Login", MODE_PRIVATE);
        listView = (ListView) findViewById(R.id.list_view);
        edit_number = (EditText) findViewById(R.id.edit_mobile_share);
        btn_share = (Button) findViewById(R.id.btn_share);
        spin_auth_type = (MaterialSpinner) findViewById(R.id.spin_auth_type);
        text_from_date = (TextView) findViewById(R.id.text_from_date);
        text_to_date = (TextView) findViewById(R.id.text_to_date);
        ccp = (CountryCodePicker) findViewById(R.id.ccp_share);

        list_id = new ArrayList<>();
        list_device = new ArrayList<>();

        dcf = new DecimalFormat("00");
        // Index 0 is "All" and index 1 is "View"; the share button maps the selected index back to
        // these same strings.
        spin_adapter = new String[]{"All", "View"};
        spin_auth_type.setItems(spin_adapter);

        // Must run before any tap, because the tap handler uses the adapter and the preference
        // strings that list_view creates.
        list_view();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                String a1_devices = login.getString("a1_devices", "");
                String selected_devices = login.getString("selected_devices", "");

                List<String> list = new ArrayList<>();
                List<String> posn = new ArrayList<>();

                StringBuilder a1_builder = new StringBuilder();
                StringBuilder selected_builder = new StringBuilder();

                // Splitting ",A,B" gives ["", "A", "B"], so index 0 is always the empty piece
                // before the leading comma.
                String[] a1_split = a1_devices.split(",");
                String[] selected_split = selected_devices.split(",");

                // Both stored lists start with a leading comma, so entry j belongs to list position j - 1;
                // the tapped entry has its selection flag toggled.
                for (int j = 1; j < a1_split.length; j++) {
                    list.add(a1_split[j]);
                    a1_builder.append(",");
                    a1_builder.append(a1_split[j]);

                    // Example: tapping row i = 1 with selected_devices ",0,0,1" flips j = 2 and
                    // stores ",0,1,1"; a1_devices is written back with the same names.
                    if (i + 1 == j) {
                        if (selected_split[j].contains("1")) {
                            selected_builder.append(",");
                            selected_builder.append("0");
                            posn.add("0");
                        } else {
                            selected_builder.append(",");
                            selected_builder.append("1");
                            posn.add("1");
                        }
                    } else {
                        posn.add(selected_split[j]);
                        selected_builder.append(",");
                        selected_builder.append(selected_split[j]);
                    }
                }
                SharedPreferences.Editor editor = login.edit();
                editor.putString("selected_devices", String.valueOf(selected_builder));
                editor.putString("a1_devices", String.valueOf(a1_builder));
                editor.apply();
                editor.clear();
                // The adapter receives the names and flags rebuilt from the updated strings, so
                // the list stays in step with what get_loc and get_id read later.
                adapter.reFill(list, posn);
                adapter.notifyDataSetChanged();
            }
        });

        text_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                date(text_from_date);
            }
        });

        text_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                date(text_to_date);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                st_number = edit_number.getText().toString();
                st_from_date = text_from_date.getText().toString();
                st_to_date = text_to_date.getText().toString();
                // Any index other than 0 counts as "View".
                if (spin_auth_type.getSelectedIndex() == 0) {
                    st_auth_type = "All";
                } else {
                    st_auth_type = "View";
                }

                // Checks run in this order and the first failure shows its toast; alert() is
                // reached only when a number is set, at least one device is flagged and both date
                // fields hold text.
                if (st_number.equals("")) {
                    show_toast("Please enter the sharing number");
                } else if (!login.getString("selected_devices", "").contains("1")) {
                    show_toast("Please add at-least one device to share");
                } else if (st_to_date.equals("") || st_from_date.equals("")) {
                    show_toast("Please set the correct format of date & time for share limit");
                } else {
                    alert();
                }
            }
        });
    }

    /**
     * Opens a 12-hour time picker preset to the minute after now; confirming writes "date hh:mm
     * AM/PM" into the given field.
     */
    private void time(final TextView textView_select, final String date) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // At minute 59 the hour is moved forward so the preset stays past the current hour, e.g.
        // 10:59 gives hour 11.
        if (calendar.get(Calendar.MINUTE) == 59) {
            hour = hour + 1;
        }
        int minute = calendar.get(Calendar.MINUTE) + 1;

        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Convert the 24-hour value into a 12-hour clock with AM/PM
                if (hour == 0) {
                    hour = 12 + hour;
                    format = "AM";
                } else if (hour == 12) {
                    format = "PM";
                } else if (hour > 12) {
                    // Example: hour 15 becomes 3 PM, hour 0 becomes 12 AM, and hour 12 stays 12
                    // PM.
                    hour = hour - 12;
                    format = "PM";
                } else {
                    format = "AM";
                }
                time_hour = dcf.format(hour);
                time_minute = dcf.format(minute);
                timer = time_hour + ":" + time_minute + " " + format;
                // The result matches the "dd/MM/yy hh:mm a" pattern that sdf() later parses, e.g.
                // "05/11/yy 03:07 PM" with yy as the two-digit year.
                date_time = date + " " + timer;
                textView_select.setText(date_time);
            }
        }, hour, minute, false);

        // Cancel closes the picker without touching the field, so a date chosen a moment ago is
        // dropped.
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                timePickerDialog.dismiss();
            }
        });
        timePickerDialog.setCancelable(false);
        timePickerDialog.show();
    }

    /**
     * Opens a date picker preset to today; confirming builds a "dd/MM/yy" string and passes it
     * straight into time() for the same field.
     */
    private void date(final TextView textView_select) {
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                SimpleDateFormat sdf = new SimpleDateFormat("yy", Locale.ENGLISH);
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                // The "yy" pattern keeps only the last two digits of the chosen year.
                date_year = sdf.format(picked.getTime());
                // DatePicker months start at 0, so month 0 becomes "01".
                date_month = dcf.format(month + 1);
                date_day = dcf.format(day);

                date_final = date_day + "/" + date_month + "/" + date_year;
                time(textView_select, date_final);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
    }

    private void show_toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the device list from the stored dashboard text and resets every stored selection to
     * unselected.
     */
    private void list_view() {
        String dash_board = login.getString("dashboard", "");
        List<String> list = new ArrayList<>();
        List<String> list_posn = new ArrayList<>();
        StringBuilder a1_builder = new StringBuilder();
        StringBuilder selected_builder = new StringBuilder();
        StringBuilder id_builder = new StringBuilder();
        if (dash_board.equals("")) {
            Log.e(TAG, "dash null");
        } else {
            // Collect the A1 devices from the dashboard records, initially all unselected
            String[] res_split = dash_board.split("@");
            // The first and last "@" pieces are skipped; within a record, field 0 holds the id
            // after a "-", field 2 the device name and field 18 the type.
            for (int i = 1; i < res_split.length - 1; i++) {
                String[] tbl_split = res_split[i].split(",");
                String[] id_split = tbl_split[0].split("-");
                if (tbl_split[18].trim().contains("A1")) {
                    list.add(tbl_split[2]);
                    list_posn.add("0");
                    // Each appended value is prefixed with a comma, so position k in the names,
                    // ids and flags strings all refer to the same device.
                    a1_builder.append(",").append(tbl_split[2]);
                    selected_builder.append(",").append("0");
                    id_builder.append(",").append(id_split[1]);
                }
            }

            // Overwrites any earlier selection, so each new screen starts with nothing selected.
            SharedPreferences.Editor editor = login.edit();
            editor.putString("a1_devices", String.valueOf(a1_builder));
            editor.putString("device_id", String.valueOf(id_builder));
            editor.putString("selected_devices", String.valueOf(selected_builder));
            editor.apply();
            editor.clear();
        }
        // The adapter is created even when the dashboard is empty, so the tap handler always has
        // an adapter to refill.
        adapter = new custom_list_adapter(this, list, list_posn);
        listView.setAdapter(adapter);
    }

    /**
     * Asks for confirmation; only "Yes" builds and sends the share request from the values the
     * share button stored.
     */
    private void alert() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("Sharing Device");
        builder.setCancelable(false);
        builder.setMessage("Are you sure of sharing your devices to that number ?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Android 5.0 and above use https; older versions use http with the same
                    // parameters.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // fdatim and todatim are converted by sdf, srno carries the selected ids,
                        // phno one login number per device, shnum the country code joined to the
                        // number, and loc the device names. If a date cannot be parsed, sdf
                        // returns null, URLEncoder.encode throws, and the catch below logs it
                        // without sending anything.
                        sharing_url = "https://server.example/share_num.php?action=share&fdatim=" + URLEncoder.encode(sdf(st_from_date), "UTF-8") +
                                "&todatim=" + URLEncoder.encode(sdf(st_to_date), "UTF-8") + "&srno=" +
                                URLEncoder.encode(get_id(), "UTF-8") + "&phno=" +
                                URLEncoder.encode(get_ph_no(), "UTF-8") + "&auth=" + URLEncoder.encode(st_auth_type, "UTF-8") + "&shnum=" +
                                URLEncoder.encode(ccp.getSelectedCountryCode() + st_number, "UTF-8") + "&dmod=DCON&loc=" +
                                URLEncoder.encode(get_loc(), "UTF-8");

                        new GetContacts(sharing_url).execute();
                    } else {
                        sharing_url = "http://server.example/share_num.php?action=share&fdatim=" + URLEncoder.encode(sdf(st_from_date), "UTF-8") +
                                "&todatim=" + URLEncoder.encode(sdf(st_to_date), "UTF-8") + "&srno=" +
                                URLEncoder.encode(get_id(), "UTF-8") + "&phno=" +
                                URLEncoder.encode(get_ph_no(), "UTF-8") + "&auth=" + URLEncoder.encode(st_auth_type, "UTF-8") + "&shnum=" +
                                URLEncoder.encode(ccp.getSelectedCountryCode() + st_number, "UTF-8") + "&dmod=DCON&loc=" +
                                URLEncoder.encode(get_loc(), "UTF-8");

                        new GetContacts(sharing_url).execute();
                    }
                }catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }


            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        dialog.show();
    }

    /**
     * Returns the selected device names as a JSON-style array, e.g. flags ",1,0,1" with names
     * ",P,Q,R" give ["P","R"]; with nothing selected it returns an empty string.
     */
    private String get_loc() {
        StringBuilder builder = new StringBuilder();
        list_device = new ArrayList<>();
        String sele_dev = login.getString("selected_devices", "");
        String a1_dev = login.getString("a1_devices", "");

        String[] selected_split = sele_dev.split(",");
        String[] a1_split = a1_dev.split(",");

        // Index i means the same device in both strings because both were built with one leading
        // comma per entry.
        for (int i = 1; i < selected_split.length; i++) {
            if (selected_split[i].contains("1")) {
                list_device.add(a1_split[i]);
            }
        }

        // Build a JSON-style array of the selected device names
        for (int i = 0; i < list_device.size(); i++) {
            if (list_device.size() == 1) {
                builder.append("[").append("\"").append(list_device.get(i)).append("\"").append("]");
            } else {
                if (i == 0) {
                    builder.append("[").append("\"").append(list_device.get(i)).append("\"").append(",");
                } else if (i == list_device.size() - 1) {
                    builder.append("\"").append(list_device.get(i)).append("\"").append("]");
                } else {
                    builder.append("\"").append(list_device.get(i)).append("\"").append(",");
                }
            }
        }
        return builder + "";
    }

    /**
     * Returns the login number once per selected device, so two selected devices give ["N","N"]
     * with N the stored number, matching the length of the id and name arrays.
     */
    private String get_ph_no() {
        StringBuilder builder = new StringBuilder();
        list_device = new ArrayList<>();
        String sele_dev = login.getString("selected_devices", "");
        String a1_dev = login.getString("a1_devices", "");

        String[] selected_split = sele_dev.split(",");
        String[] a1_split = a1_dev.split(",");

        for (int i = 1; i < selected_split.length; i++) {
            if (selected_split[i].contains("1")) {
                list_device.add(a1_split[i]);
            }
        }

        // One copy of the login number per selected device
        for (int i = 0; i < list_device.size(); i++) {
            if (list_device.size() == 1) {
                builder.append("[").append("\"").append(login.getString("login_number", ""))
                        .append("\"").append("]");
            } else {
                if (i == 0) {
                    builder.append("[").append("\"").append(login.getString("login_number", ""))
                            .append("\"").append(",");
                } else if (i == list_device.size() - 1) {
                    builder.append("\"").append(login.getString("login_number", ""))
                            .append("\"").append("]");
                } else {
                    builder.append("\"").append(login.getString("login_number", ""))
                            .append("\"").append(",");
                }
            }
        }
        return builder + "";
    }

    /**
     * Same selection walk as get_loc, but it reads the ids from device_id, so the arrays line up:
     * the first id goes with the first name.
     */
    private String get_id() {
        StringBuilder builder = new StringBuilder();
        list_id = new ArrayList<>();
        String sele_dev = login.getString("selected_devices", "");
        String a1_id = login.getString("device_id", "");

        String[] selected_split = sele_dev.split(",");
        String[] id_split = a1_id.split(",");

        for (int i = 1; i < selected_split.length; i++) {
            if (selected_split[i].contains("1")) {
                list_id.add(id_split[i]);
            }
        }

        for (int i = 0; i < list_id.size(); i++) {
            if (list_id.size() == 1) {
                builder.append("[").append("\"").append(list_id.get(i)).append("\"").append("]");
            } else {
                if (i == 0) {
                    builder.append("[").append("\"").append(list_id.get(i)).append("\"").append(",");
                } else if (i == list_id.size() - 1) {
                    builder.append("\"").append(list_id.get(i)).append("\"").append("]");
                } else {
                    builder.append("\"").append(list_id.get(i)).append("\"").append(",");
                }
            }
        }
        return builder + "";
    }

    /**
     * Converts "dd/MM/yy hh:mm a" into "yyyy/MM/dd hh:mm a" and returns null when the text cannot
     * be parsed. The two-digit year is read by SimpleDateFormat's usual rule, into a range from 80
     * years before now to 20 years after.
     */
    private String sdf(String date) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy hh:mm a", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.ENGLISH);
        String str = null;
        try {
            Date d = sdf1.parse(date);
            str = sdf2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing the permission means only senders that hold HTTPHandler.DATA_PERMISSION reach
        // the receiver.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        try {
            // Each resume sends a showTB query for the login number; any reply goes through the
            // same receiver, which only reacts to share messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sharing_url = "https://server.example/http.php/?action=showTB&phno=" +
                        URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&dmod=DCON";

                new GetContacts(sharing_url).execute();
            } else {
                sharing_url = "http://server.example/http.php/?action=showTB&phno=" +
                        URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&dmod=DCON";

                new GetContacts(sharing_url).execute();
            }
        } catch (Exception e) {
            Log.e(TAG, "URL error " + e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the register call in onResume; every pause unregisters so the next resume can
        // register again.
        unregisterReceiver(intentReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sharing_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item opens the list of existing shares.
        if (item.getItemId() == R.id.sharing_menu) {
            startActivity(new Intent(context, sharing_view.class));
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs one HTTPHandler request off the main thread; no result is returned here, and replies
     * are handled by the broadcast receiver above.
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
            // A new handler is built for each request, using the activity as its context.
            HTTPHandler sh = new HTTPHandler(context);
            sh.makeServiceCall(url, context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
