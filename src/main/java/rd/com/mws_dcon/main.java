/*
 * Launch screen that checks permissions, probes the server, then sends the user to either the
 * dashboard or the OTP screen. onCreate requests any missing runtime permissions (or, on
 * pre-Marshmallow Xiaomi phones, sends the user to app settings once) and then starts before(),
 * whose countdown keeps firing GetContacts requests through HTTPHandler. GetContacts ignores any
 * response; the field data changes only when intentReceiver, registered between onResume and
 * onPause, receives a "DCON_RECEIVED" intent with an "error" extra. If data then contains "error",
 * open_dialog offers Wi-Fi or mobile data; otherwise after() picks dashboard or OTP from the
 * "dashboard" preference. The click flag lets onResume resume routing when the user comes back
 * from the data settings screen.
 */
package rd.com.mws_dcon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class main extends AppCompatActivity {
    Context context = this;
    String TAG = "main";
    /**
     * data starts as the text "null", which does not contain "error", so without a broadcast the
     * countdown ends in after(); only intentReceiver overwrites it.
     */
    String main_url, data = "null", error;
    /**
     * Set only by before() and null until then, which onResume uses to tell whether the Xiaomi
     * first-run path still has to start the countdown.
     */
    CountDownTimer timer;
    private static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
    Dialog dialog;
    WifiManager wifiManager;
    /**
     * Set to 1 when the user leaves open_dialog for the data usage settings; onResume then cancels
     * the timer and calls after().
     */
    int click;
    IntentFilter intentFilter;
    /**
     * phone holds the "first" and "short_cut" flags; login holds "audio_mode", "dashboard" and
     * "login_number".
     */
    SharedPreferences phone, login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        phone = getSharedPreferences("Phone", Context.MODE_PRIVATE);
        login = getSharedPreferences("Login", Context.MODE_PRIVATE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        intentFilter = new IntentFilter();
        // Only broadcasts with this action reach intentReceiver once onResume registers it.
        intentFilter.addAction("DCON_RECEIVED");

//      Audio Mode Check(Sound)
        if (login.getInt("audio_mode", 0) == 1) {
            play();
        }

//      Permissions Checking ( Android Marshmallow and above ) other than that assuming it as granted
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Each check returns PERMISSION_GRANTED or PERMISSION_DENIED; only the ones not
            // granted are collected and requested together, and the flow then continues in
            // onRequestPermissionsResult.
            int INTERNET = checkSelfPermission(Manifest.permission.INTERNET);
            int ACCESS_NETWORK_STATE = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
            int ACCESS_WIFI_STATE = checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
            int INSTALL_SHORTCUT = checkSelfPermission("com.android.launcher.permission.INSTALL_SHORTCUT");
            int UNINSTALL_SHORTCUT = checkSelfPermission("com.android.launcher.permission.UNINSTALL_SHORTCUT");
            int CHANGE_WIFI_STATE = checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE);
            int RECEIVE_SMS = checkSelfPermission(Manifest.permission.RECEIVE_SMS);
            int READ_SMS = checkSelfPermission(Manifest.permission.READ_SMS);
            int SEND_SMS = checkSelfPermission(Manifest.permission.SEND_SMS);
            List<String> listPermissionsNeeded = new ArrayList<>();

            if (INTERNET != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.INTERNET);
            if (ACCESS_NETWORK_STATE != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
            if (ACCESS_WIFI_STATE != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
            if (INSTALL_SHORTCUT != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add("com.android.launcher.permission.INSTALL_SHORTCUT");
            if (UNINSTALL_SHORTCUT != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add("com.android.launcher.permission.UNINSTALL_SHORTCUT");
            if (CHANGE_WIFI_STATE != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.CHANGE_WIFI_STATE);
            if (RECEIVE_SMS != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
            if (READ_SMS != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.READ_SMS);
            if (SEND_SMS != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.SEND_SMS);

            // With nothing to ask for, the countdown starts at once; otherwise before() waits for
            // onRequestPermissionsResult.
            if (!listPermissionsNeeded.isEmpty())
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            else
                before();
        }
        else if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (phone.getString("first", "0").equals("0")) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_other_phone);
                Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Toast.makeText(context, "Please enable all the permissions for this application", Toast.LENGTH_LONG).show();
                        // The flag is written before leaving, so when the user returns onResume
                        // sees "first" != "0" with timer still null and starts before(). The
                        // clear() after apply() only touches this editor's pending edits, which
                        // are never applied, so the stored values stay.
                        SharedPreferences.Editor spf = phone.edit();
                        spf.putString("first", "1");
                        spf.apply();
                        spf.clear();
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        i.setData(uri);
                        context.startActivity(i);
                    }
                });
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.windowAnimations = R.style.Dialog_anim;
                dialog.show();
            } else {
                before();
            }
        } else {
            before();
        }
//      Creating a Shortcut icon in the Mobile
        if (phone.getString("short_cut", "0").equals("0")) {
//          Update Sound Mode
            SharedPreferences.Editor spf = login.edit();
            spf.putInt("audio_mode", 1);
            spf.apply();
            spf.clear();
            SharedPreferences.Editor prf = phone.edit();
            prf.putString("short_cut", "1");
            prf.apply();
            prf.clear();
            // Legacy launcher broadcast; "duplicate" false asks the launcher not to add a second
            // icon with the same name, and tapping the shortcut reopens this activity.
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "DCON");
            Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.logo_1);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), main.class));
            sendBroadcast(shortcutIntent);
        }
    }

    private void before() {
        // A 3000 ms countdown with 1000 ms ticks: each tick fires another probe and checks data,
        // so an error broadcast arriving mid-countdown opens the dialog without waiting for
        // onFinish.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // Lollipop and newer use the https endpoint, older versions plain http; both
                    // call the same action.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        main_url = "https://api.example/http.php?action=dummy";
                        new GetContacts(main_url).execute();
                    }
                    else {
                        main_url = "http://api.example/http.php?action=dummy";
                        new GetContacts(main_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
                if (data.contains("error")){
                    // Cancelling stops further ticks and suppresses onFinish, so onFinish does not
                    // open a second dialog.
                    timer.cancel();
                    open_dialog();
                }
            }
            @Override
            public void onFinish() {
                // Catches an error broadcast that arrived after the last tick's check.
                if(data.contains("error")) {
                    open_dialog();
                } else {
                    after();
                }
            }
        }.start();
    }

    /**
     * A non-empty "dashboard" preference means an earlier login, so routing goes to the dashboard;
     * an empty or missing one goes to OTP.
     */
    private void after() {
        if(!login.getString("dashboard","").equals(""))
            dash();
        else
            otp_main();
    }

    private void otp_main() {
        // The 1.5 s delay keeps the splash visible; finish() removes this screen from the back
        // stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, otp_main.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    /**
     * The dashboard check repeats after()'s; the launch is posted 1.5 s ahead while the dash
     * request below is started at once on a background thread.
     */
    private void dash() {
        if(!login.getString("dashboard","").equals("")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, dashboard.class);
                    intent.putExtra("open_from", TAG);
                    startActivity(intent);
                    finish();
                }
            }, 1500);
        }
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // URLEncoder.encode declares UnsupportedEncodingException, hence the catch; for
                // example a login_number of "+91 98" is sent as "%2B91+98".
                main_url = "https://api.example/http.php?action=dash&mobile="
                        + URLEncoder.encode(login.getString("login_number",""), "UTF-8") + "&otp=1&device_type=DCON";
                new GetContacts(main_url).execute();
            }
            else {
                main_url = "http://api.example/http.php?action=dash&mobile="
                        + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&otp=1&device_type=DCON";
                new GetContacts(main_url).execute();
            }
        } catch (Exception e) {
            Log.e(TAG, "URL error " + e.toString());
        }
    }

    private void play() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sound plays only in normal ringer mode, so silent and vibrate are respected; getRingtone
        // can return null for a resource it cannot open, hence the null check.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            Uri notification = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            if (r != null) {
                r.play();
            }
        }
    }

    /**
     * Wi-Fi choices (icon, label, switch) turn Wi-Fi on and route at once through after(); data
     * choices open the system data usage screen and set click so onResume routes when the user
     * returns; cancel routes without changing anything.
     */
    private void open_dialog() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = new Dialog(context,android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_data_connection);
        final ImageView img_wifi = (ImageView) dialog.findViewById(R.id.img_wifi);
        final ImageView img_data = (ImageView) dialog.findViewById(R.id.img_data);
        final SwitchCompat switch_wifi = (SwitchCompat) dialog.findViewById(R.id.switch_wifi);
        final SwitchCompat switch_data = (SwitchCompat) dialog.findViewById(R.id.switch_data);
        final TextView text_wifi = (TextView) dialog.findViewById(R.id.text_wifi);
        final TextView text_data = (TextView) dialog.findViewById(R.id.text_data);
        TextView text_cancel = (TextView) dialog.findViewById(R.id.text_cancel);
        dialog.show();

        img_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setWifiEnabled relies on CHANGE_WIFI_STATE, requested in onCreate; after() runs
                // straight away without waiting for a connection.
                wifiManager.setWifiEnabled(true);
                switch_wifi.setChecked(true);
                after();
                dialog.dismiss();
            }
        });
        img_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch_data.setChecked(true);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                startActivity(i);
                // click = 1 makes onResume cancel the timer and call after() once the user comes
                // back from settings.
                click =1;
                dialog.dismiss();
            }
        });
        text_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiManager.setWifiEnabled(true);
                switch_wifi.setChecked(true);
                after();
                dialog.dismiss();
            }
        });
        text_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch_data.setChecked(true);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                startActivity(i);
                click =1;
                dialog.dismiss();
            }
        });
        switch_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiManager.setWifiEnabled(true);
                switch_wifi.setChecked(true);
                after();
                dialog.dismiss();
            }
        });
        switch_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch_data.setChecked(true);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                // On a device without that settings activity, startActivity throws and the user is
                // told to enable data by hand; click is still set, so routing continues on return.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "Please try to turn ON the mobile data manually\nAutomatic Method does not supports on this phone", Toast.LENGTH_LONG).show();
                }
                click =1;
                dialog.dismiss();
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                after();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode)
        {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
            {
                // Results are only logged; the flow continues whether each permission was granted
                // or denied.
                for (int i = 0; i < permissions.length; i++)
                {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        Log.v("Permissions", "Permission Granted: " + permissions[i]);
                    }
                    else if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    {
                        Log.v("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }

                // One probe is fired right away, ahead of the per-tick probes that before() then
                // sends.
                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        main_url = "https://api.example/http.php?action=dummy";
                        new GetContacts(main_url).execute();
                    }
                    else {
                        main_url = "http://api.example/http.php?action=dummy";
                        new GetContacts(main_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }

                before();
            }
            break;
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume's registration, so the receiver is attached only while the activity
        // is in the foreground.
        unregisterReceiver(intentReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The broadcast permission limits senders to apps holding HTTPHandler.DATA_PERMISSION.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        // click is set only from open_dialog, which runs only from the timer's callbacks, so timer
        // is non-null here.
        if (click==1) {
            timer.cancel();
            after();
        }
        // Covers the Xiaomi return from app settings: onCreate skipped before() on that path, so a
        // null timer means the countdown has not started yet.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                if (!phone.getString("first", "0").equals("0") && timer == null) {
                    before();
                }
            }
        }
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a non-null "error" extra changes data; intents without it leave the last value
            // in place.
            error = intent.getExtras().getString("error");
            if(error != null)
                data = error;
        }
    };

    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url;
        public GetContacts(String url) {
            this.url = url;
        }
        /**
         * onPreExecute and onPostExecute add nothing beyond the superclass calls.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPHandler sh = new HTTPHandler(context);
            sh.makeServiceCall(url,context);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
