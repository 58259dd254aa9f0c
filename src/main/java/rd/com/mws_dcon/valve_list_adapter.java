/*
 * Backs a ListView of valves, pairing each entry of data_ with the entry at the same position in
 * select. A data string has the form "<part>-<name>-<part>-<kind>@<flag>": the name becomes the
 * label, the kind picks the icon and the flag decides whether the checkbox shows. A "1" in select
 * checks the box. reFill replaces both lists in one call so they stay aligned.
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

import java.util.ArrayList;
import java.util.List;

class valve_list_adapter extends BaseAdapter {
    Context context;
    private List<String> data_;
    private LayoutInflater inflater;
    /**
     * It must have an entry for every position in data_, or getView throws on select.get.
     */
    private List<String>select;

    valve_list_adapter(Activity activity, List<String> data, ArrayList<String>select_){
        context=activity;
        data_=data;
        select=select_;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void reFill(List<String> data, ArrayList<String> select_){
        data_=data;
        select=select_;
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
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, so each getView sets all its state from scratch.
        view = inflater.inflate(R.layout.valve_item, null);
        TextView text_valve_name= view.findViewById(R.id.text_valve_name);

        CheckBox check_box= view.findViewById(R.id.check_valves);
        ImageView image_valve= view.findViewById(R.id.image_valve);

        String data=data_.get(position);
        Log.e("valve_list_adapter","data "+data);

        // Example: "1-V3-x-Irrigation@2" splits into "1-V3-x-Irrigation" and "2", and then into
        // "1", "V3", "x" and "Irrigation". The row gets the label V3, the "on" icon and a visible
        // checkbox.
        String[] data_split=data.split("@");
        String[] data_sp=data_split[0].split("-");

        // An entry with no second "-" field shows the label "V".
        try {
            text_valve_name.setText(data_sp[1]);
        }
        catch (Exception e) {
            text_valve_name.setText("V");
        }

        // "Master" selects the wait icon and "Backwash" the orange one. "Irrigation", any other
        // kind, or a missing fourth field all show the "on" icon.
        try {
            if (data_sp[3].contains("Irrigation")) {
                image_valve.setImageResource(R.drawable.img_valve_on);
            }
            else if (data_sp[3].contains("Master")) {
                image_valve.setImageResource(R.drawable.img_valve_wait);
            }
            else if (data_sp[3].contains("Backwash")) {
                image_valve.setImageResource(R.drawable.img_valve_orange);
            }
            else {
                image_valve.setImageResource(R.drawable.img_valve_on);
            }
        }
        catch (Exception e) {
            image_valve.setImageResource(R.drawable.img_valve_on);
        }

        // This split is not guarded, so an entry without "@" throws here. A flag containing "1"
        // hides the checkbox even if it also contains "2". A flag with neither digit leaves the
        // layout's own visibility.
        if (data_split[1].contains("1")) {
            check_box.setVisibility(View.GONE);
        }
        else if (data_split[1].contains("2")) {
            check_box.setVisibility(View.VISIBLE);
        }

        // Only the exact value "1" checks the box; every other value unchecks it.
        if (select.get(position).equals("1")) {
            check_box.setChecked(true);
        }
        else {
            check_box.setChecked(false);
        }

        return view;
    }
}
