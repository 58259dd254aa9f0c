/*
 * Shows timer entries, each stored as one dash-separated string, as list rows with three text
 * views. The constructor keeps the list and an inflater taken from the activity. reFill swaps in a
 * new list and triggers a redraw. getView splits the entry at the requested position on every
 * call.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class timer_list_adapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> data_;
    timer_list_adapter(FragmentActivity activity, List<String> data) {
        this.data_ = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list reference instead of copying it. notifyDataSetChanged makes the list
     * ask getCount and getView again for the new contents.
     */
    void reFill(List<String> data){
        this.data_ = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data_.size();
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }


    @Override
    public Object getItem(int position) {
        return data_.get(position);
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = inflater.inflate(R.layout.list_item, null);
        TextView timer = v.findViewById(R.id.text_list_timer);
        TextView valves = v.findViewById(R.id.text_list_valve);
        TextView duration = v.findViewById(R.id.text_list_duration);

        // item format: timer-valve1-valve2-valve3-valve4-valve5-duration
        String[] fields = data_.get(position).split("-");
        // An entry needs at least seven dash-separated fields, or an
        // ArrayIndexOutOfBoundsException is thrown here or below. For example, "T1-1-2-3-4-5-30"
        // shows name T1, valves "1 - 2 - 3 - 4 - 5" and duration 30.
        String tim = fields[0]; //timer name
        String valve_1 = fields[1];
        String valve_2 = fields[2];
        String valve_3 = fields[3];
        String valve_4 = fields[4];
        String valve_5 = fields[5];
        String dur = fields[6];

        timer.setText(tim);
        valves.setText(valve_1+" - "+valve_2+" - "+valve_3+" - "+valve_4+" - "+valve_5);
        duration.setText(dur);


        return v;
    }


}
