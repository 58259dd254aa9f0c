/*
 * Builds one list row per entry of data_old, where each entry is a comma-separated record whose
 * fields give the group name (5), valve list (1), times (2, 3, 4), an id (0) and a value compared
 * against data_ (7). The row background shows the highlight color when field 7 of data_old differs
 * from field 7 of data_ at the same position, or when that comparison throws. The mode chooses how
 * field 2 is labelled and how a hidden text view packs the fields into one string. reFill swaps
 * both lists, the id and the mode, then asks the list to redraw.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class cyclic_mode_list_adapter extends BaseAdapter {
    private List<String> data_;
    private List<String> data_old;
    private int mode;
    private LayoutInflater inflater;
    String id_;
    SharedPreferences mode_s;

    cyclic_mode_list_adapter(Activity context, List<String> data_, List<String> data_old, int mode, String id_) {
        this.data_ = data_;
        this.data_old = data_old;
        this.mode = mode;
        this.id_ = id_;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mode_s = context.getSharedPreferences("Mode", Activity.MODE_PRIVATE);
    }

    void reFill(List<String> data_, List<String> data_old, int mode, String id_) {
        this.id_ = id_;
        this.data_ = data_;
        this.data_old = data_old;
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from data_old alone, so data_ may be shorter; rows past its end fail the
        // comparison in getView and are highlighted.
        return data_old.size();
    }

    @Override
    public Object getItem(int position) {
        return data_old.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StringBuilder group_select = new StringBuilder();
        // A fresh row is inflated on every call; convertView is not reused, so each row starts
        // from the layout's defaults.
        View view = inflater.inflate(R.layout.group_item, null);
        TextView grp_name = (TextView) view.findViewById(R.id.text_group_name);
        TextView grp_time = view.findViewById(R.id.text_group_run_time);
        ImageView valve_img = (ImageView) view.findViewById(R.id.img_group_valves);
        TextView grp_data = (TextView) view.findViewById(R.id.text_group_data);
        TextView num_ = (TextView) view.findViewById(R.id.text_group_num_valves);
        TextView off_time = (TextView)view.findViewById(R.id.text_group_off_time);
        LinearLayout lin = view.findViewById(R.id.lin_data);

        String[] old_data = data_old.get(position).split(",");
        // Only field 7 is compared, after trimming; for example " 5" and "5" count as equal and
        // give the plain background.
        try {
            String[] new_data = this.data_.get(position).split(",");
            Log.e("cyclic_mode_adapter", "old_data " + old_data[7]);
            Log.e("cyclic_mode_adapter", "new_data " + new_data[7]);
            if (!(old_data[7].trim()).equals(new_data[7].trim()))
                lin.setBackgroundColor(Color.parseColor("#FFE48C8C"));
            else
                lin.setBackgroundColor(Color.parseColor("#00000000"));
        } catch (Exception e) {
            // Any exception lands here, such as data_ being shorter than data_old or a record with
            // fewer than eight fields, and the row is marked as changed.
            Log.e("cyclic_mode_adapter", "error " + e.toString());
            lin.setBackgroundColor(Color.parseColor("#FFE48C8C"));
        }
        grp_data.setVisibility(View.GONE);
        off_time.setVisibility(View.GONE);
        // "Timer" is the fallback id: when field 5 is missing, the name shows "Group" and the row
        // takes the non-OFF branch.
        String grp_id = "Timer";
        try {
            grp_name.setText(old_data[5].trim());
            grp_id = old_data[5];
        } catch (Exception e) {
            grp_name.setText("Group");
        }
        // OFF rows are found by substring, so any name containing "FFTime" (for example
        // "OFFTimer2") matches, whatever the mode.
        if (grp_id.contains("OFFTimer") || grp_id.contains(("FFTime"))) {
            grp_time.setText("OFF time - "+old_data[2].trim());
            valve_img.setImageResource(R.drawable.img_group_valve_off);
            // OFF rows pack as "-0," + time + "-" + id; with field 2 " 30" and field 0 "4" this
            // gives "-0,30-4".
            grp_data.setText("-0," + old_data[2].trim() + "-" + old_data[0]);
            num_.setVisibility(View.GONE);
        } else {
             // Modes other than 1, 2 and 3 leave the time text as the layout sets it, but still
             // count valves below.
             if (mode == 1) {
                 grp_time.setText("Run time - "+old_data[2].trim());
                 off_time.setVisibility(View.GONE);
             }
             else if (mode == 2) {
                 off_time.setVisibility(View.GONE);
                 try {
                     // Parsing drops leading zeros, so "007" shows as 7; text that is not an
                     // integer is shown as it is.
                     grp_time.setText("Run flow - "+Integer.parseInt(old_data[2].trim()));
                 } catch (Exception e) {
                     grp_time.setText("Run flow - "+old_data[2].trim());
                 }
             }
             else if (mode == 3) {
                 off_time.setVisibility(View.VISIBLE);
                 grp_time.setText("ON Time - "+old_data[2].trim());
                 off_time.setText("OFF Time - "+old_data[3].trim());
             }
            valve_img.setImageResource(R.drawable.img_group_valves);
            // Field 1 holds dash-separated valve numbers, and "0" entries are skipped; "3-0-5"
            // gives group_select "3,5," and num_valve 2.
            String[] s1 = old_data[1].split("-");
            int num_valve = 0;
            for (String s : s1) {
                if (!s.equals("0")) {
                    group_select.append(s);
                    group_select.append(",");
                    num_valve = num_valve + 1;
                }
            }
            if (mode == 1 || mode == 2) {
                // In modes 1 and 2 a group with no nonzero valves is drawn as an OFF row,
                // replacing the run label set above.
                if (group_select.length() == 0) {
                    grp_time.setText("OFF time - "+old_data[2].trim());
                    valve_img.setImageResource(R.drawable.img_group_valve_off);
                    num_.setVisibility(View.GONE);
                    grp_data.setText(",0-" + old_data[2].trim() + "-" + old_data[0]);
                } else {
                    // The substring drops the trailing comma: valves "3,5,", time "30" and id "4"
                    // give ",3,5-30-4".
                    grp_data.setText("," + group_select.substring(0, group_select.length() - 1) + "-" + old_data[2].trim() + "-" + old_data[0]);
                    num_.setVisibility(View.VISIBLE);
                    num_.setText("Total Valves : " + num_valve);
                }
            }
            else if (mode == 3) {
                // Mode 3 joins fields 2, 3 and 4 with "!", giving for example ",3,5-30!10!2-4"; an
                // empty valve list becomes "0", and the row keeps the valve image rather than
                // switching to OFF.
                grp_data.setText("," + (group_select.length() == 0 ? "0" : group_select.substring(0, group_select.length() - 1)) + "-" + old_data[2].trim() + "!" +old_data[3].trim() + "!" + old_data[4].trim() + "-" + old_data[0]);
                num_.setVisibility(View.VISIBLE);
                num_.setText("Total Valves : " + num_valve);
            }

            // This check runs last, so a "Backwash" name overrides whichever valve image was
            // chosen above.
            if (grp_id.contains("Backwash"))
                valve_img.setImageResource(R.drawable.img_group_valve_orange);
        }

        return view;
    }

}
