/*
 * Shows a list of device names with checkboxes, where a parallel list of flags sets each checkbox:
 * "1" means checked and anything else means unchecked. reFill replaces both lists together and
 * then redraws the list.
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
import android.widget.TextView;

import java.util.List;

class custom_list_adapter extends BaseAdapter {
    Context context;
    /**
     * select is read at the same index as data_, so it must be at least as long as data_.
     */
    private List<String> data_,select;
    private LayoutInflater inflater = null;

    custom_list_adapter(Activity context, List<String> data,List<String> select) {
        this.context = context;
        data_=data;
        this.select=select;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    void reFill(List<String> data,List<String> select){
        data_=data;
        this.select=select;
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
    public View getView(int i, View view, final ViewGroup viewGroup) {
        // A fresh row is inflated each time. Checkbox taps are not written back to select, so a
        // redraw shows the stored flags again.
        View row=inflater.inflate(R.layout.dialog_list_tv_content,null);
        TextView text_device_name=(TextView) row.findViewById(R.id.text_device_name);
        CheckBox check_device=(CheckBox) row.findViewById(R.id.check_device);
        String data=data_.get(i);
        Log.e("custom_list_adapter","data "+data);
        text_device_name.setText(data);
        if(select.get(i).equals("1")){
            check_device.setChecked(true);
        }else{
            check_device.setChecked(false);
        }
        return row;
    }
}
