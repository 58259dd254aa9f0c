/*
 * Lets the user define a timer for a remote unit and sends it as a text command over HTTP. The
 * unit id and field name come from the launching intent. The login preferences supply the user
 * state, the mobile number and the time display format. Tapping the duration opens a time picker
 * whose callback stores the hour and minute in fields. The add button then reads the six number
 * fields and those stored values, builds the command and asks for confirmation. Only after Yes is
 * the URL assembled and a background task started.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class add_timer extends AppCompatActivity {
    SharedPreferences login;
    String id_,field_name,timer_,time_hour,time_minute,timer_s;
    EditText edit_timer_number,edit_valve_1,edit_valve_2,edit_valve_3,edit_valve_4,edit_valve_5;
    String timer_number,valve_1,valve_2,valve_3,valve_4,valve_5,format,add_timer_url;
    int t_num=0,v1=0,v2=0,v3=0,v4=0,v5=0;
    Button btn_add_timer,btn_close_timer;
    TextView text_duration;
    DecimalFormat dcf;
    String TAG = "add_timer";
    Context context=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_timer);
        // Both extras are read straight from getExtras, which returns null when the intent carries
        // none. The ID is later used as a preference key prefix and as a URL parameter.
        id_ = getIntent().getExtras().getString("ID");
        field_name=getIntent().getExtras().getString("Field");
        login = getSharedPreferences("Login", Activity.MODE_PRIVATE);

        //Get view objects for valve and timer
        edit_timer_number=(EditText)findViewById(R.id.edit_timer_add);
        edit_valve_1=(EditText)findViewById(R.id.edit_valve_1);
        edit_valve_2=(EditText)findViewById(R.id.edit_valve_2);
        edit_valve_3=(EditText)findViewById(R.id.edit_valve_3);
        edit_valve_4=(EditText)findViewById(R.id.edit_valve_4);
        edit_valve_5=(EditText)findViewById(R.id.edit_valve_5);
        btn_add_timer=(Button)findViewById(R.id.btn_add_valve_add);
        btn_close_timer=(Button)findViewById(R.id.btn_cancel_valve_add);
        text_duration =(TextView)findViewById(R.id.text_duration_add);
        dcf = new DecimalFormat("00");

        text_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer_=time(text_duration);
            }
        });

        btn_add_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer_number=edit_timer_number.getText().toString();
                valve_1=edit_valve_1.getText().toString();
                valve_2=edit_valve_2.getText().toString();
                valve_3=edit_valve_3.getText().toString();
                valve_4=edit_valve_4.getText().toString();
                valve_5=edit_valve_5.getText().toString();
                timer_= text_duration.getText().toString();
                // Any blank field stops the flow with a toast. The duration counts as filled once
                // its text view holds any text.
                if(timer_number.equals("")||valve_1.equals("")||valve_2.equals("")||valve_3.equals("")||valve_4.equals("")||valve_5.equals("")||timer_.equals("")){
                    show_toast();
                }else{
                    try{
                        // If a field fails to parse, for example because it holds letters, the
                        // error is logged. That field and every later one keep their previous
                        // values, which start at zero, and the command is still built.
                        t_num=Integer.parseInt(timer_number.trim());
                        v1=Integer.parseInt(valve_1.trim());
                        v2=Integer.parseInt(valve_2.trim());
                        v3=Integer.parseInt(valve_3.trim());
                        v4=Integer.parseInt(valve_4.trim());
                        v5=Integer.parseInt(valve_5.trim());
                    }catch (Exception e){
                        Log.e(TAG,"int conversion error "+e.toString());
                    }
                    // Each number is padded to two digits, and the hour and minute come from the
                    // last picker choice in 24-hour form. For timer 3, valves 1,2,0,0,0 and a
                    // picked time of 18:05, the command is "VT03-01,02,00,00,00-18 05". Numbers
                    // with three or more digits are printed in full.
                    final String command="VT"+dcf.format(t_num)+"-"+dcf.format(v1)+","+dcf.format(v2)+","+dcf.format(v3)+","+dcf.format(v4)+","+dcf.format(v5)+"-"+time_hour+" "+time_minute;
                    alert("Add Timer "+t_num,command);
                }
            }
        });

        btn_close_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows a non-cancelable Yes/No confirmation titled with the timer number. The command is sent
     * only from the Yes handler, so No sends nothing.
     */
    private void alert(String title,final String message){
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage("Do you want to add the timer in the unit ?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The two branches differ only in the URL scheme: https from Lollipop on, plain
                // http below it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    try{
                        Random myRandom = new Random();
                        // nextInt(90000) gives 0 to 89999, so adding the offset yields a
                        // five-digit number from 10000 to 99999, sent with each request.
                        int randomNo = myRandom.nextInt(90000) + 10000;
                        // Every value is URL-encoded as UTF-8 so that spaces and commas in the
                        // command and date survive the query string. The user value is the stored
                        // state for this unit, upper-cased, with "a1" as the default. The mobile
                        // number defaults to empty.
                        add_timer_url = "https://vendor.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&date=" + URLEncoder.encode(time(), "UTF-8") + "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode(randomNo + "", "UTF-8");
                        // The request runs on the AsyncTask worker thread, because Android rejects
                        // network access on the main thread. The confirm dialog closes without
                        // waiting for it.
                        new GetContacts(add_timer_url).execute();
                    }catch (Exception e){
                        Log.e(TAG,"URL error "+e.toString());
                    }
                }else{
                    try{
                        Random myRandom = new Random();
                        int randomNo = myRandom.nextInt(90000) + 10000;
                        add_timer_url = "http://vendor.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&date=" + URLEncoder.encode(time(), "UTF-8") + "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode(randomNo + "", "UTF-8");
                        new GetContacts(add_timer_url).execute();
                    }catch (Exception e){
                        Log.e(TAG,"URL error "+e.toString());
                    }
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        dialog.show();
    }

    //To show a toast if any case fails
    private void show_toast(){
        Toast.makeText(this,"Please enter all the fields and try again",Toast.LENGTH_SHORT).show();
    }

    //To exit activity with transition
    private void dismiss(){
        // Reports a cancelled result to the caller before closing. From Lollipop on, finishing
        // lets any entry transition play in reverse.
        setResult(RESULT_CANCELED);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String time(){
        // Formats the current local time as year-month-day hours:minutes:seconds for the request's
        // date parameter.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    private String time(final TextView textView){
        // A stored time_format of 0 selects the 12-hour picker. Any other value, including the
        // default of 1 when nothing is stored, selects the 24-hour picker.
        if(login.getInt("time_format",1)==0){
            final TimePickerDialog TPD=new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // time_hour is saved in 24-hour form before the hour is changed for display,
                    // so the command always carries 24-hour time. Picking 13:30 stores "13" and
                    // "30" but shows "01:30 PM". Picking 0:15 shows "12:15 AM", and 12:00 shows
                    // "12:00 PM".
                    time_hour = dcf.format(hourOfDay);
                    if(hourOfDay==0){
                        hourOfDay+=12;
                        format="AM";
                    }else if(hourOfDay==12){
                        format="PM";
                    }else if(hourOfDay>12){
                        hourOfDay-=12;
                        format="PM";
                    }else{
                        format="AM";
                    }
                    time_minute = dcf.format(minute);
                    timer_s=dcf.format(hourOfDay)+":"+time_minute+" "+format;
                    textView.setText(timer_s);
                }
            },0,1, false);
            TPD.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TPD.dismiss();
                }
            });
            // The picker cannot be cancelled by tapping outside, so it closes only through its set
            // or CANCEL buttons. CANCEL leaves the stored hour, minute and text unchanged.
            TPD.setCancelable(false);
            TPD.show();
        }else {
            final TimePickerDialog TPD=new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    time_hour = dcf.format(hourOfDay);
                    time_minute = dcf.format(minute);
                    timer_s=time_hour+":"+time_minute;
                    textView.setText(timer_s);
                }
            },0,1, true);
            TPD.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TPD.dismiss();
                }
            });
            TPD.setCancelable(false);
            TPD.show();
        }
        return timer_s;
    }

    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void,Void,Void> {
        String url;

        public GetContacts(String url){
            this.url=url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handlers class instance
            HTTPHandler HTTP = new HTTPHandler(context);
            // A new handler is created for each request, with the activity as its context.
            HTTP.makeServiceCall(url, context);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
