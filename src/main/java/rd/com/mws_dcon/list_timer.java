/*
 * Shows the list of timers stored for one unit. onCreate takes the unit id and field name from the
 * launching intent's extras and finds the views. list_view then reads "<id>_timer" from the "data"
 * preferences and splits it on commas. The middle entries go to timer_list_adapter, or the
 * no-timer text is shown when nothing is stored.
 */
package rd.com.mws_dcon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class list_timer extends AppCompatActivity {
    ListView list_timer;
    CardView cardView;
    SharedPreferences data;
    String field_name;
    String id_;
    timer_list_adapter adapter;
    TextView text_no_timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_timer);
        // The launching intent must carry extras; "ID" chooses the preference key read in
        // list_view.
        Bundle bundle = getIntent().getExtras();
        field_name = bundle.getString("Field");
        id_ = bundle.getString("ID");
        data = getSharedPreferences("data", Context.MODE_PRIVATE);
        list_timer = (ListView) findViewById(R.id.timer_list);
        text_no_timer = (TextView) findViewById(R.id.text_no_timer);
        cardView = (CardView) findViewById(R.id.card_list);
        list_view();
    }

    private void list_view() {
        int after_split = 0;
        List<String> timer_list = new ArrayList<>();
        String timer_ = data.getString(id_ + "_timer", "");
        if (timer_.equals("")) {
            text_no_timer.setVisibility(View.VISIBLE);
            list_timer.setVisibility(View.GONE);
        } else{
            String[] timer = timer_.split(",");
            // split drops trailing empty strings, so only a value made entirely of commas yields
            // zero entries.
            if (timer.length > 0) {
                text_no_timer.setVisibility(View.GONE);
                // For example "H,U,7,a,b,X" has length 6, and subList(3, 5) gives [a, b]; a value
                // with fewer than four entries makes subList throw.
                after_split = timer.length;
                // The record's first three fields (head, unit, type 7) and its last are not timers
                timer_list.addAll(Arrays.asList(timer).subList(3, after_split - 1));
                // adapter is null on the first call, so that call creates and attaches it; later
                // calls only refill it.
                if (adapter != null) {
                    adapter.reFill(timer_list);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new timer_list_adapter(this, timer_list);
                    list_timer.setAdapter(adapter);
                }
            } else
                text_no_timer.setVisibility(View.VISIBLE);
        }
    }
}
