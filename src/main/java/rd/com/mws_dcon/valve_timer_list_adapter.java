/*
 * Renders a valve grid with a name, a mode-dependent checkbox and a state icon per row. Each data_
 * entry is "@"-separated into a valve number, a checkbox mode and an icon state. The name comes
 * from matching that number against the unit's "number-name" list in the "Valve" preferences, read
 * again on every getView call. select is parallel to data_ and marks which checkboxes are checked;
 * reFill swaps the lists and refreshes.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class valve_timer_list_adapter extends BaseAdapter {
    private List<String> data_;
    private List<String> select;
    private LayoutInflater inflater;
    Context context;
    String id_;
    valve_timer_list_adapter(Activity context, List<String> data_,ArrayList<String> select,String id) {
        this.context = context;
        this.data_ = data_;
        this.select=select;
        this.id_ = id;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void reFill(List<String> data_,ArrayList<String> select,String id){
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

        SharedPreferences valve_s = context.getSharedPreferences("Valve",Context.MODE_PRIVATE);
        String data = data_.get(position);
        String [] data_valve = data.split("@");
        // If the entry contains "-", the number becomes the text before the first "-" of the whole
        // entry, e.g. "3-North@2@1" gives "3", while mode and state still come from the "@" split.
        try{
            if(data.contains("-")) {
                data_valve[0] = data.split("-")[0];
            }
        }catch (Exception e){
            Log.e("valve_timer_list","On error "+e.toString());
        }
        String valve_list = valve_s.getString(id_+"_all_valves", "");
        // Stored numbers are trimmed before comparing; with no match the label keeps the layout's
        // text, and with several matches the last one wins.
        for(String s :valve_list.split(",")){
            String [] valve_fields = s.split("-");
            if(data_valve[0].equals(valve_fields[0].trim())){
                try {
                    Log.d("show", data_valve[0]);
                    item.setText(s.split("-")[1]);
                }catch (Exception e){
                    Log.e("valve_timer_list","On error "+e.toString());
                }
            }

        }
        // These use contains and test "1" first, so a mode like "12" hides the checkbox, and a
        // mode with neither digit leaves the layout's visibility.
        if(data_valve[1].contains("1"))
            cb.setVisibility(View.GONE);
        else if(data_valve[1].contains("2"))
            cb.setVisibility(View.VISIBLE);
        // State "1" gives the orange icon and "2" the on icon; any other value keeps the layout's
        // image.
        if(data_valve[2].contains("1")) {
            valve.setImageResource(R.drawable.img_valve_orange);
        }else if(data_valve[2].contains("2")) {
            valve.setImageResource(R.drawable.img_valve_on);
        }
        // Only the exact string "1" checks the box; any other value unchecks it.
        if (select.get(position).equals("1")){
            cb.setChecked(true);
        }
        else{
            cb.setChecked(false);
        }

        return listitem;
    }
}
