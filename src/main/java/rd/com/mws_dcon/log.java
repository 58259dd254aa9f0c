/*
 * Shows a menu of log categories for one device (flow, motor, node, valve and timer) and opens the
 * matching log screen when one is tapped. Each tap first sends the matching report request through
 * GetContacts and then starts the screen at once, without waiting for the request. onResume sends
 * all five requests again, the first one immediately and the rest staggered, and hides the flow
 * entry when the stored settings for this device mark no flow meter. The activity depends on the
 * Field and ID extras from its intent, and date() supplies the date ranges for the requests.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class log extends AppCompatActivity {

 /**
  * Preferences file "data", read in onResume for the comma-separated settings string stored under
  * the key id_ + "_dvn".
  */
 SharedPreferences data;
 TextView text_flow, text_motor, text_valve, text_node,text_timer;
 /**
  * log_url is one shared field: each click handler and each delayed runnable writes the URL into
  * it and then passes that value to a new GetContacts, which keeps its own copy.
  */
 String field_name, flow_meter, log_url, id_;
 View view_flow;
 String TAG = "log";

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_log);
  // ID is the unit identifier sent in every request, as unit_id or as serial_no. It is passed on,
  // together with Field, to each log screen.
  field_name = getIntent().getExtras().getString("Field");
  id_ = getIntent().getExtras().getString("ID");
  data = getSharedPreferences("data", Context.MODE_PRIVATE);
  // The field name, in upper case, becomes the activity title.
  setTitle(field_name.toUpperCase());
  text_flow = (TextView) findViewById(R.id.text_flow_log);
  text_valve = (TextView) findViewById(R.id.text_valve_log);
  text_motor = (TextView) findViewById(R.id.text_motor_log);
  text_node = (TextView) findViewById(R.id.text_node_log);
  // Divider shown with the flow entry. onResume hides both together when no flow meter is fitted.
  view_flow = (View) findViewById(R.id.view3);
  text_timer = (TextView) findViewById(R.id.text_timer_log);
  // The flow log covers the last seven days, from date(7) to date(0). The request is started
  // before the new activity opens, and the activity opens even if building the URL threw.
  text_flow.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {

    try {
     // On Lollipop (API 21) and later the request uses HTTPS, and on older versions plain HTTP.
     // This same split repeats in the handlers and runnables below.
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      log_url = "https://telemetry.example/http.php?action=dcon_flow_log&unit_id=" +
              URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON&from=" + URLEncoder.encode(date(7), "UTF-8")
              + "&to=" + URLEncoder.encode(date(0), "UTF-8");
      new GetContacts(log_url).execute();
     } else {
      log_url = "http://telemetry.example/http.php?action=dcon_flow_log&unit_id=" +
              URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON&from=" + URLEncoder.encode(date(7), "UTF-8") +
              "&to=" + URLEncoder.encode(date(0), "UTF-8");
      new GetContacts(log_url).execute();
     }
    } catch (Exception e) {
     Log.e(TAG, "URL error " + e.toString());
    }

    Intent intent = new Intent(log.this, flow_log.class);
    intent.putExtra("Field", field_name);
    intent.putExtra("ID", id_);
    startActivity(intent);
   }
  });


  // The motor log uses the same seven-day range under the dcon_log_report action. Unlike the other
  // entries it always uses HTTPS, whatever the SDK version.
  text_motor.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {

    try {
     log_url = "https://telemetry.example/http.php?action=dcon_log_report&unit_id="+
             URLEncoder.encode(id_, "UTF-8")+"&from="+URLEncoder.encode(date(7),"UTF-8")+
             "&to="+URLEncoder.encode(date(0),"UTF-8");
     new GetContacts(log_url).execute();
     Log.d("log response", log_url);
    } catch (Exception e) {
     Log.e(TAG, "url error " + e.toString());
    }

    Intent intent = new Intent(log.this, motor_log.class);
    intent.putExtra("Field", field_name);
    intent.putExtra("ID", id_);
    startActivity(intent);
   }
  });


  // The node dashboard request takes no date range, only the unit id and the device type.
  text_node.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {

    try {
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      log_url = "https://telemetry.example/http.php?action=dcon_node_dash&unit_id=" +
              URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
      new GetContacts(log_url).execute();
     } else {
      log_url = "http://telemetry.example/http.php?action=dcon_node_dash&unit_id=" +
              URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
      new GetContacts(log_url).execute();
     }
    } catch (Exception e) {
     Log.e("pager", "url error " + e.toString());
    }

    Intent intent = new Intent(log.this, node_log.class);
    intent.putExtra("Field", field_name);
    intent.putExtra("ID", id_);
    startActivity(intent);
   }
  });

  // The valve runtime uses today as both from and to, and asks for all valves.
  text_valve.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {

    try {
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      log_url = "https://telemetry.example/http.php?action=dcon_valve_runtime&unit_id=" +
              URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON&from=" +
              URLEncoder.encode(date(0), "UTF-8") + "&to=" + URLEncoder.encode(date(0), "UTF-8") + "&valve=all";
      new GetContacts(log_url).execute();
     } else {
      log_url = "http://telemetry.example/http.php?action=dcon_valve_runtime&unit_id=" +
              URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON&from=" +
              URLEncoder.encode(date(0), "UTF-8") + "&to="
              + URLEncoder.encode(date(0), "UTF-8") + "&valve=all";
      new GetContacts(log_url).execute();
     }
    } catch (Exception e) {
     Log.e("pager", "url error " + e.toString());
    }

    Intent intent = new Intent(log.this, valve_log.class);
    intent.putExtra("Field", field_name);
    intent.putExtra("ID", id_);
    startActivity(intent);
   }
  });

  // The timer timeline identifies the device by serial_no and covers today from 00:00:00 to
  // 23:59:59. These times are appended before encoding, so the space becomes "+" in the query.
  text_timer.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {

    try {
     if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
      log_url ="https://telemetry.example/http.php?action=dcon_timer_timeline&serial_no="+URLEncoder.encode(id_,"UTF-8")+
              "&from="+URLEncoder.encode(date(0)+" 00:00:00","UTF-8")+"&to="+URLEncoder.encode(date(0)+" 23:59:59","UTF-8");
      new GetContacts(log_url).execute();
     }
     else{
      log_url ="http://telemetry.example/http.php?action=dcon_timer_timeline&serial_no="+URLEncoder.encode(id_,"UTF-8")+
              "&from="+URLEncoder.encode(date(0)+" 00:00:00","UTF-8")+"&to="+URLEncoder.encode(date(0)+" 23:59:59","UTF-8");
      new GetContacts(log_url).execute();
     }
    } catch (Exception e) {
     Log.e("pager", "url error " + e.toString());
    }

    Intent intent = new Intent(log.this, timer_log.class);
    intent.putExtra("Field", field_name);
    intent.putExtra("ID", id_);
    startActivity(intent);

   }
  });
 }

 // Returns the date "value" days before today as yyyy-MM-dd
 private String date(int value) {
  String dateInString;
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
  Date d = new Date();
  Calendar c = Calendar.getInstance();
  c.setTime(d);
  c.add(Calendar.DAY_OF_YEAR, -value);
  d = c.getTime();
  dateInString = sdf.format(d);
  return dateInString;

 }

 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
  getMenuInflater().inflate(R.menu.home_menu, menu);

  return true;

 }

 /**
  * The home item finishes the activity. Control then still falls through to super, whose result is
  * returned for every item.
  */
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  switch (item.getItemId()) {
   case R.id.action_home: {

    finish();
   }
  }
  return super.onOptionsItemSelected(item);
 }

 @Override
 protected void onResume() {
  super.onResume();


 // The flow log request is sent as soon as the activity resumes. The other four follow on a
 // main-thread Handler at 500, 1000, 1500 and 2000 ms, in the order motor, node, valve, timer.
 try {
 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
   log_url = "https://telemetry.example/http.php?action=dcon_flow_log&unit_id=" +
        URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON&from=" + URLEncoder.encode(date(7), "UTF-8")
        + "&to=" + URLEncoder.encode(date(0), "UTF-8");
    new GetContacts(log_url).execute();
  }
   else
  {
   log_url = "http://telemetry.example/http.php?action=dcon_flow_log&unit_id=" +
        URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON&from=" + URLEncoder.encode(date(7), "UTF-8") +
        "&to=" + URLEncoder.encode(date(0), "UTF-8");
   new GetContacts(log_url).execute();
  }
 } catch (Exception e) {
  Log.e(TAG, "URL error " + e.toString());
 }

 // The remaining log requests are staggered so they are not all fired at once
 new Handler().postDelayed(new Runnable() {
  @Override
  public void run() {
    try {
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
       log_url ="https://telemetry.example/http.php?action=dcon_log_report&unit_id="+
               URLEncoder.encode(id_, "UTF-8")+"&from="+URLEncoder.encode(date(7),"UTF-8")+
               "&to="+URLEncoder.encode(date(0),"UTF-8");
       new GetContacts(log_url).execute();
      }
      else
      {
       log_url ="http://telemetry.example/http.php?action=dcon_log_report&unit_id="+
               URLEncoder.encode(id_, "UTF-8")+"&from="+URLEncoder.encode(date(7),"UTF-8")+
               "&to="+URLEncoder.encode(date(0),"UTF-8");
       new GetContacts(log_url).execute();
      }
    }
    catch (Exception e) {
     Log.e(TAG, "url error " + e.toString());
    }
  }
 }, 500);


 new Handler().postDelayed(new Runnable() {
  @Override
  public void run() {
   try {
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
     log_url = "https://telemetry.example/http.php?action=dcon_node_dash&unit_id=" +
             URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
     new GetContacts(log_url).execute();
    }
    else
    {
     log_url = "http://telemetry.example/http.php?action=dcon_node_dash&unit_id=" +
             URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
     new GetContacts(log_url).execute();
    }
   }
   catch (Exception e) {
    Log.e("pager", "url error " + e.toString());
   }
  }
 }, 1000);

 new Handler().postDelayed(new Runnable() {
  @Override
  public void run() {
   try {
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
     log_url = "https://telemetry.example/http.php?action=dcon_valve_runtime&unit_id=" +
             URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON&from=" +
             URLEncoder.encode(date(0), "UTF-8") + "&to=" + URLEncoder.encode(date(0), "UTF-8") + "&valve=all";
     new GetContacts(log_url).execute();
    }
    else
    {
     log_url = "http://telemetry.example/http.php?action=dcon_valve_runtime&unit_id=" +
             URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON&from=" +
             URLEncoder.encode(date(0), "UTF-8") + "&to="
             + URLEncoder.encode(date(0), "UTF-8") + "&valve=all";
     new GetContacts(log_url).execute();
    }
   }
   catch (Exception e) {
    Log.e("pager", "url error " + e.toString());
   }
  }
 }, 1500);

  new Handler().postDelayed(new Runnable() {
   @Override
   public void run() {

    try {
     if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
      log_url ="https://telemetry.example/http.php?action=dcon_timer_timeline&serial_no="+URLEncoder.encode(id_,"UTF-8")+
              "&from="+URLEncoder.encode(date(0)+" 00:00:00","UTF-8")+"&to="+URLEncoder.encode(date(0)+" 23:59:59","UTF-8");
      new GetContacts(log_url).execute();
     }
     else{
      log_url ="http://telemetry.example/http.php?action=dcon_timer_timeline&serial_no="+URLEncoder.encode(id_,"UTF-8")+
              "&from="+URLEncoder.encode(date(0)+" 00:00:00","UTF-8")+"&to="+URLEncoder.encode(date(0)+" 23:59:59","UTF-8");
      new GetContacts(log_url).execute();
     }
    } catch (Exception e) {
     Log.e("pager", "url error " + e.toString());
    }
   }
  },2000);

 // An absent key gives "", which splits into a single empty field. Index 12 is then out of range,
 // and the catch below applies.
 String dvn_status = data.getString(id_ + "_dvn", "");
 String[] dvn_split = dvn_status.split(",");


 // Field 12 of the stored device settings tells whether a flow meter is fitted
 try {
  flow_meter = dvn_split[12];
 }
 catch (Exception e) {
  // Fewer than 13 fields falls back to "1", so the flow entry stays visible.
  flow_meter = "1";
 }

 // The check is contains and not equals. For example, a twelfth field of "0" hides the entry, a
 // field of "10" also hides it, and "1" leaves it shown.
 if (flow_meter.contains("0")) {
  text_flow.setVisibility(View.GONE);
  view_flow.setVisibility(View.GONE);
 }
}

 /**
  * Runs one request off the main thread. Each instance can be executed only once under AsyncTask
  * rules, which is why every call site builds a new one.
  */
 @SuppressLint("StaticFieldLeak")
 private class GetContacts extends AsyncTask<Void, Void, Void> {
  String url_;


  GetContacts(String url) {
   url_ = url;
  }

  @Override
  protected void onPreExecute() {
   super.onPreExecute();
  }

  @Override
  protected Void doInBackground(Void... arg0) {

   HTTPHandler sh = new HTTPHandler(log.this);
   sh.makeServiceCall(url_, log.this);
   return null;
  }

  @Override
  protected void onPostExecute(Void result) {
   super.onPostExecute(result);

  }
 }


}
