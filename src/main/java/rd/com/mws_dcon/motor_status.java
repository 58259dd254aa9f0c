/*
 * A fragment inside the unit's screen that takes the unit ID from its host activity's intent.
 * While resumed it listens for DCON_RECEIVED broadcasts. update runs at resume and on each
 * broadcast carrying data_msg_out. It collects the records of the three stored pieces in order and
 * resets the pager only when the collected list has changed.
 */
package rd.com.mws_dcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The unit's timer groups: one page each for the current, previous and next group, from the
 * "current_timers" reply that HTTPHandler keeps as data "<id>cur_timer", "<id>pre_timer" and
 * "<id>next_timer". Refreshed whenever a reply arrives.
 */
public class motor_status extends Fragment {
    /**
     * shown holds the toString of the last list given to the pager. An unchanged reply therefore
     * keeps the pager's adapter and its current page.
     */
    String TAG = "motor_status", id_, shown = "";
    SharedPreferences data;
    ViewPager pager_timer;
    TextView text_no_timer;
    IntentFilter intentFilter;

    public motor_status() {

    }

    public static motor_status newInstance() {
        motor_status fragment = new motor_status();
        Bundle args = new Bundle();
        args.putInt("someInt", 0);
        args.putString("someTitle", "Motor Status");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must have been started with an "ID" extra.
        id_ = getActivity().getIntent().getExtras().getString("ID");
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_motor_status, container, false);
        data = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        pager_timer = (ViewPager) rootView.findViewById(R.id.pager_timer);
        text_no_timer = (TextView) rootView.findViewById(R.id.text_no_timer);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered with HTTPHandler.DATA_PERMISSION, so only senders holding that permission can
        // trigger update.
        getActivity().registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(intentReceiver);
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            if (_intent.getExtras().getString("data_msg_out") != null)
                update();
        }
    };

    // Each stored piece is "<head>-<id>@<record>[@<record>...]"; a "no_data" piece has no page.
    private void update() {
        ArrayList<String> timers = new ArrayList<>();
        for (String key : new String[]{"cur_timer", "pre_timer", "next_timer"}) {
            String[] pieces = data.getString(id_ + key, "").split("@");
            // Index 0, the head, is skipped: "h-4101@r1@r2" gives r1 and r2. Blank records are
            // dropped too.
            for (int i = 1; i < pieces.length; i++) {
                if (!pieces[i].trim().isEmpty() && !pieces[i].contains("no_data"))
                    timers.add(pieces[i].trim());
            }
        }
        // Pages come in current, previous, next order, so an identical set arriving in another
        // order still rebuilds the pager.
        if (!timers.toString().equals(shown)) {
            shown = timers.toString();
            pager_timer.setAdapter(new custom_pager_adapter(getActivity(), timers, id_));
        }
        // The empty text is updated on every call, whether or not the pager changed.
        text_no_timer.setVisibility(timers.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
