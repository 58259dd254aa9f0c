/*
 * Lets the user change two settings of one unit, named by the "ID" and "Field" extras: its
 * location label, and its device phone number with a network type. Each send button checks its
 * input, builds a URL-encoded query and hands it to GetContacts, which runs the request on a
 * background thread and ignores the reply. A location change is sent only when the logged-in
 * number appears in the unit's stored user record. A number change is also written to the "Login"
 * preferences, so the next visit shows it as hints.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class other extends AppCompatActivity {

    /**
     * The activity itself, used for toasts and passed to HTTPHandler from the background task.
     */
    Context context = this;
    /**
     * Serves as the log tag and also as the "open_from" extra that tells navigation_pager which
     * screen launched it.
     */
    String TAG = "other";
    Button btn_number_send, btn_location_send;
    ExpandableRelativeLayout layout_change_number, layout_change_location;
    EditText edit_change_device, edit_change_location, edit_network_type;
    String st_mobile_number, st_network_type;
    SharedPreferences login, data;
    /**
     * other_url holds the last built request, user_a1 the record field checked for admin rights,
     * and field_name and id_ the intent extras.
     */
    String other_url, user_a1, field_name, id_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);

        // Both extras are required: getExtras() and field_name are dereferenced directly, so a
        // launch without "Field" fails at toUpperCase.
        id_ = getIntent().getExtras().getString("ID");
        field_name = getIntent().getExtras().getString("Field");
        setTitle(field_name.toUpperCase());

        login = this.getSharedPreferences("Login", MODE_PRIVATE);
        data = this.getSharedPreferences("data", MODE_PRIVATE);

        layout_change_number = (ExpandableRelativeLayout) findViewById(R.id.layout_change_number);
        edit_change_device = (EditText) findViewById(R.id.edit_change_number);
        btn_number_send = (Button) findViewById(R.id.btn_change_number_send);

        layout_change_location = (ExpandableRelativeLayout) findViewById(R.id.layout_change_location);
        edit_change_location = (EditText) findViewById(R.id.edit_change_location);
        btn_location_send = (Button) findViewById(R.id.btn_change_location_send);

        edit_network_type = (EditText) findViewById(R.id.edit_network_type);

        // Saved values are keyed by unit id plus a suffix; id "7" gives the keys "7number" and
        // "7net_type". They are written by the number send handler and shown as hints only when
        // non-empty.
        if (!login.getString("" + id_ + "number", "").equals("")) {
            edit_change_device.setHint(login.getString("" + id_ + "number", ""));
        }

        if (!login.getString("" + id_ + "net_type", "").equals("")) {
            edit_network_type.setHint(login.getString("" + id_ + "net_type", ""));
        }

        edit_change_location.setHint(field_name);

        btn_location_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty location is rejected before any preference lookup.
                if (edit_change_location.getText().toString().equals("")) {
                    show_toast("Please enter the location name ");
                } else {
                    // The record stored under id_ + "_user" in the "data" preferences is split on
                    // commas, and index 3 is the fourth field. The record must hold at least four
                    // fields, because this read happens outside the try block.
                    String user_data = data.getString("" + id_ + "_user", "");
                    String[] separated = user_data.split(",");
                    user_a1 = separated[3];

                    // The command is sent only when that fourth field contains the logged-in
                    // number saved by otp_main; otherwise the refusal toast is shown.
                    if (user_a1.contains(login.getString("login_number", ""))) {
                        String date = time1();
                        int randomNo;
                        // The command text wraps the typed name: "Store 2" becomes "LOC Store 2#",
                        // which is then URL-encoded as cmd.
                        String cmd = "LOC " + edit_change_location.getText().toString() + "#";
                        try {
                            Random rand = new Random();
                            // (99999 - 10000) + 1 = 90000, so nextInt returns 0 to 89999 and
                            // randomNo falls between 10000 and 99999. It is sent as random_no.
                            randomNo = rand.nextInt((99999 - 10000) + 1) + 10000;
                            // Lollipop and later use https and older releases use http; the query
                            // is otherwise identical. The user parameter is the stored
                            // "_user_state" value upper-cased, or "A1" when none is stored.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                //−−url encoded format
                                other_url = "https://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(cmd, "UTF-8") + "&date=" + URLEncoder.encode(date, "UTF-8") + "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode(randomNo + "", "UTF-8");
                                new GetContacts(other_url).execute();
                            } else {
                                //−−url encoded format
                                other_url = "http://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(cmd, "UTF-8") + "&date=" + URLEncoder.encode(date, "UTF-8") + "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode(randomNo + "", "UTF-8");
                                new GetContacts(other_url).execute();
                            }
                            // The collapse and the success toast run as soon as the task is
                            // queued, without waiting for the reply. An encoding exception skips
                            // both and shows the retry toast instead.
                            layout_change_location.collapse();
                            show_toast("Successfully changed");
                        } catch (Exception e) {
                            show_toast("Please try again later");
                        }
                    } else {
                        show_toast("Sorry you are not the administrator to change the device name");
                    }
                }
            }
        });

        btn_number_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                st_network_type = edit_network_type.getText().toString();
                st_mobile_number = edit_change_device.getText().toString();

                // Only the mobile number is required. Both branches show the same toast, so an
                // empty network type is allowed through.
                if ((st_network_type.equals("")) && (st_mobile_number.equals(""))) {
                    show_toast("Please enter the fields and try again");
                } else if (st_mobile_number.equals("")) {
                    show_toast("Please enter the fields and try again");
                } else {
                    try {
                        // The mobile parameter joins the type and the number with a dash: "A" and
                        // "9876543210" give "A-9876543210", and an empty type gives "-9876543210".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            //−−url encoded format
                            other_url = "https://server.example/http.php?action=set_device_no&device=" + URLEncoder.encode(id_, "UTF-8") + "&mobile=" + URLEncoder.encode(st_network_type + "-" + st_mobile_number, "UTF-8") + "&product=MCON";
                            new GetContacts(other_url).execute();
                        } else {
                            //−−url encoded format
                            other_url = "http://server.example/http.php?action=set_device_no&device=" + URLEncoder.encode(id_, "UTF-8") + "&mobile=" + URLEncoder.encode(st_network_type + "-" + st_mobile_number, "UTF-8") + "&product=MCON";
                            new GetContacts(other_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }

                    // Saving happens after the try block, so the values are stored even if the URL
                    // could not be built. onCreate reads these keys back as hints.
                    SharedPreferences.Editor editor = login.edit();
                    editor.putString(id_ + "net_type", st_network_type);
                    editor.putString(id_ + "number", st_mobile_number);
                    editor.apply();
                    editor.clear();

                    show_toast("Number saved successfully");

                    // The panel closes 500 ms later through a main-thread Handler, and only if it
                    // is currently expanded.
                    if (layout_change_number.isExpanded()) {
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                layout_change_number.collapse();
                            }
                        };

                        handler.postDelayed(runnable, 500);
                    }
                }
            }
        });
    }

    private void show_toast(String msg) {
        Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Formats the current local time as "yyyy-MM-dd HH:mm:ss" in the default locale; the location
     * command sends it as the date parameter.
     */
    private String time1() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }

    /**
     * Keeps at most one panel open by collapsing the location panel before toggling this one.
     */
    public void expandable_change_number(View view) {
        if (layout_change_location.isExpanded()) {
            layout_change_location.collapse();
        }

        layout_change_number.toggle();
    }

    /**
     * Mirror of expandable_change_number: the number panel is collapsed first, then this panel is
     * toggled.
     */
    public void expandable_change_location(View view) {
        if (layout_change_number.isExpanded()) {
            layout_change_number.collapse();
        }

        layout_change_location.toggle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The home item reopens navigation_pager for the same unit. CLEAR_TOP drops activities
        // above an existing instance, and finish() removes this screen.
        if (id == R.id.action_home) {
            Intent intent = new Intent(other.this, navigation_pager.class);
            intent.putExtra("Field", field_name);
            intent.putExtra("ID", id_);
            intent.putExtra("open_from", TAG);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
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
}
