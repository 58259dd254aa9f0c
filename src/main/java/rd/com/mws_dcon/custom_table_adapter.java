/*
 * Backs a list of sharing records, each a comma-separated string, drawing one row per entry with a
 * Cancel button. Pressing Cancel opens a confirmation dialog. On Yes, the row builds a deletion
 * request URL from two of its fields, sends it through a background task, and at once removes the
 * entry from the shared list and refreshes the view.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.List;

class custom_table_adapter extends BaseAdapter {

    Context context;
    SharedPreferences login;
    /**
     * Each entry must split into at least eight fields, since getView reads indexes 1 to 5 and 7;
     * fewer fields throw ArrayIndexOutOfBoundsException.
     */
    private List<String> data_;
    private LayoutInflater inflater;
    /**
     * Holds the most recently built deletion URL and is overwritten on each confirmed cancel.
     */
    private String sharing_url;

    custom_table_adapter(Activity activity, List<String> content_data) {
        context = activity;
        // The list is kept by reference, so removals made here also change the caller's list.
        data_ = content_data;
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View childView, ViewGroup parent) {
        // A fresh row is inflated on every call and the passed-in childView is ignored, so views
        // are never recycled.
        childView = inflater.inflate(R.layout.list_table_content, null);
        login = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        TextView slno = childView.findViewById(R.id.text_s_no);
        TextView location = childView.findViewById(R.id.text_location);
        TextView mobile = childView.findViewById(R.id.text_share_number);
        TextView ild = childView.findViewById(R.id.text_initial_date);
        TextView ed = childView.findViewById(R.id.text_end_date);
        TextView ed_ = childView.findViewById(R.id.text_expiry_date);
        Button del = childView.findViewById(R.id.text_action);
        // For "a,b,c,d,e,f,g,h" the row shows c, d, e, f and h, field g is skipped, and b and d go
        // into the request.
        final String[] data = data_.get(position).split(",");

        // The serial number is one-based, so position 0 shows "1".
        slno.setText(""+(position + 1));
        location.setText(data[2]);
        mobile.setText(data[3]);
        ild.setText(data[4]);
        ed.setText(data[5]);
        ed_.setText(data[7]);
        del.setText("Cancel");
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog;
                // Lollipop and later get the Material light alert theme, while older versions use
                // the default dialog theme.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                }
                else {
                    alertDialog = new AlertDialog.Builder(context);
                }

                alertDialog.setTitle("Sharing Device");
                // The dialog can't be cancelled by back or outside taps, so only Yes or No closes
                // it.
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Are you sure do you want to delete this sharing?");
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ask the server to delete this sharing, then drop it from the list
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                // Fields 1 and 3 are URL-encoded as the srno and phno values. If
                                // encoding throws, the error is logged, no request is sent, and
                                // the row is still removed below.
                                sharing_url = "https://sharing-service.example/share_num.php?action=del_sh&srno=" + URLEncoder.encode(data[1], "UTF-8") + "&phno=" + URLEncoder.encode(data[3], "UTF-8") + "&dmod=DCON";
                                new GetContacts(sharing_url).execute();
                            } catch (Exception e) {
                                Log.e("table_adapter", "URL error " + e.toString());
                            }
                        }
                        else {
                            try {
                                // Below Lollipop the same request is built with an http scheme
                                // instead of https.
                                sharing_url = "http://sharing-service.example/share_num.php?action=del_sh&srno=" + URLEncoder.encode(data[1], "UTF-8") + "&phno=" + URLEncoder.encode(data[3], "UTF-8") + "&dmod=DCON";
                                new GetContacts(sharing_url).execute();
                            } catch (Exception e) {
                                Log.e("table_adapter", "URL error " + e.toString());
                            }
                        }
                        // The row is removed without waiting for the server's reply, using the
                        // position captured when this row view was built.
                        data_.remove(position);
                        notifyDataSetChanged();
                    }
                });
                final AlertDialog Confirm = alertDialog.create();
                // Sets the window animation from the app style before the dialog is shown.
                Confirm.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim; //style id
                Confirm.show();
            }
        });
        return childView;
    }

    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url;
        public GetContacts(String url){
            this.url = url;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPHandler sh = new HTTPHandler(context);
            // The request uses the adapter's context, which is the Activity passed to the
            // constructor.
            sh.makeServiceCall(url, context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
