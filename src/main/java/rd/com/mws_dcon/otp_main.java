/*
 * Runs a two-step login by mobile number. The first press of the main button sends the number, and
 * a later "otp@" broadcast supplies a code. The second press checks the typed code against that
 * code, then registers the device token for notifications and sends a second dash request.
 * Requests go out through GetContacts on a background thread, and results are read from
 * "DCON_RECEIVED" broadcasts, which are handled only while the activity is resumed. btn_click
 * selects the step, number is kept for resend and later requests, and a "home@" message saves the
 * login and opens the dashboard.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.URLEncoder;

public class otp_main extends AppCompatActivity {

    Context context = this;
    String TAG = "otp_main";
    EditText edit_otp_mobile;
    SharedPreferences login;
    Button btn_otp, btn_resend;
    TextView text_otp, text_otp_sub;
    /**
     * response holds the last broadcast payload; sent_otp holds the text after '@' from an "otp@"
     * message.
     */
    String response, sent_otp = "";
    String otp = "";
    /**
     * A two-minute countdown, recreated on each send or resend and cancelled on a rejected number
     * or an accepted code.
     */
    CountDownTimer timer;
    String otp_main_url;
    /**
     * 1 means the number step and 2 the code step. It is set to 2 after a valid number and reset
     * to 1 on "invalid_number".
     */
    int btn_click = 1;
    String number;
    String server_key = "YOUR_FCM_SERVER_KEY";
    IntentFilter intentFilter;
    /**
     * Set on any press of the main button. The "home@" branch runs only after that, so such a
     * message arriving before any press is ignored.
     */
    private Boolean buttonClicked = false;

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The payload is read from the "data_msg_out" extra; getExtras() is dereferenced
            // without a null check.
            response = intent.getExtras().getString("data_msg_out");
            if (response != null) {
                // A rejected number shows a non-cancelable dialog and returns the screen to the
                // number step: button label, hint, hidden texts, btn_click 1 and a clickable
                // button.
                if (response.trim().equals("invalid_number")) {
                    AlertDialog.Builder dialog;
                    // Lollipop and later get the Material light alert theme; older releases use
                    // the default dialog theme.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        dialog = new AlertDialog.Builder(c, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else
                        dialog = new AlertDialog.Builder(c);

                    dialog.setCancelable(false);
                    dialog.setMessage("Please enter the valid mobile number");
                    dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    alertDialog.show();

                    btn_otp.setText("SEND OTP");
                    btn_click = 1;
                    text_otp.setVisibility(View.INVISIBLE);
                    text_otp_sub.setVisibility(View.GONE);
                    btn_otp.setClickable(true);
                    edit_otp_mobile.setHint("Enter mobile number");

                    try {
                        // Cancel is wrapped in try, so a failure is only logged.
                        timer.cancel();
                    } catch (Exception e) {
                        Log.e(TAG, " timer error " + e.toString());
                    }

                } else if (response.trim().contains("otp@")) {
                    // Keeps everything after the first '@': "otp@482913" gives "482913". The field
                    // is cleared for code entry and the button is re-enabled for verifying.
                    sent_otp = response.substring(response.indexOf("@") + 1);
                    edit_otp_mobile.setText(null);
                    edit_otp_mobile.setHint("Enter OTP");
                    text_otp_sub.setVisibility(View.VISIBLE);
                    text_otp.setVisibility(View.VISIBLE);
                    btn_otp.setText(" VERIFY ");
                    btn_otp.setClickable(true);
                } else if (response.contains("home@") && buttonClicked) {
                    // The whole response is stored as "dashboard" and the entered number as
                    // "login_number". other reads "login_number" for its admin check.
                    SharedPreferences.Editor cc = login.edit();
                    cc.putString("dashboard", response);
                    cc.putString("login_number", number);
                    cc.apply();
                    cc.clear();
                    dash();
                }
            }
        }
    };

    /**
     * finish() removes the login screen, so Back from the dashboard does not return to it.
     */
    private void dash() {

        Intent ii = new Intent(this, dashboard.class);
        ii.putExtra("open_from", TAG);
        startActivity(ii);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_main);

        login = this.getSharedPreferences("Login", MODE_PRIVATE);
        edit_otp_mobile = (EditText) findViewById(R.id.edit_otp_mobile);
        btn_otp = (Button) findViewById(R.id.btn_otp);
        text_otp = (TextView) findViewById(R.id.text_otp);
        btn_resend = (Button) findViewById(R.id.btn_resend);
        text_otp_sub = (TextView) findViewById(R.id.text_otp_sub);

        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");

        // Resend and the countdown texts stay hidden until a number has been sent.
        btn_resend.setVisibility(View.INVISIBLE);
        text_otp.setVisibility(View.INVISIBLE);
        text_otp_sub.setVisibility(View.INVISIBLE);

        btn_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked = true;
                if (btn_click == 1) {
                    number = edit_otp_mobile.getText().toString();
                    // Only the length is checked, not the content: "123456789" is rejected and any
                    // 10 or more characters pass.
                    if (number.equals("") || number.length() < 10) {
                        show_toast("Please enter the correct mobile number ");
                    } else {
                        // Moves to the code step and disables the button until an "otp@" or
                        // "invalid_number" broadcast re-enables it.
                        btn_click = 2;
                        btn_otp.setClickable(false);

                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                // Lollipop and later use https and older releases http. This
                                // request carries otp=0, while the request after a correct code
                                // carries otp=1.
                                otp_main_url = "https://server.example/http.php?action=dash&mobile=" + URLEncoder.encode(number, "UTF-8") + "&otp=0&device_type=DCON";

                                new GetContacts(otp_main_url).execute();
                            } else {
                                otp_main_url = "http://server.example/http.php?action=dash&mobile=" + URLEncoder.encode(number, "UTF-8") + "&otp=0&device_type=DCON";
                                new GetContacts(otp_main_url).execute();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "URL error " + e.toString());
                        }

                        // Counts 120000 ms in 1000 ms ticks. With 119000 ms left, the text reads
                        // "119 Secs", and when the countdown finishes the Resend button appears.
                        timer = new CountDownTimer(120000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                text_otp.setText("You will receive an OTP in " + millisUntilFinished / 1000 + " Secs");
                            }

                            @Override
                            public void onFinish() {
                                text_otp.setText("Press 'Resend' if you didn't get OTP");
                                btn_resend.setVisibility(View.VISIBLE);
                            }
                        }.start();
                    }
                } else {
                    otp = edit_otp_mobile.getText().toString();

                    // The code needs at least six characters before it is compared.
                    if (otp.equals("") || otp.length() < 6) {
                        show_toast("Please enter full otp");
                    } else {

                        // The typed code is accepted when the received code contains it; with
                        // sent_otp "482913", typing "482913" passes.
                        if (sent_otp.contains(otp)) {

                            text_otp.setVisibility(View.INVISIBLE);

                            try {
                                timer.cancel();
                            } catch (Exception e) {
                                Log.e(TAG, " timer error " + e.toString());
                            }

                            // getToken may return null before a token exists. URLEncoder.encode
                            // then throws, the exception is caught and logged, and the
                            // notification request is skipped while the dash request below is
                            // still sent.
                            String app_token = FirebaseInstanceId.getInstance().getToken();
                            try {
                                // This request always uses https, whatever the SDK level.
                                otp_main_url = "https://server.example/http.php?action=notification&login_mobile=" + URLEncoder.encode(number, "UTF-8") + "&server_key=" + URLEncoder.encode(server_key, "UTF-8") + "&app_token=" + URLEncoder.encode(app_token, "UTF-8") + "&device=android&product=DCON";
                                new GetContacts(otp_main_url).execute();
                                Log.d("token", "notification request sent");
                            } catch (Exception e) {
                                Log.e(TAG, "URL error " + e.toString());
                            }

                            try {
                                // The dashboard is not opened here; that waits for a "home@"
                                // broadcast handled by intentReceiver.
                                otp_main_url = "https://server.example/http.php?action=dash&mobile=" + URLEncoder.encode(number, "UTF-8") + "&otp=1&device_type=DCON";
                                new GetContacts(otp_main_url).execute();
                            } catch (Exception e) {
                                Log.e(TAG, "URL error " + e.toString());
                            }

                            // The token is saved whether or not the notification request was
                            // built.
                            SharedPreferences.Editor cc = login.edit();
                            cc.putString("app_token", app_token);
                            cc.apply();
                            cc.clear();

                        } else
                            show_toast("Please enter correct otp and try again");
                    }
                }
            }
        });

        // Resend reuses the number entered in the first step and starts a new two-minute
        // countdown.
        btn_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        otp_main_url = "https://server.example/http.php?action=dash&mobile=" + URLEncoder.encode(number, "UTF-8") + "&otp=0&device_type=DCON";
                        new GetContacts(otp_main_url).execute();
                    } else {
                        otp_main_url = "http://server.example/http.php?action=dash&mobile=" + URLEncoder.encode(number, "UTF-8") + "&otp=0&device_type=DCON";
                        new GetContacts(otp_main_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }

                timer = new CountDownTimer(120000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        text_otp.setText("You will receive an OTP in " + millisUntilFinished / 1000 + " Secs");
                    }

                    @Override
                    public void onFinish() {
                        text_otp.setText("Press 'Resend' if you didn't get OTP");
                        btn_resend.setVisibility(View.VISIBLE);
                    }
                }.start();
            }
        });


    }

    private void show_toast(String msg) {
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the calls stay paired. The permission
        // argument accepts broadcasts only from senders holding HTTPHandler.DATA_PERMISSION.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(intentReceiver);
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
