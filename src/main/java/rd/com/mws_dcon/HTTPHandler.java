/*
 * Fetches a server reply over HTTP, files parts of it into the app's SharedPreferences files, then
 * broadcasts the raw reply, or an error count, to receivers in this app. makeServiceCall reads the
 * whole response through convertStreamToString and hands it to split_message before sending the
 * DCON_RECEIVED broadcast. split_message runs two independent parsers on each reply: one keyed on
 * the '@'-separated header, one on comma-separated live-data fields. Each parser catches its own
 * failures. The six preference files are opened once in the constructor and shared by every call
 * on the instance.
 */
package rd.com.mws_dcon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class HTTPHandler {

    // Only this app holds it (signature level), so no other app can send the screens its broadcasts.
    static final String DATA_PERMISSION = "rd.com.mws_dcon.permission.DCON_DATA";

    private String TAG = "HTTP Handler";

    /**
     * Counts failed calls over this instance's lifetime and is never reset, so the error extra
     * reports a running total.
     */
    private int error;
    /**
     * Opened by the constructor; they stay null when it gets a null context, and split_message
     * then throws on its first edit, which makeServiceCall catches and logs.
     */
    private SharedPreferences login, node, valve, mode_s, data, log;

    HTTPHandler(Context context) {
        if (context != null) {

            login = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
            node = context.getSharedPreferences("Node", Context.MODE_PRIVATE);
            valve = context.getSharedPreferences("Valve", Context.MODE_PRIVATE);
            mode_s = context.getSharedPreferences("Mode", Context.MODE_PRIVATE);
            data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            log = context.getSharedPreferences("Log", Context.MODE_PRIVATE);
        }
    }

    /**
     * Method use for get data from server and broadcast the response
     *
     * @param url server-url
     */
    void makeServiceCall(String url, Context context) {
        // The request runs synchronously on the calling thread. On Android's main thread the
        // network call throws, and that ends in the catch below as an error broadcast. Failures to
        // build the URL, connect or read also land there; an HTTP error status makes
        // getInputStream throw.
        try {
            Log.e(TAG, "Url: " + url);
            URL data_url = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) data_url.openConnection();
            // No request body is written, so only what is in the URL reaches the server.
            conn.setRequestMethod("POST");

            // getInputStream performs the request. The whole body is buffered with a '\n' after
            // each line, so a non-empty reply always ends with a newline.
            String data_msg_out = convertStreamToString(conn.getInputStream());

            // Because of this inner catch, a parsing failure still lets the broadcast below go out
            // with the raw reply.
            try {
                split_message(data_msg_out);
            } catch (Exception e) {
                Log.e(TAG, "Split error " + e.toString());
            }
            // Sent after split_message because apply() updates the in-memory preferences at once,
            // so receivers that read them on this broadcast see the new values. setPackage limits
            // delivery to this app's package.
            Intent intent = new Intent();
            intent.setAction("DCON_RECEIVED");
            intent.setPackage(context.getPackageName());
            intent.putExtra("data_msg_out", data_msg_out);
            context.sendBroadcast(intent);

            Log.e(TAG, "Response from url: " + data_msg_out);
        } catch (Exception e) {
            // Example: the third failed call on one instance sends the extra "3error".
            this.error++;
            // With a null context the success path throws at getPackageName, so the call is
            // counted here and nothing is broadcast.
            if (context != null) {
                Intent intent = new Intent();
                intent.setAction("DCON_RECEIVED");
                intent.setPackage(context.getPackageName());
                intent.putExtra("error", "" + this.error + "error");
                context.sendBroadcast(intent);
            }
            Log.e(TAG, "Exception: " + e.getMessage());
        }

    }

    /**
     * Method use for split received string and store its parts in shared preferences
     *
     * @param data_msg_out string to be split
     */
    private void split_message(String data_msg_out) {


        // A reply containing "random@" is kept whole under random_response before header parsing,
        // whichever branch below also matches.
        SharedPreferences.Editor login_editor = login.edit();
        if (data_msg_out.contains("random@")) {
            login_editor.putString("random_response", data_msg_out);
        }
        login_editor.apply();
        // clear() only marks this editor, which is never applied again, so stored values stay. An
        // apply() after clear() on the same editor would empty the whole file; the same holds for
        // every clear() below.
        login_editor.clear();
        try {
            String pieces[], head_parts[];
            // Expected reply form is "<command>-<id>[-<more>]@<payload>", and head_parts[1] is the
            // id used as a key prefix. A reply without '@' or without an id throws on pieces[1] or
            // head_parts[1], and nothing from this chain is stored.
            pieces = data_msg_out.split("@");
            head_parts = pieces[0].split("-");

            // Branches test pieces[0] with contains, in this order, and the first match wins, so a
            // header holding two keywords is filed only under the earlier one. Most branches
            // remove their key when the payload says "no_data", so no old value is left behind.
            // They store either the whole reply or only pieces[1], the text between the first and
            // second '@'.
            if (pieces[0].contains("home")) {
                // home is stored under the fixed key dashboard with no id prefix, so only one
                // dashboard value is kept.
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor login_editor1 = login.edit();
                    login_editor1.remove("dashboard");
                    login_editor1.apply();
                    login_editor1.clear();

                } else {
                    SharedPreferences.Editor login_editor1 = login.edit();
                    login_editor1.putString("dashboard", data_msg_out);
                    login_editor1.apply();
                    login_editor1.clear();
                }
            } else if (pieces[0].contains("check_token")) {
                SharedPreferences.Editor login_editor1 = login.edit();
                login_editor1.putString("check_token", pieces[1]);
                login_editor1.apply();
                login_editor1.clear();
            } else if (pieces[0].contains("get_node_data")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor node_editor1 = node.edit();
                    node_editor1.remove(head_parts[1] + "_node_list");
                    node_editor1.apply();
                    node_editor1.clear();
                } else {
                    SharedPreferences.Editor node_editor1 = node.edit();
                    node_editor1.putString(head_parts[1] + "_node_list", data_msg_out);
                    node_editor1.apply();
                    node_editor1.clear();
                }
            } else if (pieces[0].contains("all_valves")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.remove(head_parts[1] + "_all_valves");
                    valve_editor1.apply();
                    valve_editor1.clear();
                } else {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.putString(head_parts[1] + "_all_valves", pieces[1]);
                    valve_editor1.apply();
                    valve_editor1.clear();
                }
            } else if (pieces[0].contains("irrigation")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.remove(head_parts[1] + "_irrigation_valves");
                    valve_editor1.apply();
                    valve_editor1.clear();
                } else {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.putString(head_parts[1] + "_irrigation_valves", pieces[1]);
                    valve_editor1.apply();
                    valve_editor1.clear();
                }
            } else if (pieces[0].contains("master")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.remove(head_parts[1] + "_master_valves");
                    valve_editor1.apply();
                    valve_editor1.clear();
                } else {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.putString(head_parts[1] + "_master_valves", pieces[1]);
                    valve_editor1.apply();
                    valve_editor1.clear();
                }
            } else if (pieces[0].contains("get_timer_list")) {
                if (pieces[1].contains("no_data")) {
                    String smsg[];
                    // head_parts comes from text with no '@', so smsg[0] is simply head_parts[2]. For
                    // example, "get_timer_list-7-2@..." is stored under "7_mode_2_main". Fewer
                    // than three dash parts throws, and nothing is stored.
                    smsg = head_parts[2].split("@");
                    SharedPreferences.Editor modes = mode_s.edit();
                    modes.remove(head_parts[1] + "_mode_" + smsg[0] + "_main");
                    modes.apply();
                    modes.clear();
                } else {
                    String smsg[];
                    smsg = head_parts[2].split("@");
                    SharedPreferences.Editor modes = mode_s.edit();
                    modes.putString(head_parts[1] + "_mode_" + smsg[0] + "_main", data_msg_out);
                    modes.apply();
                    modes.clear();
                }
            } else if (pieces[0].contains("get_node_address")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.remove(head_parts[1] + "valve_address");
                    valve_editor1.apply();
                    valve_editor1.clear();

                } else {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.putString(head_parts[1] + "valve_address", data_msg_out);
                    valve_editor1.apply();
                    valve_editor1.clear();

                }
            } else if (pieces[0].contains("cur_timer") || pieces[0].contains("pre_timer") || pieces[0].contains("next_timer")) {
                String timers[] = data_msg_out.split("!");
                for (String s : timers) {
                    if (s.contains("cur_timer")) {
                        SharedPreferences.Editor edit_server = data.edit();
                        edit_server.putString(head_parts[1] + "cur_timer", s);
                        edit_server.apply();
                        edit_server.clear();
                    } else if (s.contains("pre_timer")) {
                        SharedPreferences.Editor edit_server = data.edit();
                        edit_server.putString(head_parts[1] + "pre_timer", s);
                        edit_server.apply();
                        edit_server.clear();
                    } else if (s.contains("next_timer")) {
                        SharedPreferences.Editor edit_server = data.edit();
                        edit_server.putString(head_parts[1] + "next_timer", s);
                        edit_server.apply();
                        edit_server.clear();
                    }
                }
            } else if (pieces[0].contains("dcon_flow_log")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor event_editor1 = log.edit();
                    event_editor1.remove(head_parts[1] + "flow_log");
                    event_editor1.apply();
                    event_editor1.clear();
                } else {
                    SharedPreferences.Editor event_editor1 = log.edit();
                    event_editor1.putString(head_parts[1] + "flow_log", data_msg_out);
                    event_editor1.apply();
                    event_editor1.clear();
                }
            } else if (pieces[0].contains("dcon_motor_log-")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor event_editor1 = log.edit();
                    event_editor1.remove(head_parts[1] + "motor_log");
                    event_editor1.apply();
                    event_editor1.clear();
                } else {
                    SharedPreferences.Editor event_editor1 = log.edit();
                    event_editor1.putString(head_parts[1] + "motor_log", pieces[1]);
                    event_editor1.apply();
                    event_editor1.clear();
                }
            } else if (pieces[0].contains("dcon_node_log-")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor event_editor1 = log.edit();
                    event_editor1.remove(head_parts[1] + "node_log");
                    event_editor1.apply();
                    event_editor1.clear();
                } else {
                    SharedPreferences.Editor event_editor1 = log.edit();
                    event_editor1.putString(head_parts[1] + "node_log", data_msg_out);
                    event_editor1.apply();
                    event_editor1.clear();
                }
            } else if (pieces[0].contains("dcon_valve_runtime-")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor event_editor1 = log.edit();
                    event_editor1.remove(head_parts[1] + "dcon_valve_runtime");
                    event_editor1.apply();
                    event_editor1.clear();
                } else {
                    SharedPreferences.Editor event_editor1 = log.edit();
                    event_editor1.putString(head_parts[1] + "dcon_valve_runtime", data_msg_out);
                    event_editor1.apply();
                    event_editor1.clear();
                }
            } else if (pieces[0].contains("get_backwash_filter")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.remove(head_parts[1] + "backwash_filter");
                    valve_editor1.apply();
                    valve_editor1.clear();
                } else {
                    String tempData_bf;

                    StringBuilder sb_bf = new StringBuilder();

                    // Joins every '@' segment after the header, trimmed, each followed by '!'.
                    // Example: "get_backwash_filter-3@a@b\n" stores "a!b!" under
                    // "3backwash_filter".
                    for (int i = 1; i < pieces.length; i++) {
                        sb_bf.append(pieces[i].trim());
                        sb_bf.append("!");
                    }
                    tempData_bf = "" + sb_bf;

                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.putString(head_parts[1] + "backwash_filter", tempData_bf);
                    valve_editor1.apply();
                    valve_editor1.clear();
                }
            } else if (pieces[0].contains("backwash")) {
                // A no_data reply also removes the two name keys, which nothing in this class
                // writes.
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.remove(head_parts[1] + "_backwash_valves");
                    valve_editor1.remove(head_parts[1] + "back_name");
                    valve_editor1.remove(head_parts[1] + "_def_back_name");
                    valve_editor1.apply();
                    valve_editor1.clear();
                } else {
                    SharedPreferences.Editor valve_editor1 = valve.edit();
                    valve_editor1.putString(head_parts[1] + "_backwash_valves", pieces[1]);
                    valve_editor1.apply();
                    valve_editor1.clear();
                }
            } else if (data_msg_out.contains("showTB")) {
                SharedPreferences.Editor login_editor1 = login.edit();
                login_editor1.putString("sharing_view", data_msg_out);
                login_editor1.apply();
                login_editor1.clear();

            } else if (data_msg_out.contains("get_recharge")) {
                // A no_data recharge reply only logs, and the stored recharge values stay.
                if (pieces[1].contains("no_data")) {
                    Log.e("HTTP Handler", "no data in recharge ");
                } else {
                    // Payload fields are date, days, end date and slot; the slot, without the reply's
                    // trailing newline, is appended to each key. Fewer than four fields throws before
                    // apply, so nothing is stored.
                    String dslit[] = pieces[1].trim().split(",");
                    try {


                        SharedPreferences.Editor login_editor1 = login.edit();
                        // Example: payload "d1,30,d2,2" for id 4 writes "4recharge_date2" = "d1",
                        // "4recharge_days2" = "30" and "4recharge_e_date2" = "d2".
                        login_editor1.putString(head_parts[1] + "recharge_date" + dslit[3], dslit[0]);
                        login_editor1.putString(head_parts[1] + "recharge_days" + dslit[3], dslit[1]);
                        login_editor1.putString(head_parts[1] + "recharge_e_date" + dslit[3], dslit[2]);
                        login_editor1.apply();
                        login_editor1.clear();
                    } catch (Exception e) {
                        Log.e("HTTP Handler", "split_message error in recharge " + e.toString());
                    }
                }
            } else if (data_msg_out.contains("get_device_no")) {
                if (pieces[1].contains("no_data")) {

                    SharedPreferences.Editor login_editor1 = login.edit();
                    login_editor1.remove(head_parts[1] + "net_type");
                    login_editor1.remove(head_parts[1] + "number");
                    login_editor1.apply();
                    login_editor1.clear();
                } else {

                    // The payload form is "<net type>-<number>"; "get_device_no-4@gsm-123" stores
                    // net_type "gsm" and number "123" under prefix "4". A payload without '-'
                    // throws at dslit[1] before apply, so nothing is stored.
                    String dslit[] = pieces[1].split("-");
                    try {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(head_parts[1] + "net_type", dslit[0].trim());
                        login_editor1.putString(head_parts[1] + "number", dslit[1].trim());
                        login_editor1.apply();
                        login_editor1.clear();
                    } catch (Exception e) {
                        Log.e("HTTP Handler", "split_message error in device number " + e.toString());
                    }
                }
            } else if (data_msg_out.contains("dcon_timer_timeline")) {
                if (pieces[1].contains("no_data")) {
                    SharedPreferences.Editor event_editor1 = log.edit();
                    event_editor1.remove(head_parts[1] + "timer_log");
                    event_editor1.apply();
                    event_editor1.clear();
                } else {
                    SharedPreferences.Editor event_editor1 = log.edit();
                    event_editor1.putString(head_parts[1] + "timer_log", pieces[1]);
                    event_editor1.apply();
                    event_editor1.clear();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "split message error " + e.toString());
        }
        try {
            // The second parser reads comma fields: field 1 is "<x>-<id>" and field 2 starts with
            // a type code. For example "a,b-12,0-x,..." is type "0" for id "12". Fewer than three
            // fields throw at once, a field 1 without '-' throws when a case uses id_parts[1], and
            // unknown type codes store nothing.
            String parts[] = data_msg_out.split(",");
            String type_parts[] = parts[2].split("-");
            String id_parts[] = parts[1].split("-");

            switch (type_parts[0]) {
                case "1":
                    SharedPreferences.Editor data_editor1 = data.edit();
                    data_editor1.putString(id_parts[1] + "_sta1", data_msg_out);
                    data_editor1.apply();
                    data_editor1.clear();
                    break;
                case "0":
                    try {
                        // split takes a regex, so "\\$##" matches the literal "$##". split drops
                        // the separator, and the added "$" and "##" put it back. Example:
                        // "...A$##B" stores "...A$" as _live and "##B" as _vcpf.
                        String data1[] = data_msg_out.split("\\$##");

                        SharedPreferences.Editor data_editor0 = data.edit();
                        data_editor0.putString(id_parts[1] + "_live", data1[0] + "$");
                        data_editor0.putString(id_parts[1] + "_vcpf", "##" + data1[1]);
                        data_editor0.apply();
                        data_editor0.clear();
                    } catch (Exception e) {
                        // Reached when the reply has no "$##": data1[1] throws before apply, so
                        // the whole reply is stored as _live and _vcpf keeps its old value.
                        SharedPreferences.Editor data_editor0 = data.edit();
                        data_editor0.putString(id_parts[1] + "_live", "" + data_msg_out);
                        data_editor0.apply();
                        data_editor0.clear();
                    }

                    break;
                case "5":
                    SharedPreferences.Editor data_editor5 = data.edit();
                    data_editor5.putString(id_parts[1] + "_ver", data_msg_out);
                    data_editor5.apply();
                    data_editor5.clear();
                    break;
                case "8":
                    SharedPreferences.Editor data_editor8 = data.edit();
                    data_editor8.putString(id_parts[1] + "_dvn", data_msg_out);
                    data_editor8.apply();
                    data_editor8.clear();
                    break;
                case "4":
                    String[] user_level = data_msg_out.split(",");
                    // all ten user slots must be present before anything is stored
                    String user1 = user_level[3];
                    String user2 = user_level[4];
                    String user3 = user_level[5];
                    String user4 = user_level[6];
                    String user5 = user_level[7];
                    String user6 = user_level[8];
                    String user7 = user_level[9];
                    String user8 = user_level[10];
                    String user9 = user_level[11];
                    String user10 = user_level[12];
                    // Slots are tested in order with contains against the saved login_number, and
                    // the first match sets the state; slot ten maps to "a0". If login_number is
                    // unset, the default "" is contained in every string, so slot one matches and
                    // the state is "a1".
                    if (user1.contains(login.getString("login_number", ""))) {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a1");
                        login_editor1.apply();
                        login_editor1.clear();
                    } else if (user2.contains(login.getString("login_number", ""))) {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a2");
                        login_editor1.apply();
                        login_editor1.clear();
                    } else if (user3.contains(login.getString("login_number", ""))) {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a3");
                        login_editor1.apply();
                        login_editor1.clear();
                    } else if (user4.contains(login.getString("login_number", ""))) {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a4");
                        login_editor1.apply();
                        login_editor1.clear();
                    } else if (user5.contains(login.getString("login_number", ""))) {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a5");
                        login_editor1.apply();
                        login_editor1.clear();
                    } else if (user6.contains(login.getString("login_number", ""))) {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a6");
                        login_editor1.apply();
                        login_editor1.clear();
                    } else if (user7.contains(login.getString("login_number", ""))) {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a7");
                        login_editor1.apply();
                        login_editor1.clear();
                    } else if (user8.contains(login.getString("login_number", ""))) {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a8");
                        login_editor1.apply();
                        login_editor1.clear();
                    } else if (user9.contains(login.getString("login_number", ""))) {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a9");
                        login_editor1.apply();
                        login_editor1.clear();
                    } else if (user10.contains(login.getString("login_number", "")))

                    {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a0");
                        login_editor1.apply();
                        login_editor1.clear();
                    } else {
                        SharedPreferences.Editor login_editor1 = login.edit();
                        login_editor1.putString(id_parts[1] + "_user_state", "a1");
                        login_editor1.apply();
                        login_editor1.clear();
                    }

                    // The full user reply is stored after the state on each type-4 reply that has
                    // all slots.
                    SharedPreferences.Editor data_editor4 = data.edit();
                    data_editor4.putString(id_parts[1] + "_user", data_msg_out);
                    data_editor4.apply();
                    data_editor4.clear();

                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "not live data " + e.toString());
        }

    }

    /**
     * Method use for convert InputStream to String
     *
     * @param is InputStream data
     * @return output of InputStream to String format
     */
    private String convertStreamToString(InputStream is) {
        // InputStreamReader with no charset decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            // readLine drops line terminators, so '\n' is added back after each line. An empty
            // body returns "", and an IOException part-way through returns the lines read so far.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The underlying stream is closed here whether or not reading failed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
