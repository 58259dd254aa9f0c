/*
 * Each onResume registers for DCON_RECEIVED broadcasts and starts a background GetContacts
 * request. It then lists the groups already stored, and the receiver rebuilds the list again when
 * a broadcast carrying data_msg_out arrives. Subclasses change TAG, title, mode and group_list,
 * and may override request, list_groups, select and add. open_group hands the field, unit, mode,
 * way and last timer number to the editor class. The "+" menu item asks for a name before add
 * runs.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The timer groups of the cyclic timer (mode 1) from the server's get_timer_list reply, which
 * HTTPHandler keeps as Mode "<id>_mode_1_main". A tap edits a group and "+" adds one in
 * cyclic_group_list. cyclic_flow_mode is the same list for mode 2, back_wash the list of filters.
 */
public class cyclic_mode extends AppCompatActivity {
    ListView list_group;
    TextView text_no_group;
    SharedPreferences login, mode_s;
    /**
     * Subclasses replace TAG, title, mode and group_list in instance initialisers. These run
     * before onCreate, so setTitle, request and open_group see the subclass values.
     */
    String TAG = "cyclic_mode", title = "Cyclic timer mode", id_, field_name, cyclic_mode_url;
    /**
     * timer_num is set in list_groups to one more than the first number of the last group row.
     */
    int mode = 1, timer_num;
    Class<?> group_list = cyclic_group_list.class;
    cyclic_mode_list_adapter adapter;
    IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_day_mode);
        // The starting intent must carry "Field" and "ID"; id_ goes into every request URL and
        // preference key.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");
        login = getSharedPreferences("Login", Context.MODE_PRIVATE);
        mode_s = getSharedPreferences("Mode", Context.MODE_PRIVATE);
        list_group = findViewById(R.id.list_real_day_group);
        text_no_group = findViewById(R.id.text_no_real_day_group);
        setTitle(title);
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");

        // Each row view carries text_group_name and text_group_data, and select gets both strings
        // so subclasses can parse the hidden data their own way.
        list_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(((TextView) view.findViewById(R.id.text_group_name)).getText().toString(),
                        ((TextView) view.findViewById(R.id.text_group_data)).getText().toString());
            }
        });
    }

    // A tapped row: its title and its hidden data.
    void select(String group_name, String data) {
        SharedPreferences.Editor editor = mode_s.edit();
        editor.putString(id_ + "_mode_" + mode, data);
        editor.putString(id_ + "_" + mode + "_name", group_name);
        // The third '-'-piece of the data is the timer number, so data "a-b-7" stores 7.
        editor.putString(id_ + "_" + mode + "_timer_number", data.split("-")[2]);
        editor.apply();
        editor.clear();
        open_group("edit");
    }

    // A new group named by the user, numbered after the last one.
    void add(String group_name) {
        SharedPreferences.Editor editor = mode_s.edit();
        // Removes the group data an earlier select left under this key, so only the name and the
        // number describe the new group.
        editor.remove(id_ + "_mode_" + mode);
        editor.putString(id_ + "_" + mode + "_name", group_name);
        editor.putString(id_ + "_" + mode + "_timer_number", timer_num + "");
        editor.apply();
        editor.clear();
        open_group("add");
    }

    void open_group(String way) {
        Intent intent = new Intent(this, group_list);
        intent.putExtra("Field", field_name);
        intent.putExtra("ID", id_);
        intent.putExtra("mode", mode);
        intent.putExtra("way", way);
        // The last group's number, or 0 when there are no groups and timer_num is 1.
        intent.putExtra("lastTimerNum", timer_num - 1);
        startActivity(intent);
    }

    String request() {
        return "get_timer_list&mode=" + mode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        try {
            // request() supplies the action and, for the cyclic modes, the mode parameter, and id_
            // is URL-encoded. If building the URL fails, the error is only logged and the stored
            // list is still shown below.
            cyclic_mode_url = "https://server.example/http.php?action=" + request() + "&unit_id="
                    + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
            new GetContacts(cyclic_mode_url).execute();
        } catch (Exception e) {
            Log.e(TAG, "URL error " + e.toString());
        }
        // Shows the stored copy at once, before any reply to this request arrives.
        list_groups();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so the list is only rebuilt while the screen is in
        // front.
        unregisterReceiver(intentReceiver);
    }

    // The groups are the '@' pieces after the reply's head. The editors update the copy in
    // "<id>_mode_<n>_main_data" and read it and "<id>_<n>_old_len" when they save.
    void list_groups() {
        String groups = mode_s.getString(id_ + "_mode_" + mode + "_main", "").trim();
        List<String> rows = new ArrayList<>();
        if (!groups.equals("")) {
            // A stored "head@g1@g2" gives rows g1 and g2. The head is always dropped, so "head"
            // alone gives no rows.
            String[] sep_groups = groups.split("@");
            rows.addAll(Arrays.asList(sep_groups).subList(1, sep_groups.length));
        }
        try {
            // Rows starting "3,…" and "8,…" give timer_num 9. With no rows, or a first piece that
            // is not a number, the exception falls back to 1.
            timer_num = Integer.parseInt(rows.get(rows.size() - 1).split(",")[0]) + 1;
        } catch (Exception e) {
            timer_num = 1;
        }
        SharedPreferences.Editor editor = mode_s.edit();
        editor.putString(id_ + "_mode_" + mode + "_main_data", groups);
        editor.apply();
        editor.clear();
        SharedPreferences.Editor login_editor = login.edit();
        // The row count at listing time goes to the Login preferences, not to Mode.
        login_editor.putString(id_ + "_" + mode + "_old_len", rows.size() + "");
        login_editor.apply();
        login_editor.clear();
        if (show(rows)) {
            if (adapter != null) {
                // The adapter is built once and refilled on later calls; the same row list is
                // passed as both of its lists.
                adapter.reFill(rows, rows, mode, id_);
            } else {
                adapter = new cyclic_mode_list_adapter(this, rows, rows, mode, id_);
                list_group.setAdapter(adapter);
            }
        }
    }

    // The list, or the text that asks for a first group when there is none.
    boolean show(List<String> rows) {
        text_no_group.setText("No group created in this mode" + "\n" + "Please click '+' icon to add the groups");
        text_no_group.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        list_group.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        return !rows.isEmpty();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.node_menu, menu);
        // Of node_menu, only the items not in this array stay visible, among them action_add_node,
        // which is handled below.
        for (int item : new int[]{R.id.action_check_all, R.id.action_back, R.id.action_ok, R.id.action_refresh, R.id.action_delete_node}) {
            menu.findItem(item).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_node) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps do not close the dialog; only Save with a non-empty name, or
            // Cancel, closes it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_group_name);
            final EditText edit_group_name = dialog.findViewById(R.id.edit_group_name);
            Button button_save = dialog.findViewById(R.id.btn_add_group_save);
            Button button_cancel = dialog.findViewById(R.id.btn_add_group_cancel);
            button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edit_group_name.getText().toString().equals("")) {
                        Toast.makeText(cyclic_mode.this, "Please enter the name", Toast.LENGTH_SHORT).show();
                    } else {
                        add(edit_group_name.getText().toString());
                        dialog.dismiss();
                    }
                }
            });
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts carrying a data_msg_out extra rebuild the list.
            if (intent.getExtras().getString("data_msg_out") != null)
                list_groups();
        }
    };

    /**
     * The call runs off the main thread and returns nothing. Its result reaches the screen through
     * the broadcast handled above, not through onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url;

        GetContacts(String url) {
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPHandler sh = new HTTPHandler(cyclic_mode.this);
            sh.makeServiceCall(url, cyclic_mode.this);
            return null;
        }
    }
}
