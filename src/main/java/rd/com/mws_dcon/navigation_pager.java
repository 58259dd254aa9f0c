/*
 * Shows one unit's status on two swipeable pages with a navigation drawer, and keeps the unit's
 * data flowing into shared preferences. onResume sends HTTP requests through GetContacts. While
 * the unit's "_all_mode" flag is "0", it also starts a staggered fetch of ten data sets.
 * check_connectivity then picks a transport: a web socket, whose messages split_message files by
 * packet type into the "data" preferences and rebroadcasts as DCON_RECEIVED, or timer-driven HTTP
 * polling on 2G links. intentReceiver hears that broadcast and restarts the transport on a close
 * or web_stop signal. onPause and onBackPressed cancel the timers and reset the flag.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import java.net.URI;
import java.net.URLEncoder;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

@SuppressWarnings("ALL")
public class navigation_pager extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Pager with the two fixed pages from MyPagerAdapter; its current index steers both the arrow
     * flashing and the arrow buttons.
     */
    ViewPager pager;
    /**
     * The activity itself, used as the Context in check_connectivity and for the dashboard intent
     * in onBackPressed.
     */
    Context context = this;
    /**
     * TAG is both the log tag and the "open_from" value sent to dashboard. field_name, id_ and
     * from come from the "Field", "ID" and "open_from" extras. id_ prefixes every per-unit
     * preference key and fills the unit parameter of each URL.
     */
    String TAG = "pager", field_name, id_, from;
    /**
     * login holds the login number, the "_all_mode" and "_user_state" flags and the notification
     * count; valves_ holds the cached valve address; data holds the parsed socket packets, keyed
     * by unit.
     */
    SharedPreferences login, valves_, data;
    /**
     * cd_send_all drives the ten-step fetch, sd waits for the socket's first message, nav flashes
     * the arrows, cd_http_packet sends the five-packet HTTP burst, and cd_http runs the repeating
     * live poll.
     */
    CountDownTimer cd_send_all, sd, nav, cd_http_packet, cd_http;
    /**
     * consider stays 0 until a type-0 packet with a "$##" part is stored, and it gates reconnects
     * in intentReceiver. close is 1 when open_from was "FCM". vcpf_count, send_all and
     * http_packects are step counters for their timers.
     */
    int consider = 0, close = 0, vcpf_count = 0, send_all = 0, http_packects = 0;
    /**
     * Holds the last received copy of each socket packet type and the last built request URL.
     * navigation_pager_url is overwritten by each request, but each GetContacts keeps its own copy
     * taken at construction, so a pending task still uses its own URL.
     */
    String live_data, status_1, user_status, dvn_status, version_details, navigation_pager_url, comm_status,
            userSlot1, userSlot2, userSlot3, userSlot4, userSlot5, userSlot6, userSlot7, userSlot8, userSlot9, userSlot0,
            web_stop, response_close, user_mr, response;
    /**
     * Replaced on each data_web_connect call; intentReceiver and onPause close whichever client is
     * current.
     */
    WebSocketClient mWebSocketClient;
    IntentFilter intentFilter;
    DrawerLayout drawer;
    ImageButton img_right, img_left;
    NavigationView navigationView;
    /**
     * Text of the latest socket message. Its becoming non-null signals that the connection
     * delivered data, and it is prefixed to the registration message.
     */
    String socket_id;

    /**
     * Fixed two-page adapter. It is built after field_name is read in onCreate because TITLES
     * copies field_name at construction, and a later change to the field would not reach the
     * title.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {field_name, " "};

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 shows the field name and position 1 a single space; getCount keeps
            // position within this two-entry array.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the page's fragment is not already held by
            // the fragment manager, so a new instance is made when a page is first needed.
            switch (position) {
                case 0:
                    return motor_status.newInstance();
                case 1:
                    return status.newInstance();
            }
            // Fallback for positions other than 0 and 1, which a getCount of 2 keeps the pager
            // from requesting.
            return motor_status.newInstance();
        }
    }

    // Requests one data set per tick (timers, valves, nodes, filters, categories), then marks the unit as loaded.
    private void send_all_mode() {
        // A 15 s timer that ticks each second. The first tick fires at start, so send_all counts 1
        // to 10 over roughly the first nine seconds, sending one request per step. The remaining
        // ticks send nothing until onFinish.
        cd_send_all = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Incremented before the checks so the first tick is step 1; onPause resets it to
                // 0 when it cancels the timer.
                send_all++;
                if (send_all == 1) {
                    try {
                        // Lollipop and newer use https and older releases plain http, with the
                        // same query string; every HTTP request in this file repeats this split.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // URLEncoder.encode escapes the unit id for the query. Any exception
                            // it throws, for example on a null id_, is logged and that step's
                            // request is skipped, while the count still moves on.
                            navigation_pager_url = "https://iot-portal.example/http.php?action=current_timers&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=current_timers&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }

                } else if (send_all == 2) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Steps 2 to 4 ask for the timer list with mode 1, 2 and 3 in turn.
                            navigation_pager_url = "https://iot-portal.example/http.php?action=get_timer_list&mode=1&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=get_timer_list&mode=1&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }

                } else if (send_all == 3) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            navigation_pager_url = "https://iot-portal.example/http.php?action=get_timer_list&mode=2&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=get_timer_list&mode=2&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else if (send_all == 4) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            navigation_pager_url = "https://iot-portal.example/http.php?action=get_timer_list&mode=3&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=get_timer_list&mode=3&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else if (send_all == 5) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Step 5 asks for the valves and step 6 for the node data.
                            navigation_pager_url = "https://iot-portal.example/http.php?action=all_valves1&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=all_valves1&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else if (send_all == 6) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            navigation_pager_url = "https://iot-portal.example/http.php?action=get_node_data1&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=get_node_data1&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else if (send_all == 7) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Step 7 asks for the filter data.
                            navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_filter_get&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_filter_get&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else if (send_all == 8) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Steps 8 to 10 ask for the valve categories irrigation, backwash and
                            // master, one per second.
                            navigation_pager_url = "https://iot-portal.example/http.php?action=valve_category&valve_type=irrigation&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=valve_category&valve_type=irrigation&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }

                } else if (send_all == 9) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            navigation_pager_url = "https://iot-portal.example/http.php?action=valve_category&valve_type=backwash&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=valve_category&valve_type=backwash&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else if (send_all == 10) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            navigation_pager_url = "https://iot-portal.example/http.php?action=valve_category&valve_type=master&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=valve_category&valve_type=master&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs about 15 s after start; resetting the counter lets a later run begin again
                // at step 1.
                send_all = 0;
                SharedPreferences.Editor editor = login.edit();
                // Marks this unit's data sets as fetched, so onResume skips send_all_mode until
                // onPause or onBackPressed writes "0" again. For example, unit "U7" uses the key
                // "U7_all_mode".
                editor.putString(id_ + "_all_mode", "1");
                editor.apply();
                editor.clear();
            }
        }.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_pager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's home button; syncState shows the icon that matches the
        // drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Both files are private to the app. login is read and written by most methods here, while
        // valves_ is used only by the valve-address menu entry.
        login = getSharedPreferences("Login", MODE_PRIVATE);
        valves_ = getSharedPreferences("Valve", MODE_PRIVATE);
        // The "Field", "ID" and "open_from" extras must be present. field_name is upper-cased and
        // from is compared below, so a missing one throws a NullPointerException during creation.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");
        from = getIntent().getExtras().getString("open_from");
        comm_status = getIntent().getExtras().getString("Comm_Status");
        // Hours since the unit last reported, which manual reads to offer its SMS path.
        if (comm_status != null) {
            SharedPreferences.Editor comm_editor = login.edit();
            // The key joins the unit id and "comm_status" with no separator, for example
            // "U7comm_status". When the extra is absent, the earlier stored value stays.
            comm_editor.putString(id_ + "comm_status", comm_status);
            comm_editor.apply();
            comm_editor.clear();
        }
        img_right = findViewById(R.id.right_nav);
        img_left = findViewById(R.id.left_nav);
        // When open_from is "FCM", the notification count is zeroed and close is set, so leaving
        // with Back reopens the dashboard.
        if (from.equals("FCM")) {
            SharedPreferences.Editor editor = login.edit();
            editor.putInt("notify_count", 0);
            editor.apply();
            editor.clear();
            close = 1;
        } else {
            close = 0;
        }
        setTitle(field_name.toUpperCase());
        // Matches only the DCON_RECEIVED action; onResume registers the receiver with this filter.
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");
        data = getSharedPreferences("data", MODE_PRIVATE);
        pager = findViewById(R.id.pager);
        FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Briefly flashes the arrow pointing to the other page, repeating forever.
        nav = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Checked once per second. Page 0 flashes the right arrow and the other page the
                // left one, for the 500 ms of the inner timer.
                if (pager.getCurrentItem() == 0) {
                    // Ticks at 0 and 250 ms both show the arrow, and onFinish at 500 ms hides
                    // both, so each flash lasts about half a second.
                    new CountDownTimer(500, 250) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            img_right.setVisibility(View.VISIBLE);
                            img_left.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFinish() {
                            img_right.setVisibility(View.INVISIBLE);
                            img_left.setVisibility(View.INVISIBLE);
                        }
                    }.start();
                } else {
                    new CountDownTimer(500, 250) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            img_right.setVisibility(View.INVISIBLE);
                            img_left.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFinish() {
                            img_right.setVisibility(View.INVISIBLE);
                            img_left.setVisibility(View.INVISIBLE);
                        }
                    }.start();
                }
            }

            @Override
            public void onFinish() {
                // CountDownTimer.start returns the timer itself, so nav refers to this timer;
                // restarting it here repeats the 10 s cycle until something cancels it.
                nav.start();
            }
        }.start();
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back one page unless already on the first; on page 0 the second branch
                // re-selects page 0 and nothing moves.
                int index = pager.getCurrentItem();
                if (index > 0) {
                    index = index - 1;
                    pager.setCurrentItem(index);
                } else if (index == 0) {
                    pager.setCurrentItem(index);
                }
            }
        });
        img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = pager.getCurrentItem();
                // Passes the incremented index. ViewPager clamps a target beyond the last page, so
                // on page 1 the view stays put.
                pager.setCurrentItem(index += 1);
            }
        });
    }

    /**
     * Runs one HTTP request off the main thread. HTTPHandler.makeServiceCall gets the activity as
     * its context, and nothing is passed back through onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url_;

        GetContacts(String url) {
            // The URL is captured here, so later writes to navigation_pager_url do not change a
            // task that was already created.
            url_ = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // AsyncTask.execute runs tasks one after another on a single background thread, so the
            // requests go out in the order they were started in this class.
            HTTPHandler sh = new HTTPHandler(navigation_pager.this);
            sh.makeServiceCall(url_, navigation_pager.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Live data is requested at once on every resume, before the transport is chosen.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_live&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                new GetContacts(navigation_pager_url).execute();
            } else {
                navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_live&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                new GetContacts(navigation_pager_url).execute();
            }
        } catch (Exception e) {
            Log.e(TAG, "URL error " + e.toString());
        }
        // Starts either the web socket or HTTP polling, according to the current network.
        check_connectivity();
        // Cleared so that the first type-0 socket packet after resuming stores only its "$##"
        // part, and so that a close broadcast before then does not trigger a reconnect.
        consider = 0;
        // The flag is "1" only after a full send_all_mode run. The default "0" applies on a first
        // visit, so a new unit gets the ten-step fetch.
        String all_mode = login.getString(id_ + "_all_mode", "0");
        if (all_mode.contains("0")) {
            send_all_mode();
        }
        // Recharge data is requested 1.5 s after resume and device numbers 2 s after, staggering
        // them against the one-per-second fetch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        navigation_pager_url = "https://iot-portal.example/http.php?action=get_recharge&device=" +
                                URLEncoder.encode(id_, "UTF-8") + "&login_mobile=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&product=MCON";
                        new GetContacts(navigation_pager_url).execute();
                    } else {
                        navigation_pager_url = "http://iot-portal.example/http.php?action=get_recharge&device=" +
                                URLEncoder.encode(id_, "UTF-8") + "&login_mobile=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&product=MCON";
                        new GetContacts(navigation_pager_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "url error " + e.toString());
                }
            }
        }, 1500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        navigation_pager_url = "https://iot-portal.example/http.php?action=get_device_no&device=" +
                                URLEncoder.encode(id_, "UTF-8") + "&product=MCON";
                        new GetContacts(navigation_pager_url).execute();
                    } else {
                        navigation_pager_url = "http://iot-portal.example/http.php?action=get_device_no&device=" +
                                URLEncoder.encode(id_, "UTF-8") + "&product=MCON";
                        new GetContacts(navigation_pager_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "url error " + e.toString());
                }
            }
        }, 2000);
        // Registered with HTTPHandler.DATA_PERMISSION, so only senders holding that permission
        // reach intentReceiver. onPause unregisters it; the two calls must stay paired, because
        // unregistering a receiver that is not registered throws.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
    }

    // Slow mobile links (GPRS/EDGE) poll over HTTP; everything else uses the web socket.
    private void check_connectivity() {
        // getSystemService can return null, and in that case no transport is started.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            // With no active network, nothing is started. Network types other than Wi-Fi and
            // mobile also fall through without starting either transport.
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            if (mWifi != null) {
                if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                    data_web_connect();
                } else if (mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.e(TAG, "Network is on mobile data");
                    // GPRS and EDGE subtypes go to HTTP polling; other mobile subtypes, such as 3G
                    // or LTE, use the web socket.
                    if (mWifi.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
                        Log.e(TAG, "Network is on mobile data GPRS");
                        http_connect();
                    } else if (mWifi.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                        Log.e(TAG, "Network is on mobile data EDGE");
                        http_connect();
                    } else {
                        data_web_connect();
                    }
                }
            }
        }
    }

    private void http_connect() {
        // The first live request goes out at once; the burst and the poll loop below then start
        // together.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_live&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                new GetContacts(navigation_pager_url).execute();
            } else {
                navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_live&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                new GetContacts(navigation_pager_url).execute();
            }
        } catch (Exception e) {
            Log.e(TAG, "URL error " + e.toString());
        }
        // Up to five one-second ticks. Each sends the packet for the current http_packects value:
        // p1, p4, p5, p6 and p8 in turn. Counts of 5 or more send nothing.
        cd_http_packet = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (http_packects == 0) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_p1&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_p1&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else if (http_packects == 1) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_p4&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_p4&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else if (http_packects == 2) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_p5&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_p5&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else if (http_packects == 3) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_p6&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_p6&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                } else if (http_packects == 4) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_p8&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        } else {
                            navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_p8&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                            new GetContacts(navigation_pager_url).execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                }
                // Incremented after the request, so the first tick sends p1 with a count of 0.
                http_packects++;
            }

            @Override
            public void onFinish() {
                // Resets the packet index and asks for live data once more at the end of the
                // burst, about 5 s in.
                http_packects = 0;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_live&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                        new GetContacts(navigation_pager_url).execute();
                    } else {
                        navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_live&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                        new GetContacts(navigation_pager_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
            }
        }.start();
        // Polls live data every 10 s; every third round also requests the p6 packet.
        cd_http = new CountDownTimer(10000, 1000) {
            // Left empty because the timer is used only for its 10 s onFinish.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Counts rounds. For example, rounds end at 10, 20 and 30 s; the third round
                // resets the count and sends p6 about 500 ms after that round's live request.
                vcpf_count++;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_live&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                        new GetContacts(navigation_pager_url).execute();
                    } else {
                        navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_live&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                        new GetContacts(navigation_pager_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
                if (vcpf_count == 3) {
                    vcpf_count = 0;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    navigation_pager_url = "https://iot-portal.example/http.php?action=dcon_p6&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                                    new GetContacts(navigation_pager_url).execute();
                                } else {
                                    navigation_pager_url = "http://iot-portal.example/http.php?action=dcon_p6&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                                    new GetContacts(navigation_pager_url).execute();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "URL error " + e.toString());
                            }
                        }
                    }, 500);
                }
                // The field points at this timer, so restarting it loops the poll until onPause or
                // onBackPressed cancels it.
                cd_http.start();
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration made in onResume.
        unregisterReceiver(intentReceiver);
        SharedPreferences.Editor editor = login.edit();
        // Clears the fetched flag, so the next resume runs the ten-step fetch again.
        editor.putString(id_ + "_all_mode", "0");
        editor.apply();
        editor.clear();
        // An exception from any call in this block is logged and ends the block, so the calls
        // after the failing one are not made.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sd.cancel();
            }
            nav.cancel();
            mWebSocketClient.close();
        } catch (Exception e) {
            Log.e(TAG, "closing error " + e.toString());
        }
        // cd_http exists only after HTTP polling has started, hence the null check.
        if (cd_http != null) {
            cd_http.cancel();
        }
        // The data sets are asked for again from the first when the screen resumes.
        if (cd_send_all != null) {
            cd_send_all.cancel();
            send_all = 0;
        }
    }

    private void data_web_connect() {
        // Cleared so the wait below reacts only to a message from the new connection.
        socket_id = null;
        mWebSocketClient = null;
        // Java-WebSocket calls these handlers on its own thread rather than the main thread, so
        // split_message and the broadcasts run there.
        mWebSocketClient = new WebSocketClient(URI.create("wss://iot-portal.example:9008")) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.e(TAG, "Socket opened " + serverHandshake);
            }

            @Override
            public void onMessage(String s) {
                // Each message overwrites socket_id, so the registration uses the latest message
                // text.
                socket_id = s;
                try {
                    // A parse failure is logged, and the message is still broadcast below.
                    split_message(s);
                } catch (Exception e) {
                    Log.e(TAG, "Split error " + e.toString());
                }
                // setPackage limits delivery to this app; intentReceiver gets the raw text under
                // "data_msg_out".
                Intent in = new Intent();
                in.setAction("DCON_RECEIVED");
                in.setPackage(getPackageName());
                in.putExtra("data_msg_out", s);
                sendBroadcast(in);
                Log.e(TAG, "Message in web" + s);
            }

            @Override
            public void onClose(int i, String s, boolean b) {
                // Tells intentReceiver that the connection closed; the receiver reconnects only
                // when consider is non-zero.
                Intent in = new Intent();
                in.setAction("DCON_RECEIVED");
                in.setPackage(getPackageName());
                in.putExtra("close", "close");
                sendBroadcast(in);
            }

            @Override
            public void onError(Exception e) {
                Intent in = new Intent();
                in.setAction("DCON_RECEIVED");
                in.setPackage(getPackageName());
                in.putExtra("error", "error");
                sendBroadcast(in);
            }
        };
        // connect returns without waiting for the handshake, so socket_id is normally still null
        // here and the timed checks below wait for the first message.
        mWebSocketClient.connect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (socket_id == null) {
                // Waits for the first message, then registers for this unit; reconnects if none arrives.
                sd = new CountDownTimer(5000, 500) {
                    // Polls every 500 ms for up to 5 s. For example, a first message "abc" for
                    // unit "U7" leads to sending "abc-U7-DCON-ad", after which the timer stops.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (socket_id != null) {
                            try {
                                sd.cancel();
                                mWebSocketClient.send(socket_id + "-" + id_ + "-DCON-ad");
                            } catch (Exception e) {
                                Log.e(TAG, "socket open loop " + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // If no message arrives within 5 s, the client is closed and
                        // data_web_connect starts a new connection with a new 5 s wait, repeating
                        // while no message arrives.
                        sd.cancel();
                        mWebSocketClient.close();
                        data_web_connect();
                    }
                }.start();
            } else {
                // Used when a message has already arrived at this point; the registration is sent
                // after 700 ms without the "-ad" suffix.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mWebSocketClient.send(socket_id + "-" + id_ + "-DCON");
                        } catch (Exception e) {
                            Log.e(TAG, "socket open loop " + e.toString());
                        }
                    }
                }, 700);
            }
        } else {
            // Releases below Lollipop check once, after 3.5 s. A received message leads to
            // registering without "-ad"; no message leads to a fresh connection.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (socket_id != null) {
                        try {
                            mWebSocketClient.send(socket_id + "-" + id_ + "-DCON");
                        } catch (Exception e) {
                            Log.e(TAG, "socket open loop " + e.toString());
                        }
                    } else {
                        mWebSocketClient.close();
                        data_web_connect();
                    }
                }
            }, 3500);
        }
    }

    // Stores a socket message by its packet type (third comma field, before the first dash).
    private void split_message(String incomming) {
        // Skipped only when the message contains all three of pre_timer, next_timer and cur_timer;
        // a message missing any one of them is parsed.
        if (!incomming.contains("pre_timer") || !incomming.contains("next_timer") || !incomming.contains("cur_timer")) {
            String[] splt = incomming.split(",");
            SharedPreferences.Editor in;
            // The type is the third comma field up to its first dash; for example, "a,b,4-17,..."
            // gives "4". A message with fewer than three fields throws here, and onMessage logs
            // the exception.
            String packet_type = splt[2].split("-")[0];
            // Types 0, 1, 4, 5 and 8 are stored; other types are ignored.
            switch (packet_type) {
                case "0": {
                    // The "$" is escaped because split takes a regular expression. For example,
                    // "L,x,0-2,9$##V1" splits into "L,x,0-2,9" and "V1".
                    String[] vcpf_split = incomming.split("\\$##");
                    if (vcpf_split.length > 1) {
                        SharedPreferences.Editor editor = data.edit();
                        // The first such packet after a reset stores only the part after "$##",
                        // prefixed with "##", and sets consider. Later packets also store the part
                        // before, with the "$" restored, as live data.
                        if (consider == 0) {
                            editor.putString(id_ + "_vcpf", "##" + vcpf_split[1]);
                            consider = 1;
                        } else if (consider == 1) {
                            editor.putString(id_ + "_live", vcpf_split[0] + "$");
                            editor.putString(id_ + "_vcpf", "##" + vcpf_split[1]);
                        }
                        editor.apply();
                        editor.clear();
                    } else {
                        // Without a "$##" part, the whole message is the live data.
                        live_data = incomming;
                        SharedPreferences.Editor editor = data.edit();
                        editor.putString(id_ + "_live", live_data);
                        editor.apply();
                        editor.clear();
                    }
                }
                break;
                case "1": {
                    // Types 1, 5 and 8 are stored whole, under "_sta1", "_ver" and "_dvn"
                    // respectively.
                    status_1 = incomming;
                    SharedPreferences.Editor editor = data.edit();
                    editor.putString(id_ + "_sta1", status_1);
                    editor.apply();
                    editor.clear();
                }
                break;
                case "4": {
                    user_status = incomming;
                    // Fields 3 to 12 are ten user slots. A message with fewer than 13 fields
                    // throws before any preference is written.
                    userSlot1 = splt[3];
                    userSlot2 = splt[4];
                    userSlot3 = splt[5];
                    userSlot4 = splt[6];
                    userSlot5 = splt[7];
                    userSlot6 = splt[8];
                    userSlot7 = splt[9];
                    userSlot8 = splt[10];
                    userSlot9 = splt[11];
                    userSlot0 = splt[12];
                    // The first slot that contains the stored login number decides the state:
                    // slots 1 to 9 give "a1" to "a9", and slot 10 gives "a0".
                    if (userSlot1.contains(login.getString("login_number", ""))) {
                        in = login.edit();
                        in.putString(id_ + "_user_state", "a1");
                        in.apply();
                        in.clear();
                    } else if (userSlot2.contains(login.getString("login_number", ""))) {
                        in = login.edit();
                        in.putString(id_ + "_user_state", "a2");
                        in.apply();
                        in.clear();
                    } else if (userSlot3.contains(login.getString("login_number", ""))) {
                        in = login.edit();
                        in.putString(id_ + "_user_state", "a3");
                        in.apply();
                        in.clear();
                    } else if (userSlot4.contains(login.getString("login_number", ""))) {
                        in = login.edit();
                        in.putString(id_ + "_user_state", "a4");
                        in.apply();
                        in.clear();
                    } else if (userSlot5.contains(login.getString("login_number", ""))) {
                        in = login.edit();
                        in.putString(id_ + "_user_state", "a5");
                        in.apply();
                        in.clear();
                    } else if (userSlot6.contains(login.getString("login_number", ""))) {
                        in = login.edit();
                        in.putString(id_ + "_user_state", "a6");
                        in.apply();
                        in.clear();
                    } else if (userSlot7.contains(login.getString("login_number", ""))) {
                        in = login.edit();
                        in.putString(id_ + "_user_state", "a7");
                        in.apply();
                        in.clear();
                    } else if (userSlot8.contains(login.getString("login_number", ""))) {
                        in = login.edit();
                        in.putString(id_ + "_user_state", "a8");
                        in.apply();
                        in.clear();
                    } else if (userSlot9.contains(login.getString("login_number", ""))) {
                        in = login.edit();
                        in.putString(id_ + "_user_state", "a9");
                        in.apply();
                        in.clear();
                    } else if (userSlot0.contains(login.getString("login_number", ""))) {
                        in = login.edit();
                        in.putString(id_ + "_user_state", "a0");
                        in.apply();
                        in.clear();
                    } else {
                        in = login.edit();
                        // No slot matched, so the state falls back to "a1".
                        in.putString(id_ + "_user_state", "a1");
                        in.apply();
                        in.clear();
                    }
                    SharedPreferences.Editor editor = data.edit();
                    // The whole message is kept; onCreateOptionsMenu reads field 3 from it.
                    editor.putString(id_ + "_user", user_status);
                    editor.apply();
                    editor.clear();
                }
                break;
                case "5":
                    version_details = incomming;
                    SharedPreferences.Editor editor = data.edit();
                    editor.putString(id_ + "_ver", version_details);
                    editor.apply();
                    editor.clear();
                    break;
                case "8": {
                    dvn_status = incomming;
                    SharedPreferences.Editor dvn_editor = data.edit();
                    dvn_editor.putString(id_ + "_dvn", dvn_status);
                    dvn_editor.apply();
                    dvn_editor.clear();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed, and the activity stays.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            // super.onBackPressed finishes the activity. The flag reset and the timer cancels
            // below still run, and onPause follows.
            SharedPreferences.Editor editor = login.edit();
            editor.putString(id_ + "_all_mode", "0");
            editor.apply();
            editor.clear();
            // When open_from was "FCM", the dashboard is started with "pager" as its "open_from"
            // extra.
            if (close == 1) {
                Intent in = new Intent(context, dashboard.class);
                in.putExtra("open_from", TAG);
                startActivity(in);
            }
            if (cd_send_all != null) {
                cd_send_all.cancel();
            }
            if (cd_http_packet != null) {
                cd_http_packet.cancel();
            }
            if (cd_http != null) {
                cd_http.cancel();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_navigation_pager_drawer, menu);
        // Reads the stored type-4 packet; its field 3 is the first user slot.
        String user_record = data.getString(id_ + "_user", "");
        String[] splt = user_record.split(",");
        try {
            user_mr = splt[3];
        } catch (Exception ignored) {
            // If no packet is stored, or it has fewer than four fields, the index throws and this
            // fixed number is used instead.
            user_mr = "9876543210";
        }
        // The valve-address entry is shown only when the first slot contains the login number.
        if (user_mr.contains(login.getString("login_number", ""))) {
            navigationView.getMenu().findItem(R.id.nav_valve_address).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_valve_address).setVisible(false);
        }
        // A stored "_send" value of "1" hides the node, mode and motor entries; any other value
        // leaves them as the layout sets them.
        String send = login.getString(id_ + "_send", "0");
        if (send.equals("1")) {
            navigationView.getMenu().findItem(R.id.nav_node).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_mode).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_motor).setVisible(false);
        }
        // Returning false keeps the options menu from being shown, so this method's effect is the
        // visibility of the drawer entries, set when the menu is created.
        return false;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each settings entry opens its screen with the same "Field" and "ID" extras.
        int id = item.getItemId();
        if (id == R.id.nav_node) {
            Intent in = new Intent(this, node_setting.class);
            in.putExtra("Field", field_name);
            in.putExtra("ID", id_);
            startActivity(in);
        } else if (id == R.id.nav_mode) {
            Intent in = new Intent(this, mode_setting.class);
            in.putExtra("Field", field_name);
            in.putExtra("ID", id_);
            startActivity(in);
        } else if (id == R.id.nav_motor) {
            Intent in = new Intent(this, all_setting.class);
            in.putExtra("Field", field_name);
            in.putExtra("ID", id_);
            startActivity(in);
        } else if (id == R.id.nav_valve_address) {
            // Removes this unit's cached valve address before opening the screen, so the screen
            // starts without the earlier value.
            SharedPreferences.Editor editor = valves_.edit();
            editor.remove(id_ + "valve_address");
            editor.apply();
            editor.clear();
            Intent in = new Intent(this, valve_address.class);
            in.putExtra("Field", field_name);
            in.putExtra("ID", id_);
            startActivity(in);

        } else if (id == R.id.nav_log) {
            Intent in = new Intent(this, log.class);
            in.putExtra("Field", field_name);
            in.putExtra("ID", id_);
            startActivity(in);
        } else if (id == R.id.nav_about) {
            Dialog info;
            // Lollipop and newer use a Material alert dialog theme; older releases use the
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                info = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                info = new Dialog(this);
            }
            info.requestWindowFeature(Window.FEATURE_NO_TITLE);
            info.setContentView(R.layout.layout_info);
            info.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
            info.show();
        }
        // The drawer closes after any selection, and returning true marks the item as selected.
        drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Socket messages arrive here under "data_msg_out", and a "close" or "web_stop" extra
            // signals a restart. getExtras must not be null, which holds for this class's own
            // broadcasts.
            response = intent.getExtras().getString("data_msg_out");
            web_stop = intent.getExtras().getString("web_stop");
            // web_stop restarts the transport at once. consider is cleared first, so the "close"
            // broadcast caused by closing the socket fails the check below and does not start a
            // second connection.
            if (web_stop != null) {
                try {
                    consider = 0;
                    mWebSocketClient.close();
                    check_connectivity();
                } catch (Exception e) {
                    Log.e(TAG, "Unable to stop web socket " + e.toString());
                }
            }
            response_close = intent.getExtras().getString("close");
            if (response_close != null) {
                try {
                    // Reconnects after 5 s, but only once a type-0 packet with a "$##" part has
                    // been stored since the last reset. Clearing consider first means further
                    // close broadcasts are ignored until it is set again.
                    if (consider != 0) {
                        consider = 0;
                        mWebSocketClient.close();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                check_connectivity();
                            }
                        }, 5000);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to stop web socket " + e.toString());
                }
            }
        }
    };
}
