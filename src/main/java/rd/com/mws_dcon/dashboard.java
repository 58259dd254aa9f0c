/*
 * Main screen that shows a cached '@'-separated dashboard string from the "Login" preferences: the
 * middle pieces fill a searchable grid, and the comma fields of the last piece feed a marquee that
 * scrolls sideways on its own. While the screen is resumed, it registers a permission-guarded
 * broadcast receiver and sends token-check and dashboard requests through HTTPHandler at once and
 * again every ten seconds. A reply containing "true" rebuilds the grid from the stored string. A
 * reply containing "false" opens a sign-out dialog that removes stored keys and opens otp_main.
 * onPause stops the receiver, the timer and the scrolling that onResume started.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class dashboard extends AppCompatActivity {
    List<String> data;
    grid_adapter adapter;
    GridView grid;
    SharedPreferences login;
    String response;
    Menu menu;
    String TAG = "dashboard";
    CountDownTimer cd_dash;
    MenuItem menu_refresh;
    String dashboard_url;
    IntentFilter intentFilter;
    Context context = this;
    String[] app_version;
    String getNewVersion;
    String ver_name;
    String from;
    /**
     * Pixels the marquee has scrolled since it was last reset; compared against totalPixel to know
     * when to restart it.
     */
    private int totalMovedPixel;
    /**
     * 1 while show_dialog's dialog is open and 0 after one of its buttons; the receiver shows the
     * sign-out dialog only at 0, so repeated "false" replies do not stack dialogs.
     */
    private int dialogState;
    int totalItemCount;
    int visibleItemCount;
    int pastVisibleItems;
    /**
     * Estimated width of all marquee items, measured once while foundTotalPixel is true.
     */
    private int totalPixel;
    private RecyclerView marqueList;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean foundTotalPixel = true;

    /**
     * Scrolls 10 px and reposts itself 10 ms later, so it keeps running until its callbacks are
     * removed in onPause.
     */
    private final Runnable SCROLLING_RUNNABLE = new Runnable() {

        @Override
        public void run() {
            marqueList.smoothScrollBy(10, 0);
            mHandler.postDelayed(this, 10);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setTitle("Dashboard");
        login = getSharedPreferences("Login",MODE_PRIVATE );
        grid = (GridView)findViewById(R.id.grid);

        // An "FCM" origin resets the stored notification count to 0.
        from = getIntent().getExtras().getString("open_from");
        if (from.equals("FCM")) {
            SharedPreferences.Editor editor = login.edit();
            editor.putInt("notify_count", 0);
            editor.apply();
            editor.clear();
        }
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");

        scroll();
        grid_view();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txt = (TextView)view.findViewById(R.id.text_field);
                TextView txt_id = (TextView)view.findViewById(R.id.text_id_number);
                String field_name = txt.getText().toString();
                // The id view holds "id!status"; "17!1" sends ID "17" and Comm_Status "1", while
                // text without "!" throws at index 1 and the status falls back to "0".
                String[] id_ = txt_id.getText().toString().split("!");
                Intent main = new Intent(context, dummy.class);
                main.putExtra("Field", field_name);
                main.putExtra("ID", id_[0]);

                try {
                    main.putExtra("Comm_Status",id_[1]);
                } catch (Exception e) {
                    main.putExtra("Comm_Status","0");
                }
                startActivity(main);
            }
        });

        try {
            // check_token holds a comma list whose second field is the latest version; both
            // versions are compared as doubles, so "2.3" against installed "2.1" shows the update
            // dialog. Any parse failure or missing field is caught and logged below.
            if (!login.getString("check_token", "").equals("")) {
                app_version = login.getString("check_token", "").split(",");
                getNewVersion = app_version[1];
                try {
                    ver_name = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                double insatalledVersion = Double.parseDouble(ver_name.trim());
                double newVersion = Double.parseDouble(getNewVersion.trim());
                if (newVersion>insatalledVersion) {
                    show_dialog(1, "We've got an update for you\nInstalled version " +ver_name +" new version " +getNewVersion);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error on dashboard " + e.toString());
        }

    }

    /**
     * Wires the marquee: a horizontal list whose scroll listener restarts it after one full pass,
     * then starts the auto-scroll runnable.
     */
    private void scroll() {
        marqueList = (RecyclerView) findViewById(R.id.marqueList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        marqueList.setLayoutManager(layoutManager);
        marqueList.setAdapter(new ScrollAdapter());
        marqueList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                totalMovedPixel += dx;

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // The width is estimated once there are more than two items and two laid-out
                // children: first child plus the second child's width times (count − 2); with 5
                // items, first 100 px and second 80 px, that is 80 × 3 + 100 = 340.
                if (foundTotalPixel && totalItemCount >2) {
                    View firstChild = layoutManager.getChildAt(0);
                    View middleChild = layoutManager.getChildAt(1);
                    if(middleChild!= null && firstChild!= null) {

                        totalPixel = middleChild.getWidth() * (totalItemCount - 2) + firstChild.getWidth();
                        Log.v("...", "Total pixel x!" + totalPixel);
                        foundTotalPixel = false;
                    }
                }

                if(!foundTotalPixel) {
                    // After a full pass, a new adapter restarts the list from its first item,
                    // rereading the stored dashboard string, and the counters restart at zero;
                    // totalPixel is not measured again because foundTotalPixel stays false.
                    if(totalMovedPixel >= totalPixel) {
                        marqueList.setAdapter(null);
                        marqueList.setAdapter(new ScrollAdapter());
                        totalItemCount = 0;
                        visibleItemCount = 0;
                        pastVisibleItems = 0;
                        totalMovedPixel = 0;
                    }
                }
            }
        });
        mHandler.post(SCROLLING_RUNNABLE);
    }

    /**
     * show 0 builds the sign-out dialog with one OK button; show 1 builds the titled update dialog
     * with Update and Cancel. Neither can be dismissed by tapping outside it.
     */
    private void show_dialog(int show, String msg) {
        dialogState = 1;
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        else
            builder = new AlertDialog.Builder(this);
        if (show == 1) {
            builder.setTitle("DCON Update");
        }
        builder.setMessage(msg);
        builder.setCancelable(false);
        if (show == 0) {

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    dialogState = 0;
                    try {
                        // Asks the server to drop this number's notification key before local keys
                        // are removed; a URL encoding error only logs.
                        dashboard_url = "https://dcon-server.example/http.php?action=notification&action=delete_server_key&login_mobile=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&device=android&product=DCON";
                        new GetContacts(dashboard_url).execute();

                    } catch (Exception e) {
                        Log.e(TAG,"URL error "+e.toString());
                    }

                    // Removing "dashboard" and "app_token" means the next screen starts without
                    // cached grid data or a token; finishAffinity on API 16 and later closes this
                    // task's activities before otp_main opens.
                    SharedPreferences.Editor editor = login.edit();
                    editor.remove("dashboard");
                    editor.remove("app_token");
                    editor.apply();
                    editor.commit();
                    if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN)
                        finishAffinity();
                    Intent get_number = new Intent(dashboard.this, otp_main.class);
                    startActivity(get_number);

                }
            });
        } else if (show == 1) {
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    dialogState = 0;
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=rd.com.mws_dcon");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialogState = 0;
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        dialog.show();

    }

    private void grid_view() {
        String value_dash = login.getString("dashboard", "");
        data = new ArrayList<>();
        data.clear();
        if (value_dash.equals(""))
            Log.e(TAG,"dash null");
        else {
            String[] value_ = value_dash.split("@");
            Log.d("dashboard data : ", value_dash);
            String[] appVersion = value_[value_.length-1].trim().split(",");
            String new_update = appVersion[appVersion.length-1];
            if (new_update.equals("1")) {
                mqttUpdateAlert("Update new app from Play store.\nAfter installation completed.\nkindly Uninstall the old app.");
            }
            // The grid keeps everything between the first and the last piece.
            data.addAll(Arrays.asList(value_).subList(1, value_.length-1));
            // value_.length − 2 equals the grid item count; it goes into the title only when there
            // are more than 10 pieces, that is, more than 8 items.
            if (value_.length > 10)
                setTitle("Dashboard - " + (value_.length-2));
        }

        // The existing adapter is refilled instead of replaced, so the search filter wired in
        // onCreateOptionsMenu keeps acting on the adapter the grid shows.
        if (adapter != null)
            adapter.reFill(data);
        else {
            adapter = new grid_adapter((dashboard) context, data);
            grid.setAdapter(adapter);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        this.menu = menu;
        menu_refresh = menu.findItem(R.id.action_refresh);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView)  menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter the grid when query submitted
                adapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter the grid when text is changed
                adapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.setting_menu)
            startActivity(new Intent(context, setting.class));
        if(item.getItemId() == R.id.action_search){
            // The search item is consumed here, so it does not reach the superclass handler.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing HTTPHandler.DATA_PERMISSION limits delivery to senders that hold that
        // permission.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        try {
            dashboard_url = "https://dcon-server.example/http.php?action=check_token&login_mobile=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")+"&device=android&product=DCON&app_token="+URLEncoder.encode(login.getString("app_token", ""));
            new GetContacts(dashboard_url).execute();

        } catch (Exception e) {
            Log.e(TAG,"URL error "+e.toString());
        }
        try {
            // SyncData shows the refresh indicator for three seconds while the token and dashboard
            // requests go out.
            new SyncData().execute();
            dashboard_url = "https://dcon-server.example/http.php?action=dash&mobile=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&otp=1&device_type=DCON";
            new GetContacts(dashboard_url).execute();

            mHandler.post(SCROLLING_RUNNABLE);
        } catch (Exception e) {
            Log.e(TAG,"URL error "+e.toString());
        }

        // The ten-second timer does nothing per tick; onFinish repeats the same requests and calls
        // start again, giving a ten-second loop until onPause cancels it.
        cd_dash = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                try {
                    dashboard_url = "https://dcon-server.example/http.php?action=check_token&login_mobile=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")+"&device=android&product=DCON&app_token="+URLEncoder.encode(login.getString("app_token", ""));
                    new GetContacts(dashboard_url).execute();

                } catch (Exception e) {
                    Log.e(TAG,"URL error "+e.toString());
                }
                try {
                    new SyncData().execute();
                    dashboard_url = "https://dcon-server.example/http.php?action=dash&mobile=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&otp=1&device_type=DCON";
                    new GetContacts(dashboard_url).execute();
                } catch (Exception e) {
                    Log.e(TAG,"URL error "+e.toString());
                }
                cd_dash.start();
            }
        }.start();
        // While the screen is visible, all posted notifications are cleared and the stored count
        // goes back to 0.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        SharedPreferences.Editor editor = login.edit();
        editor.putInt("notify_count", 0);
        editor.apply();
        editor.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes what onResume started: the receiver, the repeating timer and the marquee
        // runnable.
        try {
            unregisterReceiver(intentReceiver);
            cd_dash.cancel();
            mHandler.removeCallbacks(SCROLLING_RUNNABLE);
        } catch (Exception e) {
            Log.e(TAG, "Timer error " + e.toString());
        }
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Replies are matched by substring, and "true" is tested first, so a reply containing
            // both refreshes the grid and shows no dialog.
            response = intent.getExtras().getString("data_msg_out");
            if (response!=null)
                if (response.contains("true"))
                    grid_view();
                else if (response.contains("false"))
                    if (dialogState == 0)
                        show_dialog( 0,"Your phone number is no longer registered on this phone." +
                                "This is likely because you registered your phone number with DCON on a different phone");
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // After finish, the whole process is ended.
        System.exit(0);
    }
    /**
     * Shows activity on the refresh menu item: its action view expands before a three-second
     * sleep, and afterwards it collapses and the action view is cleared. The task returns no
     * result.
     */
    private class SyncData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            // menu_refresh is assigned in onCreateOptionsMenu, so this relies on the options menu
            // already being created.
            menu_refresh.expandActionView();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            menu_refresh.collapseActionView();
            menu_refresh.setActionView(null);
        }
    }
    /**
     * Non-cancelable alert from grid_view when the update flag is "1": Update opens a store
     * listing and leaves the dialog up, and Cancel closes this screen.
     */
    private void mqttUpdateAlert(String msg) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=mobitech.dconproject");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        android.support.v7.app.AlertDialog alertDialog  = builder.create();
        alertDialog.show();
    }

    /**
     * Runs HTTPHandler.makeServiceCall off the main thread. It returns whatever the activity's
     * response field holds at that moment, and onPostExecute does nothing with it, so results
     * reach the screen only through the broadcast receiver.
     */
    private class GetContacts extends AsyncTask<Void, Void, String> {
        String url;

        public GetContacts(String url){
            this.url=url;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HTTPHandler sh = new HTTPHandler(context);
            sh.makeServiceCall(url, context);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }


    }

    /**
     * The marquee: the comma fields of the dashboard reply's last '@' piece, before its final
     * update flag.
     */
    private class ScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> items = new ArrayList<>();

        ScrollAdapter() {
            // The list is rebuilt from preferences on each construction; fewer than two '@' pieces
            // leave it empty, and "h@A@m1,m2,1" gives [m1, m2].
            String[] value_ = login.getString("dashboard", "").trim().split("@");
            if (value_.length > 1) {
                String[] tail = value_[value_.length - 1].split(",");
                items.addAll(Arrays.asList(tail).subList(0, tail.length - 1));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item is a plain TextView built in code, with padding given in raw pixels.
            TextView text = new TextView(parent.getContext());
            text.setPadding(24, 8, 24, 8);
            text.setTextColor(Color.BLACK);
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
