/*
 * Lists nodes from strings shaped like type-power-name,valves, one row per string. getView()
 * splits each string on '-'. The first part chooses the wired or wireless icon and label, and the
 * second chooses AC or DC. The first comma-separated piece of the third part is the shown name.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class node_list_adapter extends BaseAdapter {
    /**
     * Raw node strings; reFill() swaps in a new list and redraws.
     */
    private List<String> data_;
    private LayoutInflater inflater;
    node_list_adapter(Activity act, List<String> data) {
        data_ = data;
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public Object getItem(int position) {
        return data_.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.node_item, null);
        TextView text_node_name = view.findViewById(R.id.text_node_name);
        ImageView img_node = view.findViewById(R.id.img_node);
        TextView text_node_type = view.findViewById(R.id.text_node_type);
        TextView text_valve_count = view.findViewById(R.id.text_num_valves);
        TextView text_node_def_name = view.findViewById(R.id.text_node_def_name);
        TextView text_node_data = view.findViewById(R.id.text_node_data);

        String details = data_.get(position);
        String[] node_details = details.split("-");
        // For example, "WI1-AC-Pump,v1,v2" shows "Wired AC Node" with the wired image. A first
        // part without "WI" counts as wireless, and a second part without "AC" counts as DC.
        if (node_details[0].contains("WI")) {
            if (node_details[1].contains("AC")) {
                text_node_type.setText("Wired AC Node");
            } else {
                text_node_type.setText("Wired DC Node");
            }
            img_node.setImageResource(R.drawable.img_node_wired);
        } else {
            if (node_details[1].contains("AC")) {
                text_node_type.setText("Wireless AC Node");
            } else {
                text_node_type.setText("Wireless DC Node");
            }
            img_node.setImageResource(R.drawable.img_node_wireless);
        }
        String[] d_name = node_details[2].split(",");
        text_node_def_name.setText(node_details[0]);
        text_node_name.setText(d_name[0]);
        // Valves are counted from commas in the whole string: "WI1-AC-Pump,v1,v2" splits into
        // three pieces, giving 2.
        text_valve_count.setText("Number Of Valves : " + (details.split(",").length - 1));
        // The full raw string is kept on a hidden text view.
        text_node_data.setVisibility(View.GONE);
        text_node_data.setText(details);
        return view;
    }
}
