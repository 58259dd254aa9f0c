/*
 * Adapts the comma rows built by valve_address.list_valve_address to a ListView. Each row shows
 * node number, type, serial, start valve and end valve, in that order, from the list_address
 * layout. reFill swaps in a new list and notifies the view, and getView inflates a fresh row on
 * each call without reusing the old view.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class valve_address_list_adapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    private List<String> data_;

    valve_address_list_adapter(Activity activity, List<String> data){
        context=activity;
        data_=data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void reFill(List<String> data){
        // Keeps the caller's list object itself, so later changes to that list show after the next
        // notify.
        data_=data;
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
        // Every item reports id 0, so the ListView cannot tell rows apart by id.
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        view = inflater.inflate(R.layout.list_address, null);

        TextView node_no= view.findViewById(R.id.text_node_no);
        TextView type= view.findViewById(R.id.text_add_node_type);
        TextView sNo= view.findViewById(R.id.text_add_serial_number);
        TextView st_val= view.findViewById(R.id.text_add_start_valve);
        TextView en_val= view.findViewById(R.id.text_add_end_valve);


        // Each entry must split into at least five fields; a shorter one throws
        // ArrayIndexOutOfBoundsException while drawing.
        String[] data=data_.get(position).split(",");

        node_no.setText(data[0]);
        type.setText(data[1]);
        sNo.setText(data[2]);
        st_val.setText(data[3]);
        en_val.setText(data[4]);

        return view;
    }
}
