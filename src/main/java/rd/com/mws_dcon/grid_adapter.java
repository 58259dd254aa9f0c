/*
 * Draws a grid of field-unit tiles from comma-separated status records and lets the grid be
 * narrowed by a name search. getView inflates a fresh cell for each position. create_view splits
 * that position's record, fills the name, three status lines and two icons, then puts the unit id
 * and hours of silence into a hidden text view and writes a per-unit "_send" flag to the "Login"
 * preferences. data_ and listFiltered start as the same list, and the filter swaps listFiltered
 * for the matching records. getCount, getItem and create_view all read listFiltered, so the grid
 * shows only matches until an empty query restores data_.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class grid_adapter extends BaseAdapter implements Filterable{
    private LayoutInflater inflater;
    Context context;
    /**
     * Full record list that the filter searches; listFiltered is what the grid shows and is the
     * same object as data_ until a non-empty query runs.
     */
    private List<String> data_;
    private List<String> listFiltered;
    SharedPreferences login;

    grid_adapter(dashboard context, List<String> data_) {
        this.data_ = data_;
        // Both names point to one list, so an unfiltered grid shows every record in the caller's
        // order.
        this.listFiltered = data_;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list the filter searches and the one the cells are drawn from.
     */
    void reFill(List<String> data_) {
        this.data_ = data_;
        this.listFiltered = data_;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public Object getItem(int pos) {
        // Positions index listFiltered, so after a search they follow the visible matches rather
        // than the full list.
        return listFiltered.get(pos);
    }

    @Override
    public int getCount() {
        return listFiltered.size();
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call rebuilds the cell entirely from its record
        // and no text or icon carries over from a recycled view.
        View grid = inflater.inflate(R.layout.grid_layout, null);
        create_view(grid, position);
        return grid;
    }

    private void create_view(View convertView, int position) {
        String mode_ = "";
        // Read per cell because the end of this method writes each unit's "_send" flag into this
        // store.
        login = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        TextView text;
        TextView text_id;
        ImageView img;
        ImageView img1;
        TextView status;
        TextView time_on,time;
        text = (TextView) convertView.findViewById(R.id.text_field);
        text_id = (TextView) convertView.findViewById(R.id.text_id_number);
        img = (ImageView) convertView.findViewById(R.id.img);
        img1 = (ImageView) convertView.findViewById(R.id.img1);
        status = (TextView) convertView.findViewById(R.id.text_timer);
        time_on = (TextView) convertView.findViewById(R.id.text_valves);
        time = (TextView) convertView.findViewById(R.id.text_time_info);
        text.setSelected(true);
        text_id.setVisibility(View.INVISIBLE);
        // Any exception in the parsing below is caught at the end and only logged; a record with
        // fewer than 21 fields fails at fields[20] before any text is set, so that cell keeps its
        // layout defaults.
        try {
            // Each entry is a comma separated status record of one field unit
            String[] fields = listFiltered.get(position).split(",");
            String CLIENT = fields[0];
            // client_parts[1] becomes the unit id at the end, so field 0 needs at least one "-".
            String[] client_parts = CLIENT.split("-");
            String last_update = fields[1];
            String field_name = fields[2];
            String power = fields[3];
            String pow_ON_OFF = fields[4];
            String status_ = fields[5];
            String mode_des_mode = fields[6];
            // Field 7 has the form "mode-submode": element 0 chooses the branch below, and element
            // 1 chooses the run-value label inside the timer branch.
            String[] mode_des_mode_1 = fields[7].split("-");

            String[] type_ = new String[0];
            try {
                type_ = fields[8].split("-");
            } catch (Exception ex) {
                mode_ = fields[8];
            }
            String flow = fields[9];
            String[] group = fields[10].split("-");
            String[] valves = fields[11].split("-");
            String d_r_or = fields[12];
            String d_r_yr = fields[13];
            String d_r_br = fields[14];
            String amps = fields[15];
            String d_r_yr_main = fields[20];

            String role = fields[18];

            text.setText(field_name);
            // contains() is used, so the first matching digit wins in the order 3 (manual), 4
            // (backwash), 0 (timer disabled), else timer mode; for example "3-1" takes the manual
            // branch.
            if (mode_des_mode_1[0].contains("3")) {
                if (status_.contains("1")) {
                    status.setText("Manual Mode");
                    try {
                        time.setText("Run Time : " + type_[0]);
                    } catch (Exception ex) {
                        time.setText("Run Time : " + mode_);
                    }
                    // parseInt drops leading zeros, so valves "02-00" shows "Valve - 2 ON"; a
                    // non-numeric first entry throws and the outer catch ends the cell here.
                    time_on.setText("Valve - " + Integer.parseInt(valves[0]) + " ON");
                } else if (status_.contains("0")) {
                    status.setText("Motor OFF");
                    time_on.setText("Manual Mode");
                    time.setText(" ");
                }
            } else if (mode_des_mode_1[0].contains("4")) {
                if (status_.contains("1")) {
                    status.setText("Backwash Mode");
                    try {
                        time.setText("Run Time : " + type_[0]);
                    } catch (Exception ex) {
                        time.setText("Run Time : " + mode_);
                    }
                    // Count the valves that are currently open
                    int valve = 0;
                    // Every entry not exactly "0" counts as open; for example "1-0-3" gives 2.
                    for (int value = 0; value < valves.length; value++){
                        if (!valves[value].equals("0")){
                            valve+=1;
                        }
                    }
                    time_on.setText("Valve - " + valve + " ON");
                } else if (status_.contains("0")) {
                    status.setText("Motor OFF");
                    time_on.setText("Backwash Mode");
                    time.setText(" ");
                }
            } else if (mode_des_mode_1[0].contains("0")) {
                status.setText("Motor OFF");
                time_on.setText("Timer Mode");
                time.setText("Disabled");
            } else {
                status.setText("Timer Mode");
                try {
                    // A group field such as "G-2" shows "2"; with no "-" the index 1 read throws
                    // and the whole field is shown instead.
                    time_on.setText("Group : " + group[1]);
                } catch (Exception ex) {
                    time_on.setText("Group : " + group[0]);
                }
                if (status_.contains("1")) {
                    // If field 7 has no "-", reading element 1 throws, and the outer catch stops
                    // filling the cell at this point.
                    if (mode_des_mode_1[1].contains("1")) {
                        try {
                            time.setText("Run Time : " + type_[0]);
                        } catch (Exception ex) {
                            time.setText("Run Time : " + mode_);
                        }
                    } else if (mode_des_mode_1[1].contains("2")) {
                        try {
                            time.setText("Run Flow : " + type_[0]);
                        } catch (Exception ex) {
                            time.setText("Run Flow : " + mode_);
                        }
                    } else if (mode_des_mode_1[1].contains("3")) {
                        try {
                            time.setText("ON Time : " + type_[0]);
                        } catch (Exception ex) {
                            time.setText("ON Time : " + mode_);
                        }
                    }
                } else if (status_.contains("0")) {
                    if (mode_des_mode_1[1].contains("3")) {
                        // In sub-mode 3 the OFF time is taken from field 9 rather than field 8.
                        time.setText("OFF Time : " + flow);
                    }else {
                        try {
                            time.setText("OFF Time : " + type_[0]);
                        } catch (Exception ex) {
                            time.setText("OFF Time : " + mode_);
                        }
                    }
                }
            }
            // If the timestamps cannot be compared, diff stays 0 and the unit is drawn as
            // communicating.
            long diff = 0;
            try {
                // printDifference truncates to whole hours, so diff > 1 needs at least two full
                // hours; for example 1 h 59 min gives 1 and keeps the normal icons.
                diff = Long.parseLong(printDifference(sdf(last_update), sdf(time())));
            } catch (Exception e) {
                Log.e("grid_adapter", "Time Error " + e.toString());
            }
            int no_commu = 0;

            // No update for more than an hour means the unit is not communicating
            if (diff > 1) {
                no_commu = (int) diff;
                img.setImageResource(R.drawable.img_no_communication);
                img1.setImageResource(R.drawable.img_valve_no_commu);
            }
            else {
                // With recent communication, a power field containing "0" shows power-off icons
                // and skips the motor-state and fault checks below.
                if (power.contains("0")){
                    img.setImageResource(R.drawable.img_power_off);
                    img1.setImageResource(R.drawable.img_valve_power_off);
                }
                else {
                    // A phase string such as "1-R" selects this branch, where status 2 or 3 also
                    // overwrites the three text lines with a connection warning.
                    if (pow_ON_OFF.contains("1--") || pow_ON_OFF.contains("1-R") || pow_ON_OFF.contains("1-Y") || pow_ON_OFF.contains("1-B")){
                        if (status_.contains("1")){
                            img.setImageResource(R.drawable.img_motor_on);
                            img1.setImageResource(R.drawable.img_valve_on);
                        }
                        else if (status_.contains("2")){
                            status.setText("Motor Not ON");
                            time_on.setText("Check the");
                            time.setText("Connection");
                            img.setImageResource(R.drawable.img_phase_fail);
                            img1.setImageResource(R.drawable.img_valve_off);
                        }
                        else if (status_.contains("3")){
                            status.setText("Motor Not OFF");
                            status.setText("Motor Not OFF");
                            time_on.setText("Check the");
                            time.setText("Connection");
                            img.setImageResource(R.drawable.img_motor_on);
                            img1.setImageResource(R.drawable.img_valve_on);
                        }
                        else {
                            img.setImageResource(R.drawable.img_phase_fail);
                            img1.setImageResource(R.drawable.img_valve_off);
                        }
                    }
                    else {
                        if (status_.contains("0")) {
                            img.setImageResource(R.drawable.img_motor_off);
                            img1.setImageResource(R.drawable.img_valve_off);
                        } else if (status_.contains("1")) {
                            img.setImageResource(R.drawable.img_motor_on);
                            img1.setImageResource(R.drawable.img_valve_on);
                        } else if (status_.contains("2")){
                            img.setImageResource(R.drawable.img_motor_off);
                            img1.setImageResource(R.drawable.img_valve_off);
                        }
                        else if (status_.contains("3")){
                            img.setImageResource(R.drawable.img_motor_on);
                            img1.setImageResource(R.drawable.img_valve_on);
                        }
                    }
                    // Any raised fault flag marks the valve with a warning icon
                    if (!d_r_or.equals("0-0-0-0-0-0-0-0-0-0")) {
                        if (status_.contains("1"))
                            img1.setImageResource(R.drawable.img_valve_on_warn);
                        else if (status_.contains("0")) {
                            img1.setImageResource(R.drawable.img_valve_off_warn);
                        }
                    } else if (!d_r_yr.equals("0-0-0-0-0-0-0-0-0-0")) {
                        if (status_.contains("1"))
                            img1.setImageResource(R.drawable.img_valve_on_warn);
                        else if (status_.contains("0")) {
                            img1.setImageResource(R.drawable.img_valve_off_warn);
                        }
                    } else if (!(d_r_br.equals("0-0-0-0-0-0-0-0-0-0"))){
                        if (status_.contains("1"))
                            img1.setImageResource(R.drawable.img_valve_on_warn);
                        else if (status_.contains("0")) {
                            img1.setImageResource(R.drawable.img_valve_off_warn);
                        }
                    } else if (!(d_r_yr_main.equals("0-0"))){
                        if (status_.contains("1"))
                            img1.setImageResource(R.drawable.img_valve_on_warn);
                        else if (status_.contains("0")) {
                            img1.setImageResource(R.drawable.img_valve_off_warn);
                        }
                    }
                }
            }

            // These field-6 labels run after the mode branch and overwrite its text; DRY and OVR
            // show the current from field 15 whatever the status.
            if (mode_des_mode.contains("MAN")) {
                if (status_.contains("1")) {
                    status.setText("Motor ON ");
                    time_on.setText("Manually");
                    time.setText("");
                } else if (status_.contains("0")) {
                    status.setText("Motor OFF");
                    time_on.setText("Manually");
                    time.setText(" ");
                }
            } else if (mode_des_mode.contains("DRY"))
            {
                status.setText("Motor OFF");
                time_on.setText("Dry Run" + "(" + amps + "A)");
                time.setText("Timer Disabled");
            } else if (mode_des_mode.contains("OVR"))
            {
                status.setText("Motor OFF");
                time_on.setText("Over Load" + "(" + amps + "A)");
                time.setText("Timer Disabled");
            }
            else if (mode_des_mode.contains("MM")) {
                if (status_.contains("0")) {
                    status.setText("Motor OFF");
                    time_on.setText("Manual Mode");
                    time.setText(" ");
                }
            }
            // Stores "id!hours"; for example client "X-42" with diff 3 gives "42!3", and hours is
            // written as 0 whenever diff is 1 or less.
            text_id.setText(client_parts[1] + "!" + no_commu);
            // Only a role containing "s" together with field 19 containing "1" stores "1" under
            // "<id>_send"; every other case stores "0", so the key is rewritten each time the cell
            // is drawn.
            if (role.contains("s")) {
                if (fields[19].contains("1")) {
                    SharedPreferences.Editor editor = login.edit();
                    editor.putString(client_parts[1] + "_send", "1");
                    editor.apply();
                    editor.clear();
                } else {
                    SharedPreferences.Editor editor = login.edit();
                    editor.putString(client_parts[1] + "_send", "0");
                    editor.apply();
                    editor.clear();
                }
            } else {
                SharedPreferences.Editor editor = login.edit();
                editor.putString(client_parts[1] + "_send", "0");
                editor.apply();
                editor.clear();
            }
        } catch (Exception ex_1) {
            Log.e("grid_adapter", "error on spliting " + ex_1.toString());
        }
    }

    // Whole hours elapsed between the two dates
    private String printDifference(Date startDate, Date endDate) {
        // Integer division truncates toward zero; for example 3 h 10 min gives "3", and a start
        // time in the future gives a negative or zero value.
        long diff = endDate.getTime() - startDate.getTime();
        return diff / (60 * 60 * 1000) + "";
    }

    private Date sdf(String data) throws ParseException {
        // Parsed in the device's default time zone, the same zone time() formats in, so both dates
        // are compared on one clock.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date;
        try {
             date = myFormat.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
            // SimpleDateFormat is lenient by default, so this fallback rolls to a date far in the
            // past and the hour gap becomes large; if even this parse fails, the ParseException
            // reaches the caller's catch.
            date = myFormat.parse("0000-00-00 00:00:00");
        }
        return date;
    }

    private String time() {
        // Uses the same pattern as sdf so the current time round-trips through it, at one-second
        // precision.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    private void show_toast(String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full list instead of matching every record through
                // the loop.
                if (charString.isEmpty()){
                    listFiltered = data_;
                }
                else {
                    List<String> filteredList = new ArrayList<>();
                    try {
                        for (int j = 0; j < data_.size(); j++) {
                            String data = data_.get(j);
                            String[] fields = data.split(",");
                            // Matches a case-insensitive substring of field 2, the name shown on
                            // the cell; for example "nor" matches "North Farm".
                            String field = fields[2];
                            if (field.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(data_.get(j));
                                Log.d("test", data_.get(j));
                            } else
                                Log.d("check", "not contains");
                        }
                        listFiltered = filteredList;
                    } catch (IndexOutOfBoundsException ex_out) {
                        ex_out.printStackTrace();
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = listFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering, so reassigning and notifying here
                // redraws the grid with the new subset.
                listFiltered = (List<String>) filterResults.values;

                notifyDataSetChanged();
            }
        };
    }
}
