/*
 * Shows today's runtime for each valve of one unit in a grid and keeps it current while the screen
 * is visible. onResume registers a broadcast receiver, draws the grid at once from cached
 * preferences, sends a runtime request on a background task and repeats that request on a timer.
 * onPause unregisters the receiver and cancels the timer. Each broadcast with a non-null reply
 * redraws the grid, and a no-data reply first removes the cached runtime. list_all_valves joins
 * the valve list in "Valve" with the runtime string in "Log" into two position-matched lists, data
 * and un_selected, and passes them to valve_log_adapter.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class valve_log extends AppCompatActivity {
    String TAG = "all_valves_log";
    /**
     * "Valve" holds each unit's comma-separated "number-name" valve list, and "Log" holds the
     * cached runtime string per unit, both keyed by id_.
     */
    SharedPreferences login,valve_s,log;
    String id_,field_name,response,valve_log_url;
    /**
     * One "1!<runtime>" or "0!0" entry per stored valve, in the same order as the grid data,
     * rebuilt on every list_all_valves call.
     */
    ArrayList<String> un_selected;
    valve_log_adapter adapter;
    IntentFilter intentFilter;
    CountDownTimer cd_timer;
    GridView grid_all_valves;
    Menu menu;
    MenuItem menu_back,menu_refresh,menu_check_all,menu_ok,menu_delete,menu_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valve_log);
        setTitle("Valve Log");
        login = getSharedPreferences("Login",Context.MODE_PRIVATE);
        valve_s = getSharedPreferences("Valve",Context.MODE_PRIVATE);
        log = getSharedPreferences("Log",Context.MODE_PRIVATE);
        // The launching intent must carry extras; id_ prefixes every preference key read here and
        // is sent as unit_id in each request.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");

        grid_all_valves = (GridView) findViewById(R.id.grid_list_all_valve_log);
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");
        un_selected = new ArrayList<>();
    }

    /**
     * Reads the reply text from the "data_msg_out" extra and ignores broadcasts where it is null.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            response = intent.getExtras().getString("data_msg_out");
            if(response!=null) {
                // A reply naming this action with no data drops the cached runtime, so every valve
                // then renders as off with 00:00.
                if (response.contains("no_data") && response.contains("dcon_valve_runtime")) {
                    SharedPreferences.Editor ed = log.edit();
                    ed.remove(id_+"dcon_valve_runtime");
                    ed.apply();
                    ed.clear();
                }
                try{
                    // The grid is rebuilt from preferences, not from response, so any non-null
                    // reply triggers a redraw; exceptions are logged so the receiver doesn't
                    // crash.
                    list_all_valves();
                }catch (Exception ex){
                    Log.e(TAG,"all valves log error "+ex.toString());
                }
            }
        }
    };

    /**
     * Parses the cached runtime string into a map keyed by valve number, then walks the stored
     * valve list and gives each valve its runtime or a zero entry.
     */
    private void list_all_valves(){
        un_selected = new ArrayList<>();
        String stored_valves = valve_s.getString(id_+"_all_valves", "");
        String run_time =log.getString(id_+"dcon_valve_runtime","");
        String [] valve_runtime =  run_time.split("@");
        JSONObject json_valve_runtime = new JSONObject();
        // Segment 0 is skipped; each later segment is "!"-separated with the valve number at index
        // 1 and runtime at index 2, e.g. "x@a!3!90@b!5!15" yields keys "3" and "5". An empty cache
        // splits into one element, so the loop doesn't run, and a repeated valve number overwrites
        // the earlier entry.
        for(int i=1;i<valve_runtime.length;i++){
            String [] _valve = valve_runtime[i].split("!");
            JSONArray arr = new JSONArray();
            JSONObject obj_valve = new JSONObject();
            try {
                obj_valve.put("valve_no",_valve[1]);
                obj_valve.put("valve_name","");
                obj_valve.put("valve_runtime",_valve[2]);
                arr.put(obj_valve);
                json_valve_runtime.put(_valve[1],arr);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG,"json error "+e.toString());
            }

        }
        Log.e(TAG,"runtime json "+json_valve_runtime);
        List<String> data = new ArrayList<>();
        // With no stored valve list the adapter is left untouched, so the grid keeps what it
        // showed before.
        if(!stored_valves.equals("")) {
            String[] valve = stored_valves.split(",");
            JSONArray array_all_valves = new JSONArray();
            for(String _valve:valve){
                data.add(_valve);
                // For an entry like "3-North" whose runtime in the map is 90, un_selected gets
                // "1!90"; a valve absent from the map gets "0!0".
                String []_data = _valve.split("-");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("valve_no", _data[0]);
                    obj.put("valve_name",_data[1]);
                    if(json_valve_runtime.has(_data[0])) {

                        JSONArray data_runtime = json_valve_runtime.getJSONArray(_data[0]);
                        JSONObject j = data_runtime.getJSONObject(0);
                        obj.put("valve_runtime",j.get("valve_runtime"));
                        un_selected.add("1!"+j.get("valve_runtime"));
                    }
                    else
                    {
                        obj.put("valve_runtime","0");
                        un_selected.add("0!0");
                    }
                    array_all_valves.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The first call creates and attaches the adapter; later calls swap in the new lists
            // so the GridView keeps the same adapter.
            if ( adapter!=null){
                adapter.reFill(data, id_,un_selected);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new valve_log_adapter(valve_log.this,data, id_,un_selected);
                grid_all_valves.setAdapter(adapter);
            }

        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, since unregistering a receiver that isn't
        // registered throws IllegalArgumentException.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        list_all_valves();
        try{
            // Lollipop and newer use HTTPS, older releases plain HTTP; from and to are both
            // today's date, so the request covers one day for all valves.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                valve_log_url = "https://valve-server.example/http.php?action=dcon_valve_runtime&unit_id=" + URLEncoder.encode(id_,"UTF-8")
                        + "&device_type=DCON" + "&from=" + URLEncoder.encode(date(),"UTF-8") + "&to=" + URLEncoder.encode(date(),"UTF-8")+ "&valve=all";
                // The task returns nothing to this activity; the grid changes only through
                // list_all_valves.
                new valve_log.GetContacts(valve_log_url).execute();
            } else {
                valve_log_url = "http://valve-server.example/http.php?action=dcon_valve_runtime&unit_id=" + URLEncoder.encode(id_,"UTF-8")
                        + "&device_type=DCON" + "&from=" + URLEncoder.encode(date(),"UTF-8") + "&to=" + URLEncoder.encode(date(),"UTF-8")+ "&valve=all";
                new valve_log.GetContacts(valve_log_url).execute();
            }
        }catch (Exception ex){Log.e("pager","url error "+ex.toString());}

        // Polls the server every 10 seconds while the screen is shown
        cd_timer = new CountDownTimer(10000,1000) {

            public void onTick(long millisUntilFinished) {}
            // onTick does nothing; onFinish fires after 10 s, sends the request and restarts this
            // same timer, so it loops until onPause cancels it.
            public void onFinish() {

                try{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        valve_log_url = "https://valve-server.example/http.php?action=dcon_valve_runtime&unit_id=" + URLEncoder.encode(id_,"UTF-8")
                                + "&device_type=DCON" + "&from=" + URLEncoder.encode(date(),"UTF-8") + "&to=" + URLEncoder.encode(date(),"UTF-8")+ "&valve=all";
                        new valve_log.GetContacts(valve_log_url).execute();
                    } else {
                        valve_log_url = "http://valve-server.example/http.php?action=dcon_valve_runtime&unit_id=" + URLEncoder.encode(id_,"UTF-8")
                                + "&device_type=DCON" + "&from=" + URLEncoder.encode(date(),"UTF-8") + "&to=" + URLEncoder.encode(date(),"UTF-8")+ "&valve=all";
                        new valve_log.GetContacts(valve_log_url).execute();
                    }
                }catch (Exception ex){Log.e("pager","url error "+ex.toString());}
                cd_timer.start();
            }
        }.start();
    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(intentReceiver);
        if(cd_timer!=null)
            cd_timer.cancel();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.node_menu, menu);
        // Every item except refresh is hidden by the end of this method; refresh keeps the
        // visibility set in the menu resource.
        this.menu = menu;
        menu_check_all = menu.findItem(R.id.action_check_all);
        menu_back=menu.findItem(R.id.action_back);
        menu_ok = menu.findItem(R.id.action_ok);
        menu_delete=menu.findItem(R.id.action_delete_node);
        menu_add = menu.findItem(R.id.action_add_node);
        menu_refresh= menu.findItem(R.id.action_refresh);
        menu_check_all.setVisible(false);
        menu_back.setVisible(true);
        menu_delete.setVisible(false);
        menu_add.setVisible(false);
        menu_ok.setVisible(false);
        menu_back.setVisible(false);

        return true;

    }
    /**
     * Calls HTTPHandler.makeServiceCall off the main thread with the activity as context;
     * onPostExecute handles no result. As an inner class it holds a reference to the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url_;

        GetContacts(String url){
            url_=url;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPHandler sh = new HTTPHandler(valve_log.this);

            sh.makeServiceCall(url_,valve_log.this);

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);} }
    /**
     * Returns today's date as yyyy-MM-dd with Latin digits. Adding 0 days leaves it unchanged.
     */
    private String date(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, 0);

        return dateFormat.format(cal.getTime());
    }
}
