/*
 * Shows each group entry, a comma-separated string, as a row of the group_item layout. The mode
 * field picks how column 2 is shown: run time for 1, run flow for 2, or on time with column 3 as
 * off time for 3. Column 5 is the name and column 1 a dash-separated valve list whose "0" entries
 * are skipped. Each row also writes a packed summary into text_group_data, which stays hidden.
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

class mode_list_adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> data_;
    int mode;

    mode_list_adapter(Activity activity, List<String> data_,int mode) {
        this.data_ = data_;
        this.mode=mode;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps both the list and the mode and redraws, so a mode change applies to every row.
     */
    void reFill(List<String> data_,int mode) {
        this.data_ = data_;
        this.mode=mode;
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
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StringBuilder builder = new StringBuilder();
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.group_item, null);

        TextView text_group_name = (TextView) view.findViewById(R.id.text_group_name);
        TextView text_group_run_time = (TextView) view.findViewById(R.id.text_group_run_time);
        ImageView img_group_valves = (ImageView) view.findViewById(R.id.img_group_valves);
        TextView text_group_data = (TextView) view.findViewById(R.id.text_group_data);
        TextView text_num_of_valves = (TextView) view.findViewById(R.id.text_group_num_valves);
        TextView text_group_off_time = (TextView) view.findViewById(R.id.text_group_off_time);

        String[] split = data_.get(position).split(",");
        text_group_data.setVisibility(View.GONE);
        text_group_off_time.setVisibility(View.GONE);

        //Set the data to the view here from array list

        String name = "";
        // Without a column 5, the row is labelled "Group" and the name "Timer" sends it down the
        // non-off path.
        try {
            text_group_name.setText(split[5].trim());
            name = split[5];
        } catch (Exception e) {
            text_group_name.setText("Group");
            name = "Timer";
        }

        // An off-timer row shows only column 2. For example, "G1,0,15,..,..,OFFTimer" stores
        // "-0,15-G1".
        if (name.contains("OFFTimer") || name.contains("FFTime")) {
            //Off Timer View Creation
            text_group_run_time.setText("OFF time - " + split[2].trim());
            img_group_valves.setImageResource(R.drawable.img_group_valve_off);
            text_group_data.setText("-0," + split[2].trim() + "-" + split[0]);
            text_num_of_valves.setVisibility(View.GONE);

        } else {
            //Other View Creation
            if (mode == 1) {
                text_group_run_time.setText("Run time - " + split[2].trim());
                text_group_off_time.setVisibility(View.GONE);
            } else if (mode == 2) {
                text_group_off_time.setVisibility(View.GONE);
                try {
                    text_group_run_time.setText("Run flow - " + Integer.parseInt(split[2].trim()));
                } catch (Exception e) {
                    text_group_run_time.setText("Run flow - " + split[2].trim());
                }
            } else if (mode == 3) {
                text_group_off_time.setVisibility(View.VISIBLE);
                text_group_run_time.setText("ON Time - " + split[2].trim());
                text_group_off_time.setText("OFF Time - " + split[3].trim());
            }
            img_group_valves.setImageResource(R.drawable.img_group_valves);
            //Get the valve number from the given string
            String[] valve = split[1].split("-");
            //Get the count of the valves
            int valve_count = 0;
            for (String aValve : valve) {
                if (!aValve.equals("0")) {
                    builder.append(aValve);
                    builder.append(",");
                    valve_count = valve_count + 1;
                }
            }
            if (mode == 1 || mode == 2) {
                // In modes 1 and 2, a group whose valves are all "0" is shown as an off entry,
                // with "0" in place of the valve list.
                if (builder.length() == 0) {
                    text_group_run_time.setText("OFF time - " + split[2].trim());
                    img_group_valves.setImageResource(R.drawable.img_group_valve_off);
                    text_num_of_valves.setVisibility(View.GONE);
                    text_group_data.setText("," + "0" + "-" + split[2].trim() + "-" + split[0]);
                } else {
                    text_group_data.setText("," + builder.substring(0, builder.length() - 1) + "-" + split[2].trim() + "-" + split[0]);
                    text_num_of_valves.setVisibility(View.VISIBLE);
                    text_num_of_valves.setText("Total Valves : " + valve_count);
                }
            } else if (mode == 3) {
                // For example, in mode 3, "G1,3-5,10,20,2,Name" stores ",3,5-10!20!2-G1". An
                // all-zero valve list is written as "0".
                text_group_data.setText("," + (builder.length() == 0 ? "0" : builder.substring(0, builder.length() - 1)) + "-" + split[2].trim() + "!" + split[3].trim() + "!" + split[4].trim() + "-" + split[0]);
                text_num_of_valves.setVisibility(View.VISIBLE);
                text_num_of_valves.setText("Total Valves : " + valve_count);
            }
            // A "Backwash" name overrides whichever icon was set earlier in this branch, including
            // the off icon.
            if(name.contains("Backwash")) {
                img_group_valves.setImageResource(R.drawable.img_group_valve_orange);
            }
        }
        return view;
    }
}
