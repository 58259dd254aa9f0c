/*
 * Shows the node log entries stored for one field and refreshes them whenever a "DCON_RECEIVED"
 * broadcast arrives. onCreate reads the "Field" and "ID" extras and finds the views. onResume
 * registers the receiver and draws the list, and onPause unregisters it, so updates only arrive
 * while the screen is in front. list_node_log reads one string from the "Log" shared preferences,
 * splits it into entries and hands them to node_log_adapter. The adapter is created once and then
 * refilled in place. The home menu item reopens navigation_pager with the same field and ID.
 */
package rd.com.mws_dcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class node_log extends AppCompatActivity {
    /**
     * Also sent as the "open_from" extra when going home.
     */
    String TAG = "node_log";
    String field_name, id_, response;
    ListView list_log;
    TextView text_no_log;
    node_log_adapter adapter;
    SharedPreferences log;
    IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_log);
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");
        Intent get_Intent = getIntent();
        Bundle bundle = get_Intent.getExtras();
        // Both extras must be present: field_name is upper-cased for the title straight away, and
        // id_ forms the preferences key.
        field_name = bundle.getString("Field");
        id_ = bundle.getString("ID");
        setTitle(field_name.toUpperCase());
        log = getSharedPreferences("Log", MODE_PRIVATE);
        text_no_log = (TextView) findViewById(R.id.text_no_node_log);
        list_log = (ListView) findViewById(R.id.list_node_log);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts from senders holding HTTPHandler.DATA_PERMISSION are delivered; this
        // registration must stay paired with the unregister in onPause.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        try {
            // The list is re-read on every resume, so changes saved while paused show up.
            list_node_log();
        } catch (Exception e) {
            Log.e(TAG, "list node log error " + e.toString());
        }
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            // The payload is only tested for null; the list is then re-read from preferences
            // rather than parsed from the broadcast.
            response = data.getString("data_msg_out");
            if (response != null) {
                try {
                    list_node_log();
                } catch (Exception e) {
                    Log.e(TAG, "list node log error " + e.toString());
                }
            }
        }
    };

    private void list_node_log() {
        // The key is the ID followed by "node_log", for example ID "7" reads "7node_log"; a
        // missing key yields "" and shows the placeholder.
        String strLog = log.getString(id_ + "node_log", "");
        ArrayList<String> tokens = new ArrayList<>();
        // A "no_data" anywhere in the stored string also counts as empty.
        if (strLog.equals("") || strLog.contains("no_data")) {
            text_no_log.setVisibility(View.VISIBLE);
            list_log.setVisibility(View.GONE);
        } else {
            text_no_log.setVisibility(View.GONE);
            list_log.setVisibility(View.VISIBLE);
            // Entries are separated by '@'; the part before the first one is skipped
            String[] split = strLog.split("@");
            // For "x@a@b", split gives ["x","a","b"] and tokens become ["a","b"]; a string with no
            // '@' leaves tokens empty while the list stays visible.
            tokens.addAll(Arrays.asList(split).subList(1, split.length));
            // Later refreshes swap the adapter's list and notify it, instead of replacing the
            // adapter.
            if (adapter != null) {
                adapter.reFill(tokens);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new node_log_adapter(this, tokens);
                list_log.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(intentReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            Intent home_intent = new Intent(this, navigation_pager.class);
            home_intent.putExtra("Field", field_name);
            home_intent.putExtra("ID", id_);
            home_intent.putExtra("open_from", TAG);
            // CLEAR_TOP together with finish() keeps this screen off the back stack.
            home_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home_intent);
            finish();
        }
        // The superclass result is returned for every item, including home.
        return super.onOptionsItemSelected(item);
    }
}
