/*
 * Builds one row view for each log entry that node_log passes in. Each entry is a '!'-separated
 * record whose fields fill the RF strength, battery, solar, comm status, node name, update time
 * and a wired or wireless icon. node_log creates the adapter once. It later calls reFill with a
 * new list and then notifyDataSetChanged.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class node_log_adapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Held by reference; reFill replaces it wholesale, and the change only shows once
     * notifyDataSetChanged is called.
     */
    private ArrayList<String> data_;

    node_log_adapter(node_log mainActivity, ArrayList<String> data) {
        context = mainActivity;
        inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data_ = data;
    }

    public void reFill(ArrayList<String> data_) {
        this.data_ = data_;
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
        // Every item reports id 0.
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is ignored, so views hidden
        // below never carry over to another entry.
        View row = inflater.inflate(R.layout.node_log_item, null);
        TextView rf, battery, solar, comm_status, date, node_name;
        ImageView node_type;
        rf = (TextView) row.findViewById(R.id.text_rf_status);
        battery = (TextView) row.findViewById(R.id.text_battery);
        solar = (TextView) row.findViewById(R.id.text_solar);
        comm_status = (TextView) row.findViewById(R.id.text_comm_status);
        node_type = (ImageView) row.findViewById(R.id.img_node_log);
        date = (TextView) row.findViewById(R.id.text_update_date);
        node_name = (TextView) row.findViewById(R.id.text_node_name);

        String member = data_.get(position);
        // An entry needs at least 12 fields, because index 11 is read.
        String[] token = member.split("!"); // 0 name, 1 time, 5 battery, 6 solar, 9 RF strength, 10 comm status, 11 type
        // Battery and solar show only when field 3 contains a '0' anywhere, as in "0" or "10";
        // otherwise they are hidden.
        if (token[3].contains("0")) {
            rf.setText("RF Strength - " + token[9]);
            battery.setText("Battery Status - " + token[5]);
            solar.setText("Solar - " + token[6]);
            comm_status.setText("Comm status - " + token[10].trim());
        } else {
            rf.setText("RF Strength - " + token[9]);
            battery.setVisibility(View.GONE);
            solar.setVisibility(View.GONE);
            comm_status.setText("Comm status - " + token[10].trim());
        }
        node_name.setText(token[0]);
        date.setText("Last Updated @" + change_date(token[1]));

        // Any type containing "WI" gets the wired icon; everything else, including an empty field,
        // gets the wireless one.
        if (token[11].contains("WI")) {
            node_type.setImageResource(R.drawable.img_node_wired);
        } else {
            node_type.setImageResource(R.drawable.img_node_wireless);
        }

        return row;
    }

    private String change_date(String date) {
        String output_date = "00:00";
        // The all-zero timestamp skips parsing and is shown as "00:00 00/00".
        if (date.equals("0000-00-00 00:00:00")) {
            output_date = "00:00 00/00";
        } else {
            try {
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date_ = input.parse(date);
                // The same formatter is reused for output; the pattern switches from "yyyy-MM-dd
                // HH:mm:ss" to "HH:mm dd/MM", which drops the year and seconds.
                input.applyPattern("HH:mm dd/MM");
                output_date = input.format(date_);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("node_log_adapter", e.toString());
            }
        }
        return output_date;
    }
}
