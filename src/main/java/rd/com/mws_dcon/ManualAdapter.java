/*
 * Builds list rows that show a valve's name for each manual valve address, with the row's checkbox
 * hidden. reFill swaps in a new address list and drip id, then redraws. getView turns each item
 * into an address and looks up its name in the "<dripID>_all_valves" string in the Valve
 * preferences, which HTTPHandler fills from the server's all_valves reply.
 */
package rd.com.mws_dcon;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class ManualAdapter extends BaseAdapter {
    private List valveList;
    private String dripID;
    private Context ctx;
    LayoutInflater inflater;
    SharedPreferences valve_s;


    ManualAdapter(Context ctx, List valveList, String dripID) {
        this.valveList = valveList;
        this.dripID = dripID;
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void reFill(List<String> valveList, String dripID) {
        this.valveList = valveList;
        this.dripID = dripID;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return valveList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        // A fresh row is inflated on every call; convertview is not reused.
        View view = inflater.inflate(R.layout.valve_item, null);
        TextView ValveNameView = view.findViewById(R.id.text_valve_name);
        CheckBox ValveImageView = view.findViewById(R.id.check_valves);
        // The preferences are read for each row, so names follow the latest stored valve list
        // whenever the list redraws.
        valve_s = ctx.getSharedPreferences("Valve", Context.MODE_PRIVATE);

        ValveImageView.setVisibility(View.GONE);

        String manual_valve_list = valveList.get(position).toString();
        //replacing all unwanted sign in string
        manual_valve_list = manual_valve_list.replaceAll("\\[|\\]|,", "").trim();


        String valve_address, valve_name_full;
        // Example: item "[4]" becomes "4", and with a stored list "4-Front,5-Back" the row shows
        // "Front". With no matching entry, or an entry with nothing after the dash, the text keeps
        // the layout default. If several entries match, the last one wins.
        valve_address = manual_valve_list;
        valve_name_full = valve_s.getString(dripID + "_all_valves", "");
        String[] strvalve_name_list = valve_name_full.split(",");
        for (String aStrvalve_name_list : strvalve_name_list) {
            if (valve_address.equals(aStrvalve_name_list.split("-")[0].trim())) {
                try {
                    ValveNameView.setText(aStrvalve_name_list.split("-")[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return view;
    }
}
