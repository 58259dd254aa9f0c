/*
 * Lets the user pick one of 100 valve timers (or all of them) and, after a confirmation dialog,
 * sends a delete command for the controller unit given by the "ID" extra. The buttons set the
 * shared field `timer` and open `alert`, whose "Yes" handler builds a settings URL from that
 * command, the current local time, the stored user state and login number, and a random number.
 * The request then runs on a background `GetContacts` task through `HTTPHandler`, and its outcome
 * is not read. Closing the screen always reports `RESULT_CANCELED`, whether or not a command was
 * sent.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class delete_timer extends AppCompatActivity {
    Context context = this;
    MaterialSpinner spin_delete_timer;
    Button btn_delete, btn_close, btn_delete_all;
    String TAG = "delete_timer";
    SharedPreferences login;
    /**
     * `timer` holds the command string chosen by the last button press; `delete_timer_url` holds
     * the last URL built in the dialog.
     */
    String timer, id_, field_name, delete_timer_url;
    DecimalFormat dcf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_timer);
        spin_delete_timer = findViewById(R.id.spin_valve_timer_delete);
        btn_delete = findViewById(R.id.btn_delete_valve);
        btn_close = findViewById(R.id.btn_cancel_valve);
        btn_delete_all = findViewById(R.id.btn_delete_all_valve);
        // Pads the spinner index to two digits, so index 7 becomes "07"; indexes 0 to 99 always
        // fit in two digits.
        dcf = new DecimalFormat("00");
        // `getExtras()` must be non-null, so the starting intent has to carry extras, at least
        // "ID" and "Field".
        id_ = getIntent().getExtras().getString("ID");
        field_name = getIntent().getExtras().getString("Field");
        login = getSharedPreferences("Login",MODE_PRIVATE);
        List<String> list_ = new ArrayList<String>();
        // The spinner position equals the timer number, so the selected index can be used directly
        // in the command.
        for (int i = 0; i < 100; i++) {
            list_.add(i+" th timer");
        }
        spin_delete_timer.setItems(list_);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For index 7 this gives "VT07-00,00,00,00,00-00 00": the timer number followed by
                // an all-zero schedule.
                timer = "VT" + dcf.format(spin_delete_timer.getSelectedIndex()) + "-" + "00,00,00,00,00-" + "00 00";
                alert("Delete timer", "delete that particular timer", timer);
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "VTA-" command has no timer number and asks the unit to delete all timers.
                timer = "VTA-";
                alert("Delete all timer", "delete all the timer", timer);
            }
        });
    }

    /**
     * `msg` is the command to send; title and body only change the dialog text, e.g. the prompt
     * "Do you want to delete all the timer?".
     */
    private void alert(String title, String body, final String msg) {
        AlertDialog.Builder dlgAlert;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dlgAlert = new AlertDialog.Builder(context,android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dlgAlert = new AlertDialog.Builder(context);
        }
        dlgAlert.setTitle(title);
        // With cancelling disabled, only "No" or "Yes" can close the dialog.
        dlgAlert.setCancelable(false);
        dlgAlert.setMessage("Do you want to "+body+"?");
        dlgAlert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Random r = new Random();
                    // `nextInt(90000)` returns 0 to 89999, so `random_number` is always five
                    // digits, from 10000 to 99999.
                    int random_number = 10000 + r.nextInt(90000);
                    // Both branches build the same query and differ only in scheme: https from
                    // Lollipop upward, plain http below it. The user value comes from
                    // "<ID>_user_state", which `dummy.split_message` writes. When the value is
                    // missing, the default "a1" is upper-cased to "A1".
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        delete_timer_url = "https://controller.example/http.php?action=settings" +
                                "&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                + "&cmd=" + URLEncoder.encode(msg, "UTF-8")
                                + "&date=" + URLEncoder.encode(time(), "UTF-8")
                                + "&device=android" +
                                "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")
                                + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""),"UTF-8") +
                                "&random_no=" + URLEncoder.encode(random_number + "", "UTF-8");
                        new GetContacts(delete_timer_url).execute();
                    } else {
                        delete_timer_url = "http://controller.example/http.php?action=settings" +
                                "&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                + "&cmd=" + URLEncoder.encode(msg, "UTF-8")
                                + "&date=" + URLEncoder.encode(time(), "UTF-8")
                                + "&device=android" +
                                "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8")
                                + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""),"UTF-8") +
                                "&random_no=" + URLEncoder.encode(random_number + "", "UTF-8");
                        new GetContacts(delete_timer_url).execute();
                    }
                } catch (Exception e) {
                    // If encoding throws, the URL is not built and no request is sent; the user
                    // only gets a log entry.
                    Log.e(TAG, "URL error " + e.toString());
                }
            }
        });
        AlertDialog al = dlgAlert.create();
        // The animation style is set on the created dialog before `show()`, because the window
        // attributes are read when the dialog appears.
        al.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        al.show();
    }

    private String time() {
        String date_time;
        // Builds a local-time stamp such as "2024-01-05 14:03:09" with a new formatter on each
        // call; it is URL-encoded into the `date` parameter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currentLocalTime = new Date();
        date_time = sdf.format(currentLocalTime);
        return date_time;
    }

    /**
     * Runs the HTTP call off the main thread; `doInBackground` does nothing with the response, and
     * the pre/post hooks only call their super methods.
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
            new HTTPHandler(context).makeServiceCall(url, context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
    /**
     * Uses the transition-aware finish from Lollipop upward, and a plain finish below it.
     */
    private void dismiss() {
        setResult(RESULT_CANCELED);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }
}
