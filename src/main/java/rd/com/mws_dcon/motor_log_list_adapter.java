/*
 * Renders one row per day for the motor log screen: the date, plus electricity and motor-on times
 * from one phase list, with the selected row highlighted. It keeps the two lists it is given by
 * reference, so reFill() only swaps them in and redraws. On every getView() call it reads the
 * selection from the "Log" preferences, keyed by the same ID as the screen.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class motor_log_list_adapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * phase_3_ holds whichever phase list was passed in (3-phase, 2-phase or summed),
     * index-aligned with date_.
     */
    private ArrayList<String> date_, phase_3_;
    String id_;
    motor_log_list_adapter(motor_log act, ArrayList<String> date, ArrayList<String> phase_3, String id) {
        context = act;
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        date_ = date;
        phase_3_ = phase_3;
        id_ = id;
    }
    void reFill(ArrayList<String> date, ArrayList<String> phase_3, String id) {
        date_ = date;
        phase_3_ = phase_3;
        id_ = id;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return date_.size();
    }

    @Override
    public Object getItem(int position) {
        return date_.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by position.
        return 0L;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row view is inflated on each call, so the view passed in for reuse is not used.
        view = inflater.inflate(R.layout.list_motor_log_item, null);
        TextView text_date = view.findViewById(R.id.text_date_1);
        TextView text_electricity_time = view.findViewById(R.id.text_electricity_1);
        TextView text_motor_on_time = view.findViewById(R.id.text_motor_1);
        LinearLayout lin_motor_log = view.findViewById(R.id.lin_motor_log);
        SharedPreferences log = context.getSharedPreferences("Log", Context.MODE_PRIVATE);
        // Highlights the row whose position matches the selection saved by the screen.
        if (log.getInt(id_ + "motor_data", 0) == position) {
            lin_motor_log.setBackgroundResource(R.color.list_pressed_color);
        } else {
            lin_motor_log.setBackgroundColor(Color.TRANSPARENT);
        }
        text_date.setText(date_.get(position));
        // Splits "HH.MM-HH.MM" into electricity and motor-on parts shown as "HH:MM"; for example,
        // "04.15-02.10" shows 04:15 and 02:10.
        String[] tmp = phase_3_.get(position).split("-");
        String[] time = tmp[0].split("\\.");
        text_electricity_time.setText("Electricity   -   " + time[0] + ":" + time[1]);
        tmp = tmp[1].split("\\.");
        text_motor_on_time.setText("Motor ON   -   " + tmp[0] + ":" + tmp[1]);
        return view;
    }
}
