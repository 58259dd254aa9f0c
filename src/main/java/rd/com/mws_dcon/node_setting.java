/*
 * Shows the nodes stored for one unit and lets the user open one for editing, add a node of a
 * chosen type, or delete one or all of them. The list is polled from a web endpoint while the
 * screen is visible. Every preference key in "Node" is prefixed with the unit ID from the "ID"
 * extra, for example id_+"_node_list". onResume registers intentReceiver, fires a fetch, starts a
 * self-restarting 10-second timer and draws the cached list, and onPause undoes the receiver and
 * the timer. Requests go out through GetContacts, which returns nothing, so the screen changes
 * only when a DCON_RECEIVED broadcast makes list_node redraw from preferences.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class node_setting extends AppCompatActivity  {
    /**
     * id_ is the unit ID that prefixes each preference key and is sent as unit_id, while
     * field_name is the title and is passed on to all_valves.
     */
    String field_name , node_setting_url , id_;
    ListView list_node;
    node_list_adapter adapter;
    TextView text_no_node;
    SharedPreferences node , login;
    /**
     * Both are recomputed on every list_node call and feed the add-node dialog: number is the
     * count of stored nodes, and valve_number adds 10 for each node containing "AC" and 5 for any
     * other.
     */
    int valve_number , number;
    CountDownTimer node_timer;
    MenuItem menu_back , menu_select_all , menu_refresh , menu_ok;
    /**
     * response holds the last "data_msg_out" payload, and the timer's onFinish checks it before
     * showing the refresh spinner.
     */
    String TAG = "node_setting",response;
    IntentFilter intentFilter;
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // getExtras() must be non-null here, otherwise onReceive throws before the null check
            // on the payload.
            response = intent.getExtras().getString("data_msg_out");
            if(response != null){
                // A reply carrying both markers is taken to mean the unit has no nodes, so the
                // cached list is removed and list_node then shows the empty-state text.
                if(response.contains("no_data") && response.contains("get_node_data")){
                    SharedPreferences.Editor node_edit = node.edit();
                    node_edit.remove(id_+"_node_list");
                    node_edit.apply();
                    node_edit.clear();
                }
                // The redraw runs for every non-null payload, because list_node reads only
                // preferences and never the payload itself.
                try{
                    list_node();
                }catch (Exception e){
                    Log.e(TAG,"list node error "+e.toString());
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_setting);
        // Both extras must be present, and field_name must be non-null for toUpperCase, or
        // onCreate throws.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");
        setTitle(field_name.toUpperCase());
        text_no_node = (TextView)findViewById(R.id.text_no_node);
        list_node = (ListView)findViewById(R.id.list_node);

        login =  getSharedPreferences("Login",MODE_PRIVATE);
        node =  getSharedPreferences("Node",MODE_PRIVATE);
        intentFilter = new IntentFilter();
        // The filter is only built here, and it is registered and unregistered in onResume and
        // onPause.
        intentFilter.addAction("DCON_RECEIVED");
        //list item click listener
        list_node.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView node_data = (TextView)view.findViewById(R.id.text_node_data);
                // Row text such as "WI1-AC-Node1-1" splits into four parts, and the first three
                // are rejoined as "WI1-AC-Node1" under the "_node" key. The full text is stored
                // under "_valve". Text with fewer than three dashes throws
                // ArrayIndexOutOfBoundsException.
                String[] node_sep = node_data.getText().toString().split("-");
                SharedPreferences.Editor node_edit = node.edit();
                node_edit.putString(id_+"_node",node_sep[0]+"-"+node_sep[1]+"-"+node_sep[2]);
                node_edit.putString(id_+"_valve",node_data.getText().toString());
                node_edit.apply();
                node_edit.clear();
                Intent i = new Intent(node_setting.this,all_valves.class);
                i.putExtra("Field",field_name);
                i.putExtra("ID",id_);
                // This path sends "old" and the add-node dialog sends "new", so all_valves
                // receives which path opened it.
                i.putExtra("From","old");
                startActivity(i);
            }
        });
        //long click item listener
        list_node.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                TextView node_data = (TextView)view.findViewById(R.id.text_node_data);
                String[] node_sep = node_data.getText().toString().split("-");
                // For "WI1-AC-Node1,x-1" the title is "Node1", the part before the first comma in
                // the third dash field. The node code passed to alert is "WI1".
                String title = node_sep[2].split(",")[0];
                Log.e(TAG,"node_data "+Arrays.toString(node_sep));
                // The joined text, such as "[WI1, AC, Node1, 1]", is what alert searches for
                // "Master1" or "Master2".
                alert("Delete "+title,node_sep[0],Arrays.toString(node_sep));
                return true;
            }
        });
    }

    //list node function
    private void list_node(){
        // The counters are reset first so that repeated redraws do not accumulate.
        valve_number = 0 ;
        number = 0;
        String node_values = node.getString(id_+"_node_list","");

        List<String> node_list = new ArrayList<>();
        // An empty or missing entry hides the list and shows the no-node text, and the adapter is
        // left untouched.
        if (node_values.equals("")){
            text_no_node.setVisibility(View.VISIBLE);
            list_node.setVisibility(View.GONE);
        }
        else {
            text_no_node.setVisibility(View.GONE);
            list_node.setVisibility(View.VISIBLE);
            // The stored value separates nodes with "@" and index 0 is skipped. For example
            // "@WI1-AC-Node1-1@WL2-DC-Node2-2" gives number 2 and valve_number 10 + 5 = 15.
            String[] node_sep = node_values.split("@");
            number = node_sep.length - 1;
            for (int i=1;i < node_sep.length;i++){
                node_list.add(node_sep[i]);
                if (node_sep[i].contains("AC")){
                    valve_number = valve_number + 10;
                }
                else {
                    valve_number = valve_number + 5;
                }
            }
            // The adapter is created once and refilled afterwards, so the ListView keeps the same
            // adapter across polls.
            if (adapter != null){
                adapter.reFill(node_list);
                adapter.notifyDataSetChanged();
            }
            else {
                adapter = new node_list_adapter(node_setting.this,node_list);
                list_node.setAdapter(adapter);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.node_menu, menu);
        // Only refresh is kept visible, and SyncData later swaps its action view for a progress
        // bar.
        menu_select_all = menu.findItem(R.id.action_check_all);
        menu_back = menu.findItem(R.id.action_back);
        menu_ok = menu.findItem(R.id.action_ok);
        menu_refresh = menu.findItem(R.id.action_refresh);
        menu_select_all.setVisible(false);
        menu_back.setVisible(false);
        menu_ok.setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG,"delete button clicked alex");
        if (item.getItemId() == R.id.action_add_node){
            // The selected-node key is removed before the type dialog writes a fresh one, so a
            // cancelled dialog leaves no stale selection.
            SharedPreferences.Editor node_edit = node.edit();
            node_edit.remove(id_+"_node").apply();
            node_edit.clear();
            AlertDialog.Builder build;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                build = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            else {
                build = new AlertDialog.Builder(this);
            }
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.dialog_select_node, null);
            ListView list_dialog = (ListView)convertView.findViewById(R.id.list_dialog);
            // The dialog positions 0 to 3 map in this order to the four branches in the click
            // listener below.
            String[] node_type = {"AC Wired Node","DC Wired Node","AC Wireless Node","DC Wireless Node"};
            ArrayAdapter<String> adapter_dialog = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,node_type);
            list_dialog.setAdapter(adapter_dialog);
            build.setView(convertView);
            build.setTitle("Select the type");
            build.setCancelable(true);
            final AlertDialog dialog = build.create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
            dialog.show();
            list_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SharedPreferences.Editor node_edit = node.edit();
                    if (position ==0){
                        // The new node takes the next number. With number 2, "AC Wired Node"
                        // stores "WI3-AC-Node3-3" and "DC Wireless Node" stores "WL3-DC-Node3-3".
                        node_edit.putString(id_+"_node","WI"+(number+1)+"-AC-Node"+(number+1)+"-"+(number+1));
                    }
                    else if (position == 1){
                        node_edit.putString(id_+"_node","WI"+(number+1)+"-DC-Node"+(number+1)+"-"+(number+1));
                    }
                    else if (position == 2){
                        node_edit.putString(id_+"_node","WL"+(number+1)+"-AC-Node"+(number+1)+"-"+(number+1));
                    }
                    else if (position == 3){
                        node_edit.putString(id_+"_node","WL"+(number+1)+"-DC-Node"+(number+1)+"-"+(number+1));
                    }
                    // The valve total from the last list_node pass is stored as the starting valve
                    // number for the new node, for example 15 for one AC node and one other node.
                    node_edit.putInt(id_+"_valve_start_number",valve_number);
                    node_edit.apply();
                    node_edit.clear();
                    dialog.dismiss();
                    Intent i = new Intent(node_setting.this,all_valves.class);
                    i.putExtra("Field",field_name);
                    i.putExtra("ID",id_);
                    i.putExtra("From","new");
                    startActivity(i);
                }
            });
        }
        else if (item.getItemId() == R.id.action_delete_node){
            // Deleting all nodes asks for confirmation and cannot be dismissed by tapping outside
            // because setCancelable is false.
            AlertDialog.Builder build;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                build = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            else {
                build = new AlertDialog.Builder(this);
            }
            //alert Dialog builder
            build.setTitle("Delete All");
            build.setCancelable(false);
            build.setMessage("Do you want to delete all node?");
            build.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG,"onclick delete button clicked alex");
                    try {
                        // If no user state is saved, the default "a1" is sent as "A1". Each value
                        // is URL-encoded because it is placed straight into the query string.
                        String user = URLEncoder.encode(login.getString(id_+"_user_state","a1").toUpperCase(),"UTF-8");
                        String mobile_no = URLEncoder.encode(login.getString("login_number",""),"UTF-8");
                        String date = URLEncoder.encode(time1(),"UTF-8");
                        String unit_id = URLEncoder.encode(id_,"UTF-8");

                        // Type "tr" with the fixed data value "WI01" is the request for this
                        // delete-all action, whereas alert sends type "single" with the node code.
                        node_setting_url="https://devices.example/http.php?action=node_delete1&type=tr&unit_id="+unit_id+"&data="+"WI01"+"&date="+date+"&device=android&user="+user+"&mobile_no="+mobile_no+"&device_type=DCON";
                        new GetContacts(node_setting_url).execute();
                    }
                    catch (Exception e){
                        Log.e(TAG,"URL error "+e.toString());
                    }
                    // The local list is removed as soon as the request is started, without waiting
                    // for any reply, and it is removed even if building the URL failed.
                    SharedPreferences.Editor node_edit = node.edit();
                    node_edit.remove(id_+"_node_list");
                    node_edit.apply();
                    node_edit.clear();
                }
            });

            AlertDialog alert = build.create();
            alert.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
            alert.show();
        }
        // Both handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver takes broadcasts only from senders holding HTTPHandler.DATA_PERMISSION, and
        // it must be unregistered in onPause to balance this call.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        try {
            // The scheme depends on the platform level: https on Lollipop and later, and http
            // below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                node_setting_url="https://devices.example/http.php?action=get_node_data1&unit_id="+URLEncoder.encode(id_,"UTF-8")+"&device_type=DCON";
            }
            else {
                node_setting_url="http://devices.example/http.php?action=get_node_data1&unit_id="+URLEncoder.encode(id_,"UTF-8")+"&device_type=DCON";
            }
            new GetContacts(node_setting_url).execute();
        }
        catch (Exception e){
            Log.e(TAG,"URL error "+e.toString());
        }

        // The ticks do nothing, and only onFinish matters, 10 seconds after start.
        node_timer = new CountDownTimer(10000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    // The spinner is shown only when the last reply exists and is not a "no_data"
                    // reply.
                    if (response != null && !response.contains("no_data")){
                        new SyncData().execute();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        node_setting_url="https://devices.example/http.php?action=get_node_data1&unit_id="+URLEncoder.encode(id_,"UTF-8")+"&device_type=DCON";
                    }
                    else {
                        node_setting_url="http://devices.example/http.php?action=get_node_data1&unit_id="+URLEncoder.encode(id_,"UTF-8")+"&device_type=DCON";
                    }
                    new GetContacts(node_setting_url).execute();
                }
                catch (Exception e){
                    Log.e(TAG,"URL error "+e.toString());
                }
                // Restarting from onFinish makes the timer a polling loop every 10 seconds, which
                // runs until onPause cancels it.
                node_timer.start();
            }
        }.start();
        // The cached list is drawn at once, before any broadcast arrives.
        list_node();
    }

    //on pause
    @Override
    protected void onPause() {
        super.onPause();
        // node_timer is created in onResume, so this cancel relies on onResume having run first.
        unregisterReceiver(intentReceiver);
        node_timer.cancel();
    }

    //get date and time format
    private String time1(){
        // Time is given as local "yyyy-MM-dd HH:mm:ss" in the default locale. URL-encoding later
        // turns the space into "+" and the colons into "%3A".
        DateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, String> {
        String url;
        public GetContacts(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HTTPHandler sh = new HTTPHandler(node_setting.this);
            // Making a request to url
            sh.makeServiceCall(url,node_setting.this);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    //custom alert dialog
    private void alert(final String title, final String node_code, final String node_details){
        // Confirms deleting one node, where node_code is the first dash field such as "WI1". On
        // Yes, node_details decides whether extra settings commands follow.
        AlertDialog.Builder build;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            build = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        else {
            build = new AlertDialog.Builder(this);
        }
        //alert Dialog builder
        build.setTitle(title);
        build.setCancelable(false);
        build.setMessage("Do you want to delete this node?");
        build.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String user = URLEncoder.encode(login.getString(id_+"_user_state","a1").toUpperCase(),"UTF-8");
                    String mobile_no = URLEncoder.encode(login.getString("login_number",""),"UTF-8");
                    String date = URLEncoder.encode(time1(),"UTF-8");
                    String unit_id = URLEncoder.encode(id_,"UTF-8");
                    String cmd = URLEncoder.encode(node_code,"UTF-8");

                    // This single-node delete is always sent over https, whatever the platform
                    // level.
                    node_setting_url="https://devices.example/http.php?action=node_delete1&type=single&unit_id="+unit_id+"&data="+cmd+"&date="+date+"&device=android&user="+user+"&mobile_no="+mobile_no+"&device_type=DCON";
                    new GetContacts(node_setting_url).execute();
                }
                catch (Exception e){
                    Log.e(TAG,"URL error "+e.toString());
                }
                // A node whose joined fields contain "Master1" also gets a settings command "MSTV1
                // 00", sent over https.
                if (node_details.contains("Master1")){
                    try {

                        Random rand = new Random();
                        int Low = 10000;
                        int High = 100000;
                        // nextInt(90000) + 10000 gives a five-digit number from 10000 to 99999,
                        // which is sent as random_no.
                        int random = rand.nextInt(High-Low) + Low;
                        String user = URLEncoder.encode(login.getString(id_ + "_user_state","a1").toUpperCase(),"UTF-8");
                        String mobile_no = URLEncoder.encode(login.getString("login_number",""),"UTF-8");
                        String date = URLEncoder.encode(time1(),"UTF-8");
                        String unit_id = URLEncoder.encode(id_,"UTF-8");
                        String cmd = URLEncoder.encode("MSTV1 00","UTF-8");
                        String random_no = URLEncoder.encode(""+random,"UTF-8");


                        node_setting_url = "https://devices.example/http.php?action=settings&unit_id="+unit_id+"&cmd="+cmd+"&date="+date+"&device=android&user="+user+"&mobile_no="+mobile_no+"&random_no="+random_no;
                        new GetContacts(node_setting_url).execute();
                    }
                    catch (Exception e){
                        Log.e(TAG,"URL error "+e.toString());
                    }
                }
                if (node_details.contains("Master2")){
                    try {
                        Random rand = new Random();
                        int Low = 10000;
                        int High = 100000;
                        int random = rand.nextInt(High-Low) + Low;
                        // For "Master2" the command is "MSTV2 00", and the scheme is chosen by
                        // platform level as in onResume.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            String user = URLEncoder.encode(login.getString(id_ + "_user_state","a1").toUpperCase(),"UTF-8");
                            String mobile_no = URLEncoder.encode(login.getString("login_number",""),"UTF-8");
                            String date = URLEncoder.encode(time1(),"UTF-8");
                            String unit_id = URLEncoder.encode(id_,"UTF-8");
                            String cmd = URLEncoder.encode("MSTV2 00","UTF-8");
                            String random_no = URLEncoder.encode(""+random,"UTF-8");


                            node_setting_url = "https://devices.example/http.php?action=settings&unit_id="+unit_id+"&cmd="+cmd+"&date="+date+"&device=android&user="+user+"&mobile_no="+mobile_no+"&random_no="+random_no;
                            new GetContacts(node_setting_url).execute();
                        } else {
                            String user = URLEncoder.encode(login.getString(id_ + "_user_state","a1").toUpperCase(),"UTF-8");
                            String mobile_no = URLEncoder.encode(login.getString("login_number",""),"UTF-8");
                            String date = URLEncoder.encode(time1(),"UTF-8");
                            String unit_id = URLEncoder.encode(id_,"UTF-8");
                            String cmd = URLEncoder.encode("MSTV2 00","UTF-8");
                            String random_no = URLEncoder.encode(""+random,"UTF-8");


                            node_setting_url = "http://devices.example/http.php?action=settings&unit_id="+unit_id+"&cmd="+cmd+"&date="+date+"&device=android&user="+user+"&mobile_no="+mobile_no+"&random_no="+random_no;
                            new GetContacts(node_setting_url).execute();
                        }
                    }
                    catch (Exception e){
                        Log.e(TAG,"URL error "+e.toString());
                    }
                }
                // The screen closes after a Yes whether or not the requests could be built, so the
                // list is redrawn only when the screen is opened again.
                finish();
            }
        });

        AlertDialog alert = build.create();
        alert.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        alert.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class SyncData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            menu_refresh.setActionView(R.layout.action_progressbar);
            menu_refresh.expandActionView();

        }
        @Override
        protected String doInBackground(String... params1) {
            try {
                // If the sleep is interrupted, the spinner is dismissed early.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result1) {
            menu_refresh.collapseActionView();
            menu_refresh.setActionView(null);
        }
    }

}
