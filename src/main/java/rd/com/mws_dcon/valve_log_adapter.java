/*
 * Renders each valve of the log grid as an icon plus a label with its name and runtime. valve_log
 * hands it two parallel lists, data_ with "number-name" entries and select with "flag!runtime"
 * entries, matched by position; reFill swaps both without replacing the adapter. A fresh view is
 * inflated for every position, and the checkbox is always hidden.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class valve_log_adapter extends BaseAdapter {
    private List<String> data_;
    private ArrayList<String> select;
    private LayoutInflater inflater;
    Context context;
    DecimalFormat dcf;
    String id_;
    /**
     * select needs at least as many entries as data_, since getCount counts only data_ and getView
     * indexes both by position.
     */
    valve_log_adapter(Activity context, List<String> data_,String id,ArrayList<String> select) {
        this.context = context;
        this.data_ = data_;
        this.id_ = id;
        this.select = select;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void reFill(List<String> data_,String id,ArrayList<String> select){
        this.data_=data_;
        this.id_=id;
        this.select=select;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data_.size();
    }

    @Override
    public Object getItem(int pos) {
        return data_.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View listitem, ViewGroup parent) {
        listitem = inflater.inflate(R.layout.valve_item, null);
        TextView item = (TextView) listitem.findViewById(R.id.text_valve_name);
        CheckBox cb = (CheckBox) listitem.findViewById(R.id.check_valves);
        ImageView valve = (ImageView) listitem.findViewById(R.id.image_valve);
        dcf = new DecimalFormat("00");
        String data = data_.get(position);
        Log.e("valve_list_adapter","data "+data);
        // Index 1 of the "number-name" entry is the label text.
        String [] data_valve = data.split("-");
        // Entry format: "<flag>!<runtime>", flag 1 means a runtime is known
        String [] valve_runtime_st = select.get(position).split("!");
        if(valve_runtime_st[0].equals("1")) {
            // The runtime is split into value/60 and value%60, each padded to two digits, e.g.
            // "90" becomes "01:30" and "5" becomes "00:05".
            int hours = Integer.parseInt(valve_runtime_st[1].trim()) / 60;
            int minutes = Integer.parseInt(valve_runtime_st[1].trim()) % 60;

            valve.setImageResource(R.drawable.img_valve_on);
            item.setText(data_valve[1]+"\n"+dcf.format(hours) + ":" + dcf.format(minutes));
        }
        else{
            valve.setImageResource(R.drawable.img_valve_off);
            item.setText(data_valve[1]+"\n"+"00:00");
        }
        cb.setVisibility(View.GONE);


        return listitem;
    }
}
