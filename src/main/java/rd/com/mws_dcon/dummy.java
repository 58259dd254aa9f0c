/*
 * Acts as a two-second transition screen that refreshes a controller unit's data before opening
 * `navigation_pager` with the same "Field", "ID" and "Comm_Status" extras. It always triggers the
 * HTTP "dcon_live" request, then "dcon_p6" 700 ms later, and it also picks a channel from the
 * active network. On WiFi and on mobile data other than GPRS or EDGE it opens a WebSocket; on GPRS
 * or EDGE it repeats the HTTP requests. Each socket message is parsed by `split_message` into the
 * "data" and "Login" preferences under keys prefixed with the unit ID. The raw message is then
 * broadcast as "DCON_RECEIVED", and `onPause` closes the socket.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.URI;
import java.net.URLEncoder;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class dummy extends AppCompatActivity {
    String TAG = "dummy";
    Context context = this;
    WebSocketClient socketClient;
    SharedPreferences data, login;
    /**
     * These fields hold the most recent message of each kind, and `socket_id` holds the latest
     * socket message.
     */
    String field_name, id_, user_status, live_data, timer_list, version_details, status_1, socket_id, dvn_status;
    String user_entry_1, user_entry_2, user_entry_3, user_entry_4, user_entry_5, user_entry_6, user_entry_7, user_entry_8, user_entry_9, user_entry_0, comm_status;
    String dummy_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);
        data = getSharedPreferences("data", MODE_PRIVATE);
        login = getSharedPreferences("Login", MODE_PRIVATE);
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");
        comm_status = getIntent().getExtras().getString("Comm_Status");
        // Runs first, so the HTTP requests go out before any network check; on GPRS or EDGE they
        // are sent a second time by `check_connectivity`.
        http_connect();
        check_connectivity();
        // After 2000 ms the next screen opens and this one finishes. Socket messages that arrive
        // before then are stored; `onPause` then closes the socket.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(dummy.this, navigation_pager.class);
                intent.putExtra("Field", field_name);
                intent.putExtra("ID", id_);
                intent.putExtra("open_from", TAG);
                intent.putExtra("Comm_Status", comm_status);
                startActivity(intent);
                finish();
            }
        }, 2000);

    }

    /**
     * Does nothing when there is no connectivity service or no active network. Network types other
     * than WiFi and mobile also get no extra connection.
     */
    private void check_connectivity() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // connected to WiFi
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    data_web_connect();
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // connected to mobile data
                    Log.e(TAG, "Network is on mobile data");
                    // GPRS and EDGE are treated as slow links and use only the HTTP path; every
                    // other mobile subtype uses the socket.
                    if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
                        Log.e(TAG, "Network is on mobile data GPRS");
                        http_connect();
                    } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                        Log.e(TAG, "Network is on mobile data EDGE");
                        http_connect();
                    } else {
                        data_web_connect();
                    }
                }
            }
        }
    }

    /**
     * Both requests use the same query and differ only in scheme by Android version. An encoding
     * error skips that single request and leaves the other one in place.
     */
    private void http_connect() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                dummy_url = "https://controller.example/http.php?action=dcon_live" +
                        "&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                        + "&device_type=DCON";
                new dummy.GetContacts(dummy_url).execute();
            } catch (Exception e) {
                Log.e(TAG, "URL error " + e.toString());
            }
        } else {
            try {
                dummy_url = "http://controller.example/http.php?action=dcon_live" +
                        "&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                        + "&device_type=DCON";
                new dummy.GetContacts(dummy_url).execute();
            } catch (Exception e) {
                Log.e(TAG, "URL error " + e.toString());
            }
        }
        // The "dcon_p6" request is delayed 700 ms after "dcon_live", so the two requests start in
        // that order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        dummy_url = "https://controller.example/http.php?action=dcon_p6" +
                                "&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                + "&device_type=DCON";
                        new dummy.GetContacts(dummy_url).execute();
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else {
                    try {
                        dummy_url = "http://controller.example/http.php?action=dcon_p6" +
                                "&unit_id=" + URLEncoder.encode(id_, "UTF-8")
                                + "&device_type=DCON";
                        new dummy.GetContacts(dummy_url).execute();
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                }
            }
        }, 700);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If no socket was created, as on the HTTP-only paths, `socketClient` is null and the
            // exception is caught and logged.
            socketClient.close();
        } catch (Exception e) {
            Log.e(TAG, "closing error " + e.toString());
        }
    }

    /**
     * Resetting `socket_id` to null first makes sure the delayed send below only uses a message
     * received by this connection.
     */
    private void data_web_connect() {
        socket_id = null;
        socketClient = null;
        // These callbacks run on the socket library's thread, not the main thread, so
        // `split_message` and the broadcasts run there.
        socketClient = new WebSocketClient(URI.create("wss://controller.example:9008")) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {

            }

            @Override
            public void onMessage(String message) {
                // Each message overwrites `socket_id`, so the delayed send uses whatever message
                // arrived last.
                socket_id = message;
                try {
                    // Parse errors, such as a message with fewer than three comma fields, are
                    // logged. The raw message is still broadcast.
                    split_message(message);
                } catch (Exception e) {
                    Log.e(TAG, "Split error " + e.toString());
                }
                // The broadcast comes after parsing, so a receiver that reads the "data"
                // preferences sees the values `apply` has already put in memory. `setPackage`
                // keeps the intent inside this app.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("DCON_RECEIVED");
                broadcastIntent.setPackage(getPackageName());
                broadcastIntent.putExtra("data_msg_out", message);
                sendBroadcast(broadcastIntent);
                Log.e(TAG, "Message in web" + message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {

            }

            @Override
            public void onError(Exception ex) {
                // Errors use the same action but carry an "error" extra instead of "data_msg_out",
                // so receivers can tell the two apart.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("DCON_RECEIVED");
                broadcastIntent.setPackage(getPackageName());
                broadcastIntent.putExtra("error", "error");
                sendBroadcast(broadcastIntent);
            }
        };
        socketClient.connect();
        // 700 ms after `connect()`, if a message has arrived, the client answers
        // "<message>-<ID>-DCON". For a message "abc" and ID "U1", that is "abc-U1-DCON". If
        // nothing has arrived yet, nothing is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (socket_id != null) {
                    try {
                        socketClient.send(socket_id + "-" + id_ + "-DCON");
                    } catch (Exception er) {
                        Log.e(TAG, "socket open loop " + er.toString());
                    }
                }
            }
        }, 700);
    }

    /**
     * Routes a comma-separated message by the part of its third field before the first "-". For
     * "x,y,7-..." the value is "7", and the whole message is stored under "<ID>_timer". Unlisted
     * values are ignored.
     */
    private void split_message(String msg_split) {

        Log.e(TAG, "Inside split loop");
        String[] main_split = msg_split.split(",");
        // Fewer than three comma fields makes this index throw; the caller catches the exception.
        String[] sub_split = main_split[2].split("-");
        String value = sub_split[0];
        switch (value) {
            case "0":
                try {
                    // Splits on the literal "$##". If the marker is present, the text after it is
                    // stored under "<ID>_vcpf" with "##" added back. Without the marker,
                    // `comp_split[1]` throws and the catch stores the whole message as live data
                    // under "<ID>_live".
                    String[] comp_split = msg_split.split("\\$##");
                    SharedPreferences.Editor editor = data.edit();
                    editor.putString(id_ + "_vcpf", "##" + comp_split[1]);
                    editor.apply();
                    editor.clear();
                } catch (Exception e) {
                    live_data = msg_split;
                    SharedPreferences.Editor editor = data.edit();
                    editor.putString(id_ + "_live", live_data);
                    editor.apply();
                    editor.clear();
                }
                break;
            case "8":
                // Each case below stores the whole raw message, not a parsed part, under its own
                // key: 8 under "_dvn", 1 under "_sta1", 5 under "_ver" and 7 under "_timer".
                dvn_status = msg_split;
                SharedPreferences.Editor editor = data.edit();
                editor.putString(id_ + "_dvn", dvn_status);
                editor.apply();
                editor.clear();
                break;
            case "1":
                status_1 = msg_split;
                SharedPreferences.Editor editor1 = data.edit();
                editor1.putString(id_ + "_sta1", status_1);
                editor1.apply();
                editor1.clear();
                break;
            case "5":
                version_details = msg_split;
                SharedPreferences.Editor editor2 = data.edit();
                editor2.putString(id_ + "_ver", version_details);
                editor2.apply();
                editor2.clear();
                break;
            case "7":
                timer_list = msg_split;
                SharedPreferences.Editor editor3 = data.edit();
                editor3.putString(id_ + "_timer", timer_list);
                editor3.apply();
                editor3.clear();
                break;
            case "4":
                user_status = msg_split;
                // A type-4 message must have at least 13 comma fields: fields 3 to 12 are the ten
                // user slots, and fewer fields throw before anything is saved.
                user_entry_1 = main_split[3];
                user_entry_2 = main_split[4];
                user_entry_3 = main_split[5];
                user_entry_4 = main_split[6];
                user_entry_5 = main_split[7];
                user_entry_6 = main_split[8];
                user_entry_7 = main_split[9];
                user_entry_8 = main_split[10];
                user_entry_9 = main_split[11];
                user_entry_0 = main_split[12];
                // The first slot that contains the stored login number sets the user state, slot 1
                // to 9 giving "a1" to "a9" and slot 10 giving "a0". This state is what
                // `delete_timer` sends as the user parameter. An empty login number is contained
                // in every string, so it always matches slot 1.
                if (user_entry_1.contains(login.getString("login_number", ""))) {
                    SharedPreferences.Editor editor01 = login.edit();
                    editor01.putString(id_ + "_user_state", "a1");
                    editor01.apply();
                    editor01.clear();
                } else if (user_entry_2.contains(login.getString("login_number", ""))) {
                    SharedPreferences.Editor editor02 = login.edit();
                    editor02.putString(id_ + "_user_state", "a2");
                    editor02.apply();
                    editor02.clear();
                } else if (user_entry_3.contains(login.getString("login_number", ""))) {
                    SharedPreferences.Editor editor03 = login.edit();
                    editor03.putString(id_ + "_user_state", "a3");
                    editor03.apply();
                    editor03.clear();
                } else if (user_entry_4.contains(login.getString("login_number", ""))) {
                    SharedPreferences.Editor editor4 = login.edit();
                    editor4.putString(id_ + "_user_state", "a4");
                    editor4.apply();
                    editor4.clear();
                } else if (user_entry_5.contains(login.getString("login_number", ""))) {
                    SharedPreferences.Editor editor5 = login.edit();
                    editor5.putString(id_ + "_user_state", "a5");
                    editor5.apply();
                    editor5.clear();
                } else if (user_entry_6.contains(login.getString("login_number", ""))) {
                    SharedPreferences.Editor editor6 = login.edit();
                    editor6.putString(id_ + "_user_state", "a6");
                    editor6.apply();
                    editor6.clear();
                } else if (user_entry_7.contains(login.getString("login_number", ""))) {
                    SharedPreferences.Editor editor7 = login.edit();
                    editor7.putString(id_ + "_user_state", "a7");
                    editor7.apply();
                    editor7.clear();
                } else if (user_entry_8.contains(login.getString("login_number", ""))) {
                    SharedPreferences.Editor editor8 = login.edit();
                    editor8.putString(id_ + "_user_state", "a8");
                    editor8.apply();
                    editor8.clear();
                } else if (user_entry_9.contains(login.getString("login_number", ""))) {
                    SharedPreferences.Editor editor9 = login.edit();
                    editor9.putString(id_ + "_user_state", "a9");
                    editor9.apply();
                    editor9.clear();
                } else if (user_entry_0.contains(login.getString("login_number", ""))) {
                    SharedPreferences.Editor editor0 = login.edit();
                    editor0.putString(id_ + "_user_state", "a0");
                    editor0.apply();
                    editor0.clear();
                } else {
                    // When no slot contains the login number, the state falls back to "a1", the
                    // same value as a slot-1 match.
                    SharedPreferences.Editor editOn = login.edit();
                    editOn.putString(id_ + "_user_state", "a1");
                    editOn.apply();
                    editOn.clear();
                }
                // The full user message is stored under "<ID>_user" after the user state has been
                // set, whichever slot matched.
                SharedPreferences.Editor editor4 = data.edit();
                editor4.putString(id_ + "_user", user_status);
                editor4.apply();
                editor4.clear();
                break;
            default:
        }
    }

    /**
     * Sends the HTTP request on a background thread; the response from `makeServiceCall` is not
     * used here.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url_;

        GetContacts(String url_) {
            this.url_ = url_;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPHandler sh = new HTTPHandler(dummy.this);
            sh.makeServiceCall(url_, dummy.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
