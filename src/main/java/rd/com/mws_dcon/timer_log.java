/*
 * Shows a vertical timeline of logged timer runs for one device. The runs are read as a JSON array
 * from the "Log" preferences under the intent's ID plus "timer_log". setDataListItems parses that
 * array, and frame_data turns each object into a "!"-separated text block with help from count and
 * time_difference. The last entry is marked ACTIVE and earlier ones COMPLETED. While the screen is
 * resumed, a receiver for DCON_RECEIVED rebuilds the list and adapter whenever a message contains
 * "dcon_timer_timeline".
 */
package rd.com.mws_dcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class timer_log extends AppCompatActivity {

    SharedPreferences login,log,data_,valve_s;
    /**
     * These fields are overwritten by frame_data for each entry and persist between entries, so a
     * value an entry fails to set keeps the previous entry's value.
     */
    String response,id_,field_name,timer_mode="Cyclic Mode",group_name="group",
            not_off,not_on,on_valves,comm_valves,flow_meter;
    String TAG ="timer_log";
    IntentFilter intentFilter;
    private RecyclerView mRecyclerView;
    private List<TimeLineModel> mDataList = new ArrayList<>();
    String[] run_time;
    int days,hours,min;
    DecimalFormat dcf;
    String flow_start,flow_end;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_log);

        mRecyclerView = findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);

        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");

        // The two-digit pattern makes time_difference print 2 hours 5 minutes as "02:05".
        dcf  = new DecimalFormat("00");
        login = getSharedPreferences("Login", Context.MODE_PRIVATE);
        valve_s = getSharedPreferences("Valve", Context.MODE_PRIVATE);
        log = getSharedPreferences("Log", Context.MODE_PRIVATE);
        data_ = getSharedPreferences("data", Context.MODE_PRIVATE);

        field_name = getIntent().getStringExtra("Field");
        id_ = getIntent().getStringExtra("ID");

        initView();
    }

    private void initView() {
        setDataListItems();
        TimeLineAdapter timeLineAdapter = new TimeLineAdapter(mDataList);
        mRecyclerView.setAdapter(timeLineAdapter);
    }

    private void setDataListItems(){
        // An empty or missing log string makes new JSONArray throw; the catch below then leaves
        // the timeline empty.
        String tlog = log.getString(id_+"timer_log","");
        Log.e(TAG,"timer log "+tlog);
        try {
            JSONArray array = new JSONArray(tlog);
            for (int a=0;a<array.length();a++){
                JSONObject obj = array.getJSONObject(a);
                // Only the final array element counts as the running entry.
                if (a==array.length()-1){
                    mDataList.add(new TimeLineModel(frame_data(obj),
                            obj.getString("dt"), OrderStatus.ACTIVE));
                }else
                    mDataList.add(new TimeLineModel(frame_data(obj),
                            obj.getString("dt"), OrderStatus.COMPLETED));
            }
            Log.e(TAG,"timer log json array "+array);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"json array error "+e.toString());
        }
    }

    private String frame_data(JSONObject obj)
    {
        StringBuilder data = new StringBuilder();
        try {
            // Modes are matched by substring in order 1, 2, 3, so "1" takes priority. If none
            // match, timer_mode keeps its earlier value, starting from "Cyclic Mode".
            if (obj.getString("timer_mode").contains("1")){
                timer_mode = " - Cyclic Timer ";
            }else if (obj.getString("timer_mode").contains("2")){
                timer_mode = " - Cyclic Flow";
            }else if (obj.getString("timer_mode").contains("3")){
                timer_mode = " - Real Time Based With Day ";
            }
            group_name = obj.getString("timer_name");
            on_valves = obj.getString("on_valves");
            comm_valves = obj.getString("valve_comm_error");
            not_on = obj.getString("valve_not_on");
            not_off = obj.getString("valve_not_off");
            run_time = obj.getString("run_time").split("-");
            flow_start = obj.getString("flow_start");
            flow_end = obj.getString("flow_end");
        }catch (JSONException e){
            Log.e(TAG,"json object error "+e.toString());
        }
        // Each section ends with "!" as a separator; the flow part is last and has none.
        data.append("Mode ").append(timer_mode).append("!");
        data.append("Group Name - ").append(group_name).append("!");
        // A ten-slot all-zero string means no valves in that state. Otherwise count lists only the
        // non-zero valve numbers.
        if (!on_valves.equals("0-0-0-0-0-0-0-0-0-0")){
            data.append("ON Valves - ").append(count(on_valves)).append(" V").append("!");
        }
        if (!comm_valves.equals("0-0-0-0-0-0-0-0-0-0")){
            data.append("Error Valves - ").append(count(comm_valves)).append(" V").append("!");
        }
        if (!not_on.equals("0-0-0-0-0-0-0-0-0-0")){
            data.append("Not-ON Valves - ").append(count(not_on)).append(" V").append("!");
        }
        if (!not_off.equals("0-0-0-0-0-0-0-0-0-0") && !not_off.equals("")){
            data.append("Not-OFF Valves - ").append(count(not_off)).append(" V").append("!");
        }
        // run_time is split on "-": index 1 is the set time and index 0 is compared against it. A
        // value without "-" throws here, and the exception reaches the catch in setDataListItems.
        data.append("Set Time- \n").append(run_time[1]).append("!");
        // When index 0 holds "00:00" or "00:01", the set time is shown as the run time instead of
        // computing a difference.
        if(run_time[0].contains("00:00") || run_time[0].contains("00:01")){
            data.append("Run Time - \n").append(run_time[1]).append("!");
        }else{
            data.append("Run Time - \n").append(time_difference(run_time[1],run_time[0])).append("!");
        }

        String[] flow_set;
        // The flow-meter flag is the 13th comma-separated value under ID plus "_dvn". A missing
        // value makes index 12 throw, so flow_meter defaults to "1" and flow readings are shown.
        flow_set = data_.getString(id_+"_dvn","").split(",");
        try{
            flow_meter = flow_set[12];
        }catch (Exception e){
            flow_meter = "1";
        }
        if(flow_meter.contains("1")){
            data.append("Flow Start - \n").append(flow_start).append("!");
            data.append("Flow End - \n").append(flow_end);
        }


        return ""+data;
    }

    /**
     * Both times parse as HH:mm on the same day, so days is always 0. Negative parts are made
     * positive, giving the absolute gap. For example, old "08:30" and new_t "10:45" give 8,100,000
     * ms, which is 2 hours 15 minutes, or "02:15"; swapped inputs also give "02:15". On a parse
     * failure, the previous call's hours and min are returned unpadded.
     */
    private String time_difference(String old,String new_t){
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date date1 = format.parse(old);
            Date date2 = format.parse(new_t);
            long difference = date2.getTime() - date1.getTime();
            days = (int) (difference / (1000 * 60 * 60 * 24));
            hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
            hours = (hours < 0 ? -hours : hours);
            min = (min < 0 ? -min : min);
            return dcf.format(hours)+":"+dcf.format(min);
        }catch (Exception e){
            Log.e(TAG,"time_difference error "+e.toString());
            return hours+":"+min;
        }
    }

    /**
     * Joins the non-"0" slots with commas, so "3-0-7-0-0-0-0-0-0-0" gives "3,7". If every slot is
     * "0", the builder is empty and substring(0, -1) throws, which is why callers skip the
     * all-zero string first.
     */
    private String count(String valves){
        StringBuilder count = new StringBuilder();
        String[] valve_data = valves.split("-");
        for(String value : valve_data){
            if(!value.equals("0")){
                count.append(value).append(",");
            }
        }
        return ""+ count.substring(0, count.length() - 1);
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            response = intent.getExtras().getString("data_msg_out");
            if (response != null) {
                if (response.contains("dcon_timer_timeline")) {
                    // setDataListItems appends to mDataList, so it is replaced first to avoid
                    // duplicating entries.
                    mDataList = new ArrayList<>();
                    initView();
                }

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Only senders holding HTTPHandler.DATA_PERMISSION are delivered. Registering here and
        // unregistering in onPause keeps the pair balanced, so refreshes happen only while the
        // screen is in front.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(intentReceiver);
    }
}
