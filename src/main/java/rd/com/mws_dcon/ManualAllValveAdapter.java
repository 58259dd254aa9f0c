/*
 * Builds one row per valve entry of the form "<number>-<name>", showing the name and an always-on
 * valve image. The row's checkbox is ticked when the number is in the check list. reFill replaces
 * only the check list and redraws, so the entries stay as given at construction.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ManualAllValveAdapter extends BaseAdapter {
    private List<String> data;
    private List<Integer> check_array;
    private LayoutInflater inflater;

    ManualAllValveAdapter(Context ctx, List<String> data, List<Integer> check_array) {
        this.data = data;
        this.check_array = check_array;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void reFill(List<Integer> check_array) {
        this.check_array = check_array;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        View view = inflater.inflate(R.layout.valve_item, null);
        TextView ValveNameView = view.findViewById(R.id.text_valve_name);
        CheckBox ValveCheckBox = view.findViewById(R.id.check_valves);

        ImageView ValveImageView = view.findViewById(R.id.image_valve);

        // Example: "7-Inlet" shows "Inlet" and is checked when check_array holds 7; an entry with
        // no dash shows "V".
        String valve_data[] = data.get(position).split("-");
        try {
            ValveNameView.setText(valve_data[1]);
        } catch (Exception e) {
            ValveNameView.setText("V");
        }

        ValveImageView.setImageResource(R.drawable.img_valve_on);

        // parseInt is outside the try, so an entry whose first part is not a whole number throws
        // out of getView.
        if (check_array.contains(Integer.parseInt(valve_data[0]))) {
            ValveCheckBox.setChecked(true);
        } else {
            ValveCheckBox.setChecked(false);
        }
        return view;
    }
}
