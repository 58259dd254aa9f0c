/*
 * Adapts a list of comma-separated backwash timer strings to group rows in a ListView. Each string
 * is split on commas: the third part is shown as the name, and the first part is split on hyphens
 * to count valves. The first two parts are stored in a hidden text view. reFill swaps the whole
 * list and asks the ListView to redraw.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class backwash_timer_list_adapter extends BaseAdapter {
    Context context;
    private List<String> data_;
    private LayoutInflater inflater = null;

    backwash_timer_list_adapter(Activity context, List<String> data) {
        this.context = context;
        data_ = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    void reFill(List<String> data) {
        data_ = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data_.size();
    }

    @Override
    public Object getItem(int i) {
        return data_.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so the list has no stable per-item ids.
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view is ignored.
        View row = inflater.inflate(R.layout.group_item, null);
        TextView text_group_name = (TextView) row.findViewById(R.id.text_group_name);
        TextView text_group_run_time = (TextView) row.findViewById(R.id.text_group_run_time);
        ImageView img_group_valves = (ImageView) row.findViewById(R.id.img_group_valves);
        TextView text_group_data = (TextView) row.findViewById(R.id.text_group_data);
        TextView text_group_num_valves = (TextView) row.findViewById(R.id.text_group_num_valves);
        TextView text_group_off_time = (TextView) row.findViewById(R.id.text_group_off_time);
        String data = data_.get(i);
        Log.e("back_wash_adapter", "data " + data);
        String d[] = data.split(",");
        // Each entry needs at least three comma-separated parts, or reading d[2] throws. For
        // "1-4-7,06 30,Filter A", the row shows "Filter A" and "Total Valves :3" and keeps
        // "1-4-7,06 30" hidden.
        text_group_name.setText(d[2].trim());
        text_group_num_valves.setText("Total Valves :" + d[0].split("-").length);
        text_group_data.setVisibility(View.GONE);
        text_group_off_time.setVisibility(View.GONE);
        text_group_run_time.setVisibility(View.GONE);
        text_group_data.setText(d[0] + "," + d[1]);
        img_group_valves.setImageResource(R.drawable.img_filter);
        return row;
    }
}
