/*
 * Shows and manages the node address list for one unit, identified by the "ID" extra. Nodes are
 * kept as one "@"-separated string in the "Valve" preferences, and list_valve_address turns that
 * string into comma rows for valve_address_list_adapter. On resume the activity registers a
 * DCON_RECEIVED receiver, asks the server for the unit's node list at once and then every 10
 * seconds, and redraws the list on each broadcast. Adding a node appends it to the stored string,
 * sends an ADD settings command tagged with a random number, and starts a 60-second timer that
 * polls for the acknowledgement and may clear the unit's "address" flag in "Login".
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class valve_address extends AppCompatActivity {
    /**
     * id_ is the unit ID; it goes into every request URL and prefixes every preference key this
     * screen reads or writes. valve_address_url is overwritten each time a request is built.
     */
    String field_name,id_,valve_address_url,response,random_response;
    String TAG="valve_address";
    /**
     * valves_ holds the per-unit node string; login holds the login number, user state, the
     * per-unit address flag, mode_finish and random_response.
     */
    SharedPreferences valves_,login;
    ListView list_valve_add;
    /**
     * Pads numbers to at least three digits, so 5 becomes "005" and 1234 stays "1234".
     */
    DecimalFormat dcf;
    /**
     * cd_timer re-fetches the node list in a loop; cd_timer_1 polls for the acknowledgement of an
     * ADD command.
     */
    CountDownTimer cd_timer,cd_timer_1;
    // filter for the receiver
    IntentFilter intentFilter;
    valve_address_list_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valve_address);
        // Both extras must be present: getExtras() returns null when the intent carries none, and
        // these calls then throw.
        field_name=getIntent().getExtras().getString("Field");
        id_=getIntent().getExtras().getString("ID");

        valves_= getSharedPreferences("Valve", Context.MODE_PRIVATE);
        login= getSharedPreferences("Login", Context.MODE_PRIVATE);
        list_valve_add=(ListView)findViewById(R.id.list_node_address);

        dcf = new DecimalFormat("000");

        intentFilter = new IntentFilter();
        // Only broadcasts with this action reach intentReceiver.
        intentFilter.addAction("DCON_RECEIVED");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission argument means only senders holding HTTPHandler.DATA_PERMISSION can
        // deliver; the registration is paired with unregisterReceiver in onPause.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        // URLEncoder.encode with a charset name declares UnsupportedEncodingException, which is
        // why the request is built inside try.
        try {
            // API 21 and above use https and older devices use http; the query string is the same
            // in both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                valve_address_url= "https://dcon-server.example/http.php?action=get_node_address"+
                        "&unit_id="+ URLEncoder.encode(id_,"UTF-8") +
                        "&device=android"+"&device_type=DCON";
                new GetContacts(valve_address_url).execute();
            }
            else {

                valve_address_url= "http://dcon-server.example/http.php?action=get_node_address"+
                        "&unit_id="+ URLEncoder.encode(id_,"UTF-8") +
                        "&device=android"+"&device_type=DCON";
                new GetContacts(valve_address_url).execute();

            }
        }
        catch (Exception e) {
            Log.e(TAG,"URL error "+e.toString() );
        }

        // Runs 10 seconds with an empty 1-second tick. onFinish re-fetches the node list and
        // restarts the timer, so the request repeats about every 10 seconds until onPause cancels
        // it.
        cd_timer= new CountDownTimer(10000,1000){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        valve_address_url= "https://dcon-server.example/http.php?action=get_node_address"+
                                "&unit_id="+ URLEncoder.encode(id_,"UTF-8") +
                                "&device=android"+"&device_type=DCON";
                        new GetContacts(valve_address_url).execute();
                    }
                    else {

                        valve_address_url= "http://dcon-server.example/http.php?action=get_node_address"+
                                "&unit_id="+ URLEncoder.encode(id_,"UTF-8") +
                                "&device=android"+"&device_type=DCON";
                        new GetContacts(valve_address_url).execute();

                    }
                }
                catch (Exception e) {
                    Log.e(TAG,"URL error "+e.toString() );
                }
                // Restarting from onFinish is what makes the fetch repeat; cancel() in onPause is
                // the only stop.
                cd_timer.start();
            }
        }.start();

        // Draws the cached list right away instead of waiting for the first broadcast.
        list_valve_address();
    }

    //valve list
    private void list_valve_address() {
        // Rows are "node,type,serial,start,end" strings; when either guard below fails, the list
        // stays empty and the adapter shows nothing.
        List<String> data = new ArrayList<>();

        // The stored list is parsed only when it exists and the login's per-unit "address" flag is
        // empty. While that flag is set, the screen shows an empty list.
        if (!valves_.getString(id_+"valve_address","").equals("")) {
            if (login.getString(id_+"address","").equals("")) {
                String name_=valves_.getString(id_+"valve_address", "");
                // The stored string starts with "@", so splitting "@1,AC01,001@2,X7,005" gives an
                // empty first element; that is why the loop starts at index 1.
                String[] name_split=name_.split("@");

                if (name_split.length>0) {
                    for (int i = 1; i < name_split.length; i++) {
                        String[]data_=name_split[i].split(",");
                        String type,end_val;

                        // A second field containing "AC" marks an AC node whose last valve is
                        // start+9; any other value is DC, with start+4. Example: "3,AC01,011"
                        // becomes "3,AC,AC01,011,020" and "4,X7,5" becomes "4,DC,X7,5,009". A
                        // non-numeric start throws NumberFormatException to the caller.
                        if (data_[1].contains("AC")) {
                            type="AC";
                            int last_valve=Integer.parseInt(data_[2].trim())+9;
                            end_val=""+ last_valve;
                        }
                        else {
                            type="DC";
                            int last_valve=Integer.parseInt(data_[2].trim())+4;
                            end_val=""+ last_valve;
                        }
                        String node_val=data_[0]+","+type+","+data_[1]+","+data_[2]+","+dcf.format(Integer.parseInt(end_val));
                        data.add(node_val);
                    }
                }
                else {
                    String[] data_=name_.split(",");
                    String type,end_val;
                    if (data_[1].contains("AC")) {
                        type="AC";
                        int last_valve=Integer.parseInt(data_[2])+9;
                        end_val=""+ last_valve;
                    }
                    else {
                        type="DC";
                        int last_valve=Integer.parseInt(data_[2])+4;
                        end_val=""+ last_valve;
                    }
                    String node_val=data_[0]+","+type+","+data_[1]+","+data_[2]+","+end_val;
                    data.add(node_val);
                }
            }

        }

        // The first call creates the adapter; later calls keep it and hand it the new list, so the
        // ListView keeps the same adapter.
        if (adapter!=null) {
            adapter.reFill(data);
            adapter.notifyDataSetChanged();
        }
        else {
            adapter=new valve_address_list_adapter(this,data);
            list_valve_add.setAdapter(adapter);
        }

    }

    //for menus
    Menu menu;
    MenuItem menu_check_all,menu_back,menu_ok,menu_delete;

    @Override
    public boolean onCreateOptionsMenu(Menu menu_) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.node_menu, menu_);
        // The menu is kept so that its items can be reached after inflation.
        menu = menu_;

        // These four items start hidden; action_add_node, which is handled below, is not touched
        // here.
        menu_check_all = menu.findItem(R.id.action_check_all);
        menu_check_all.setVisible(false);
        menu_back = menu.findItem(R.id.action_back);
        menu_back.setVisible(false);
        menu_ok = menu.findItem(R.id.action_ok);
        menu_ok.setVisible(false);
        menu_delete = menu.findItem(R.id.action_delete_node);
        menu_delete.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens a dialog that collects node number, serial and start valve, saves the node locally
        // and sends it to the unit.
        if (id == R.id.action_add_node) {
            // custom dialog
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_valve_address);
            // A fully transparent window background, so only the dialog layout itself is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
            dialog.show();

            final EditText edit_node_num = (EditText) dialog.findViewById(R.id.edit_node_add_number);
            // The edit_node_address field supplies the second stored field, which
            // list_valve_address treats as the serial and checks for "AC".
            final EditText edit_node_address = (EditText) dialog.findViewById(R.id.edit_node_address);
            final EditText edit_valve_start_num = (EditText) dialog.findViewById(R.id.edit_valve_add_start_no);

            Button btn_save = (Button) dialog.findViewById(R.id.btn_valve_add_save);
            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_valve_add_cancel);

            btn_save.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     String node_add = edit_node_num.getText().toString();
                     String edit_Sno = edit_node_address.getText().toString();
                     String valve_start = edit_valve_start_num.getText().toString();

                     // The net effect is to reject only an empty node number or an empty start
                     // valve; an empty serial passes and is stored as an empty field.
                     if (node_add.equals("") ||
                             (edit_Sno.equals("") && valve_start.equals("")) ||
                             valve_start.equals("")
                             ) {
                         Toast.makeText(valve_address.this, "Please enter all the fields and try again", Toast.LENGTH_SHORT).show();
                     } else {
                         String valves_data = valves_.getString(id_ + "valve_address", "");

                         // The first node is stored with a leading "@" so that the stored string
                         // always has the form list_valve_address expects.
                         if (valves_data.equals("")) {
                             //add a new node
                             String data = node_add + "," + edit_Sno + "," + valve_start;
                             SharedPreferences.Editor editor = valves_.edit();
                             editor.putString(id_ + "valve_address", "@" + data);
                             editor.apply();
                             editor.clear();

                         } else {
                             //add nodes to list
                             String data = node_add + "," + edit_Sno + "," + valve_start;

                             SharedPreferences.Editor editor = valves_.edit();
                             // A stored value containing "no_data" is replaced rather than
                             // appended to.
                             if (valves_data.contains("no_data")) {
                                 editor.putString(id_ + "valve_address", "@"+data);
                             } else {
                                 editor.putString(id_ + "valve_address", valves_data+"@" +data);
                             }

                             editor.apply();
                             editor.clear();

                         }
                         //send the ADD command to the unit
                         String msg = "ADD " + dcf.format(Integer.parseInt(node_add)) + "-" + edit_Sno + "-" + dcf.format(Integer.parseInt(valve_start));

                         // nextInt(90000) gives 0..89999, so randomNum is 10000..99999. It tags
                         // this command in the settings request and in every cmd_ack poll.
                         final int randomNum = new Random().nextInt(90000) + 10000;

                         // The settings request carries the command, the local time, the per-unit
                         // user state uppercased (default "A1"), the login number and randomNum.
                         try {
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                 valve_address_url =
                                         "https://dcon-server.example/http.php?action=settings" +
                                                 "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                 "&cmd=" + URLEncoder.encode(msg, "UTF-8") +
                                                 "&date=" + URLEncoder.encode(time(), "UTF-8") +
                                                 "&device=android" + "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                 "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                 "&random_no=" + URLEncoder.encode("" + randomNum, "UTF-8");
                                 new GetContacts(valve_address_url).execute();
                             } else {

                                 valve_address_url =
                                         "http://dcon-server.example/http.php?action=settings" +
                                                 "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                 "&cmd=" + URLEncoder.encode(msg, "UTF-8") +
                                                 "&date=" + URLEncoder.encode(time(), "UTF-8") +
                                                 "&device=android" + "&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                                 "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                                 "&random_no=" + URLEncoder.encode("" + randomNum, "UTF-8");
                                 new GetContacts(valve_address_url).execute();


                             }
                         } catch (Exception e) {
                             Log.e(TAG, "URL error " + e.toString());
                         }

                         // Lasts 60 seconds with 10-second ticks. Each tick asks the server for
                         // the ack status of this command and sets mode_finish to "2".
                         cd_timer_1 = new CountDownTimer(60000, 10000) {
                             @Override
                             public void onTick(long millisUntilFinished) {
                                 try {
                                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                         valve_address_url =
                                                 "https://dcon-server.example/http.php?action=cmd_ack" +
                                                         "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                         "&cmd=" + URLEncoder.encode(msg, "UTF-8") +
                                                         "&device_type=DCON" +
                                                         "&random_no=" + URLEncoder.encode("" + randomNum, "UTF-8");
                                         new GetContacts(valve_address_url).execute();
                                     } else {
                                         valve_address_url =
                                                 "http://dcon-server.example/http.php?action=cmd_ack" +
                                                         "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                         "&cmd=" + URLEncoder.encode(msg, "UTF-8") +
                                                         "&device_type=DCON" +
                                                         "&random_no=" + URLEncoder.encode("" + randomNum, "UTF-8");

                                         new GetContacts(valve_address_url).execute();
                                     }

                                     SharedPreferences.Editor editor = login.edit();
                                     editor.putString(id_ + "mode_finish", "2");
                                     editor.apply();
                                     editor.clear();
                                 } catch (Exception e) {
                                     Log.e(TAG, "URL error " + e.toString());
                                 }
                             }

                             @Override
                             public void onFinish() {

                                 // When the 60 seconds end, one more ack query is sent and
                                 // mode_finish is set to "1".
                                 try {
                                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                         valve_address_url =
                                                 "https://dcon-server.example/http.php?action=cmd_ack" +
                                                         "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                         "&cmd=" + URLEncoder.encode(msg, "UTF-8") +
                                                         "&device_type=DCON" +
                                                         "&random_no=" + URLEncoder.encode("" + randomNum, "UTF-8");
                                         new GetContacts(valve_address_url).execute();
                                     } else {
                                         valve_address_url =
                                                 "http://dcon-server.example/http.php?action=cmd_ack" +
                                                         "&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                                         "&cmd=" + URLEncoder.encode(msg, "UTF-8") +
                                                         "&device_type=DCON" +
                                                         "&random_no=" + URLEncoder.encode("" + randomNum, "UTF-8");

                                         new GetContacts(valve_address_url).execute();
                                     }

                                     SharedPreferences.Editor editor = login.edit();
                                     editor.putString(id_ + "mode_finish", "1");
                                     editor.apply();
                                     editor.clear();
                                 } catch (Exception e) {
                                     Log.e(TAG, "URL error " + e.toString());
                                 }

                                 // The outcome is read from random_response in the login
                                 // preferences at this moment, not from the request just sent.
                                 random_response = login.getString("random_response", "");
                                 // "random@1" restarts the timer for another 60 seconds.
                                 // "random@0", "random@2", "random@3" and "random@4" remove the
                                 // per-unit address flag, which lets list_valve_address show the
                                 // stored nodes again. Any other value leaves the flag unchanged.
                                 if (random_response.trim().equals("random@0")) {
                                     SharedPreferences.Editor editor = login.edit();
                                     editor.remove(id_ + "address");
                                     editor.apply();
                                     editor.clear();
                                 } else if (random_response.trim().equals("random@1")) {
                                     cd_timer_1.start();
                                 } else if (random_response.trim().equals("random@2") || random_response.trim().equals("random@3")) {
                                     SharedPreferences.Editor editor = login.edit();
                                     editor.remove(id_ + "address");
                                     editor.apply();
                                     editor.clear();
                                 } else if (random_response.trim().equals("random@4")) {
                                     SharedPreferences.Editor editor = login.edit();
                                     editor.remove(id_ + "address");
                                     editor.apply();
                                     editor.clear();
                                 }
                             }
                         }.start();

                         // The refresh runs right away, so the new node appears only if the
                         // address flag is already empty.
                         dialog.dismiss();
                         list_valve_address();
                     }
                 }
             });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        else if (id == R.id.action_delete_node) {
            // Deletes the whole stored node list for this unit, not one node, and then redraws the
            // now empty list.
            SharedPreferences.Editor editor = valves_.edit();
            editor.remove(id_ + "valve_address");
            editor.apply();
            editor.clear();
            list_valve_address();

       }

        // Every item, including the ones handled above, also goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // Receives unit responses and refreshes the list
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The server text arrives in the "data_msg_out" extra; a broadcast without it is
            // ignored.
            response=intent.getExtras().getString("data_msg_out");

            if (response!=null) {
               // A node-list reply containing "no_data" means the unit has no nodes, so the cached
               // string is dropped before the redraw.
               if (response.contains("get_node_address") && response.contains("no_data")) {
                   SharedPreferences.Editor editor = valves_.edit();
                   editor.remove(id_ + "valve_address");
                   editor.apply();
                   editor.clear();
               }
                // Parse errors from a malformed stored string are logged here rather than thrown
                // out of onReceive.
                try {
                    list_valve_address();
                }
                catch (Exception e) {
                    Log.e(TAG, "update error " + e.toString());
                }
            }
        }
    };

    //get current time to send command
    private String time() {
        String time="";
        // Sends local time as "yyyy-MM-dd HH:mm:ss" in the device's default locale.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        time= simpleDateFormat.format(date);

        return time;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the 10-second loop while the screen is not in front; the receiver is removed to
        // match its registration in onResume.
        cd_timer.cancel();
        unregisterReceiver(intentReceiver);
    }

    /**
     * Runs HTTPHandler.makeServiceCall for one URL on a background thread. Each instance executes
     * once, and nothing is handed back to the activity from here.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url;
        public GetContacts(String url) {
            this.url=url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            HTTPHandler sh = new HTTPHandler(valve_address.this);

            // The activity is passed as the context for the call.
            sh.makeServiceCall(url,valve_address.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }
}
