/*
 * Shows the nine admin-number slots of one unit and sends add, modify, delete and refresh commands
 * for them to a web endpoint as query strings. update() fills the slot fields and labels from a
 * comma-separated preference string. It runs on resume and whenever a matching broadcast arrives,
 * so the screen shows whatever another component last stored there. Tapping slots 2 to 9 opens
 * either the edit activity (API 21 and up), whose result returns through onActivityResult, or a
 * built-in dialog whose buttons set the shared message and entry fields and then call alert().
 * alert() asks for confirmation and hands one or two URLs to the UserMaintenance task, which sends
 * them through HTTPHandler off the main thread.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class user_maintenance extends AppCompatActivity {
    /**
     * Edit dialog used below API 21; a new one is built on every slot tap, and alert()'s Yes
     * handler closes it.
     */
    Dialog dialog;
    /**
     * data holds the per-unit user string read by update(); login holds the login number, the
     * country code under "CCP" and the per-unit user state sent with every request.
     */
    SharedPreferences data, login;
    /**
     * Number labels for slots 1 to 9; update() writes all of them from preferences, and
     * onActivityResult writes one of them after an edit.
     */
    TextView text_a1_number, text_a2_number, text_a3_number, text_a4_number, text_a5_number, text_a6_number, text_a7_number, text_a8_number, text_a9_number;
    /**
     * Slot title labels; onCreate gives click listeners only to text_a2 through text_a9, so slot 1
     * has no tap action on this screen.
     */
    TextView text_a1, text_a2, text_a3, text_a4, text_a5, text_a6, text_a7, text_a8, text_a9;
    ImageView img_refresh;

    /**
     * id_ and field_name come from the launching intent and are reused in every request and in the
     * home action. message is shared by the send and delete buttons and the broadcast receiver, so
     * its value is whichever of them wrote last. user_maintenance_url keeps the most recently
     * built request.
     */
    String id_, field_name, message, number, user_maintenance_url;
    /**
     * Raw values from fields 3 to 11 of the stored user string, set by update(). They stay null
     * until update() has succeeded once, yet the dialog code calls contains and substring on them.
     */
    String userSlot1, userSlot2, userSlot3, userSlot4, userSlot5, userSlot6, userSlot7, userSlot8, userSlot9;
    Context context = this;
    /**
     * Request code passed with the edit activity launch; onActivityResult does not compare it.
     */
    private int RC_PICK = 100;
    String TAG = "user_maintenance";
    /**
     * 0 means add and 1 means modify. Each send button sets it before calling alert(), whose Yes
     * handler sends one request for 0 and a delete followed by the new number for 1. The delete
     * buttons leave it unchanged.
     */
    int entry = 0;

    /**
     * Holds the two custom actions added in onCreate; onResume registers the receiver with it.
     */
    IntentFilter intentFilter;

    /**
     * Runs while the activity is resumed and reacts to the two actions in intentFilter by stopping
     * the refresh spin and reloading the slots from preferences.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras key depends on the action: SMS_RECEIVED reads "sms_message", and any
            // other action (here DCON_RECEIVED) reads "data_msg_out". The value overwrites the
            // shared message field but is not otherwise used by this class.
            message = intent.getExtras().getString("SMS_RECEIVED".equals(intent.getAction()) ? "sms_message" : "data_msg_out");

            try {
                // Stops the rotation started by the refresh tap, so the spinner ends as soon as
                // new data arrives instead of waiting for the 130 second timer.
                img_refresh.clearAnimation();
                // update() throws if the stored string has fewer than 12 comma-separated fields.
                // The catch below keeps the receiver from crashing and leaves the old labels in
                // place.
                update();
            } catch (Exception e) {
                // Only logged; the labels stay as they were.
                Log.e(TAG, "Message db null " + e.toString());
            }
        }
    };

    /**
     * Binds the views, reads the unit from the intent, and installs the refresh handler and the
     * handlers for slots 2 to 9. Loading the slot data is left to onResume, which always follows
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_maintenance);
        //Getting unit id from previous activity
        id_ = getIntent().getExtras().getString("ID");
        // Both extras must be present, because field_name is upper-cased for the title straight
        // away and is passed on again by the home menu action.
        field_name = getIntent().getExtras().getString("Field");
        setTitle(field_name.toUpperCase());

        //intent filter for sms
        intentFilter = new IntentFilter();
        // These are app-defined action strings, matched only by broadcasts sent with exactly these
        // names.
        intentFilter.addAction("SMS_RECEIVED");
        intentFilter.addAction("DCON_RECEIVED");

        //Loading shared preferences
        data = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Both preference files are opened once here and read again on every request, so any
        // change made elsewhere is used by the next URL.
        login = getSharedPreferences("Login", Context.MODE_PRIVATE);

        // Number labels; the ids must exist in activity_user_maintenance or the later setText
        // calls fail.
        text_a1_number = findViewById(R.id.text_a1_number);
        text_a2_number = findViewById(R.id.text_a2_number);
        text_a3_number = findViewById(R.id.text_a3_number);
        text_a4_number = findViewById(R.id.text_a4_number);
        text_a5_number = findViewById(R.id.text_a5_number);
        text_a6_number = findViewById(R.id.text_a6_number);
        text_a7_number = findViewById(R.id.text_a7_number);
        text_a8_number = findViewById(R.id.text_a8_number);
        text_a9_number = findViewById(R.id.text_a9_number);

        // Title labels, used as click targets and as the shared-element source for the edit
        // activity transition.
        text_a1 = findViewById(R.id.text_a1);
        text_a2 = findViewById(R.id.text_a2);
        text_a3 = findViewById(R.id.text_a3);
        text_a4 = findViewById(R.id.text_a4);
        text_a5 = findViewById(R.id.text_a5);
        text_a6 = findViewById(R.id.text_a6);
        text_a7 = findViewById(R.id.text_a7);
        text_a8 = findViewById(R.id.text_a8);
        text_a9 = findViewById(R.id.text_a9);

        // Refresh control that asks the unit to report its data again.
        img_refresh = findViewById(R.id.img_refresh_user);

        //Refresh button
        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Starts the rotate animation as a busy indicator; either the receiver or the
                // timer below clears it.
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
                img_refresh.startAnimation(anim);

                // 130000 ms total with 1000 ms ticks. The ticks do nothing, and onFinish only
                // stops the spin, so the indicator gives up after 130 seconds if no broadcast has
                // arrived. A second tap starts another independent timer.
                new CountDownTimer(130000, 1000) {
                    @Override
                    public void onTick(long l)
                    {

                    }

                    @Override
                    public void onFinish() {
                        // Clearing an animation that the receiver has already cleared has no
                        // further effect.
                        img_refresh.clearAnimation();
                    }
                }.start();

                try {
                    // A fresh Random per request; the value is sent as random_no.
                    Random r1 = new Random();
                    // nextInt(90000) returns 0 to 89999, so adding 10000 always gives a five-digit
                    // number from 10000 to 99999.
                    int randomNo = r1.nextInt(90000) + 10000;
                    // API 21 and up uses HTTPS, and older versions use plain HTTP; the query
                    // string is otherwise identical. The same split recurs for every request in
                    // this class.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // Refresh query: cmd is the literal "ID", date comes from time1(), user is
                        // the stored per-unit state upper-cased (a missing value gives "a1", sent
                        // as "A1"), and mobile_no is the login number or empty. URLEncoder uses
                        // form encoding, so the space in the date becomes + and each colon becomes
                        // %3A.
                        user_maintenance_url = "https://device-portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                "&cmd=" + URLEncoder.encode("ID", "UTF-8") + "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                "&random_no=" + URLEncoder.encode("" + randomNo, "UTF-8");

                        // The task sends the request and discards the response. The screen changes
                        // only when a broadcast triggers update().
                        UserMaintenance userMaintenance = new UserMaintenance(user_maintenance_url);
                        userMaintenance.execute();
                    }
                    else
                        {
                        user_maintenance_url = "http://device-portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                "&cmd=" + URLEncoder.encode("ID", "UTF-8") + "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                "&random_no=" + URLEncoder.encode("" + randomNo, "UTF-8");

                        // Same request as the HTTPS branch, sent over HTTP.
                        UserMaintenance userMaintenance = new UserMaintenance(user_maintenance_url);
                        userMaintenance.execute();
                    }
                } catch (Exception e) {
                    // An encoding failure lands here before execute(), so no request is sent and
                    // the spinner keeps turning until the timer ends.
                    Log.e(TAG, "URL error " + e.toString());
                }

            }
        });

        // Slot 2 handler. The handlers for slots 3 to 9 below follow the same steps and differ
        // only in the slot code, the label text and the userSlot field they read.
        text_a2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {

                // API 21 and up edits the slot in a separate activity with a scene transition;
                // older versions build the same layout as a Dialog on this screen.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent intent = new Intent(context, edit.class);
                    // Animates from the tapped title into the edit screen under the shared
                    // transition name "transition_dialog".
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(user_maintenance.this, text_a2, "transition_dialog");

                    // The edit activity receives the slot code, the current stored value of the
                    // slot and the unit id; its answer comes back through onActivityResult.
                    intent.putExtra("User", "A2");
                    intent.putExtra("User_number", userSlot2);
                    intent.putExtra("ID", id_);
                    // Started for a result with RC_PICK, so closing the edit screen calls
                    // onActivityResult on this activity.
                    user_maintenance.this.startActivityForResult(intent, RC_PICK, options.toBundle());
                }
                else
                {
                    // Older-API path: the dialog reuses the activity_edit layout, so the view ids
                    // below must exist in that layout.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The alpha byte of the colour is 00, which makes the window background fully
                    // transparent and leaves only the layout visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00999999")));
                    dialog.setContentView(R.layout.activity_edit);

                    // Views from the dialog's content; the final ones are captured by the button
                    // listeners below.
                    final TextView text = (TextView) dialog.findViewById(R.id.text_user);
                    final CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp_edit);
                    final EditText edit_user_number = (EditText) dialog.findViewById(R.id.edit_mobile_edit);
                    Button send_btn = (Button) dialog.findViewById(R.id.btn_edit_send);
                    Button del_btn = (Button) dialog.findViewById(R.id.btn_edit_delete);

                    //Slide transition
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    // The window animation is set before show() so the dialog slides in as it
                    // opens.
                    wmlp.windowAnimations = R.style.Dialog_anim;
                    dialog.show();

                    // Heading shown in the dialog for this slot.
                    text.setText("Admin-2");

                    //Default country
                    ccp.setCountryForPhoneCode(Integer.parseInt(login.getString("CCP", "91")));
                    // A stored value containing "Not" is treated as an empty slot: it is shown as
                    // the hint and the button reads ADD. Any other value is treated as a
                    // programmed number and the button reads MODIFY.
                    if (userSlot2.contains("Not"))
                    {
                        edit_user_number.setHint(userSlot2);
                        send_btn.setText("ADD");
                    }
                    else
                    {
                        // Strips as many leading characters as the stored country code has. With
                        // the default "91", a stored "9112345" gives the hint "12345". A value
                        // shorter than the code throws here. The stored CCP must also be numeric
                        // for the parseInt call just above.
                        edit_user_number.setHint(userSlot2.substring(login.getString("CCP", "91").length()));
                        send_btn.setText("MODIFY");
                    }

                    // Builds the device command from the chosen country and the typed number and
                    // asks for confirmation through alert().
                    send_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The mode comes from the hint: only the exact text "Not Programmed"
                            // selects add (entry 0). Every other hint, including the trimmed
                            // stored number, selects modify (entry 1).
                            if (edit_user_number.getHint().toString().equals("Not Programmed")) {
                                entry = 0;
                                number = edit_user_number.getText().toString();
                                // An empty field shows a toast and sends nothing; the dialog stays
                                // open for another try.
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    // Command layout: "A2", then the picker's
                                    // getFullNumberWithPlus() output, then the typed digits, then
                                    // "*#". The result is stored in the shared message field.
                                    message = "A2" + ccp.getFullNumberWithPlus() + number + "*#";
                                    // alert() takes the slot code from the last two characters of
                                    // this title ("Add A2" gives "A2") when it builds the delete
                                    // step of a modify.
                                    alert("Add A2", "add Admin-2 number", message);
                                }
                            } else {
                                entry = 1;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    message = "A2" + ccp.getFullNumberWithPlus() + number + "*#";
                                    // The modify branch builds the same command as the add branch;
                                    // only entry differs and decides whether alert() removes the
                                    // old number first.
                                    alert("Add A2", "add Admin-2 number", message);
                                }
                            }
                        }
                    });

                    // Delete sends just the slot code followed by a minus sign.
                    del_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // "A2-" is the same form alert() builds for the first step of a
                            // modify.
                            message = "A2-";
                            // entry is not touched here, so alert() follows whatever mode the last
                            // send button stored.
                            alert("Delete A2", "delete Admin-2 number", message);
                        }
                    });
                }
            }
        });

        // Slot 3 handler, the same flow as slot 2 with the A3 code, the "Admin-3" heading and
        // userSlot3.
        text_a3.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // API 21 and up goes to the edit activity; otherwise the inline dialog below is
                // used.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent intent = new Intent(context, edit.class);
                    // The transition starts from text_a3, the title that was tapped.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(user_maintenance.this, text_a3, "transition_dialog");

                    // Slot code A3 and the current slot value tell the edit screen which slot it
                    // is changing.
                    intent.putExtra("User", "A3");
                    intent.putExtra("User_number", userSlot3);
                    intent.putExtra("ID", id_);
                    user_maintenance.this.startActivityForResult(intent, RC_PICK, options.toBundle());
                }
                else
                {
                    // Each tap creates a new dialog and stores it in the shared field, which
                    // alert() later dismisses.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00999999")));
                    dialog.setContentView(R.layout.activity_edit);

                    final TextView text = (TextView) dialog.findViewById(R.id.text_user);
                    final CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp_edit);
                    final EditText edit_user_number = (EditText) dialog.findViewById(R.id.edit_mobile_edit);
                    Button send_btn = (Button) dialog.findViewById(R.id.btn_edit_send);
                    Button del_btn = (Button) dialog.findViewById(R.id.btn_edit_delete);

                    //Slide transition
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.Dialog_anim;
                    dialog.show();

                    text.setText("Admin-3");

                    //Default country
                    ccp.setCountryForPhoneCode(Integer.parseInt(login.getString("CCP", "91")));

                    // An empty slot shows its stored text as hint and offers ADD; a programmed
                    // slot offers MODIFY with the code-stripped number as hint.
                    if (userSlot3.contains("Not"))
                    {
                        edit_user_number.setHint(userSlot3);
                        send_btn.setText("ADD");
                    }
                    else
                    {
                        // Hint is the stored number without the leading country-code characters,
                        // as for slot 2.
                        edit_user_number.setHint(userSlot3.substring(login.getString("CCP", "91").length()));
                        send_btn.setText("MODIFY");
                    }

                    send_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The exact hint "Not Programmed" selects add; anything else selects
                            // modify.
                            if (edit_user_number.getHint().toString().equals("Not Programmed")) {
                                entry = 0;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    // Command for slot 3, for example "A3" + picker output +
                                    // digits + "*#".
                                    message = "A3" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A3", "add Admin-3 number", message);
                                }
                            } else {
                                entry = 1;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    message = "A3" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A3", "add Admin-3 number", message);
                                }
                            }
                        }
                    });

                    del_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Delete command for slot 3.
                            message = "A3-";
                            alert("Delete A3", "delete Admin-3 number", message);
                        }
                    });
                }
            }
        });

        // Slot 4 handler, the same flow with A4 values.
        text_a4.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // Version split between the edit activity and the inline dialog.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent intent = new Intent(context, edit.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(user_maintenance.this, text_a4, "transition_dialog");

                    // Extras identify slot A4, its current value and the unit.
                    intent.putExtra("User", "A4");
                    intent.putExtra("User_number", userSlot4);
                    intent.putExtra("ID", id_);
                    user_maintenance.this.startActivityForResult(intent, RC_PICK, options.toBundle());
                }
                else
                {
                    // Inline dialog for slot 4 on older versions.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00999999")));
                    dialog.setContentView(R.layout.activity_edit);

                    final TextView text = (TextView) dialog.findViewById(R.id.text_user);
                    final CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp_edit);
                    final EditText edit_user_number = (EditText) dialog.findViewById(R.id.edit_mobile_edit);
                    Button send_btn = (Button) dialog.findViewById(R.id.btn_edit_send);
                    Button del_btn = (Button) dialog.findViewById(R.id.btn_edit_delete);

                    //Slide transition
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.Dialog_anim;
                    dialog.show();

                    text.setText("Admin-4");

                    //Default country
                    ccp.setCountryForPhoneCode(Integer.parseInt(login.getString("CCP", "91")));

                    // Chooses ADD or MODIFY from the stored slot 4 value.
                    if (userSlot4.contains("Not"))
                    {
                        edit_user_number.setHint(userSlot4);
                        send_btn.setText("ADD");
                    }
                    else
                    {
                        // The country-code prefix is removed by length only; its characters are
                        // not compared with the stored number.
                        edit_user_number.setHint(userSlot4.substring(login.getString("CCP", "91").length()));
                        send_btn.setText("MODIFY");
                    }

                    send_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Mode selection for slot 4; entry is written before the empty-field
                            // check.
                            if (edit_user_number.getHint().toString().equals("Not Programmed")) {
                                entry = 0;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    // Slot 4 command string built from the picker output and the
                                    // typed digits.
                                    message = "A4" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A4", "add Admin-4 number", message);
                                }
                            } else {
                                entry = 1;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    message = "A4" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A4", "add Admin-4 number", message);
                                }
                            }
                        }
                    });

                    del_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Delete command for slot 4.
                            message = "A4-";
                            alert("Delete A4", "delete Admin-4 number", message);
                        }
                    });
                }
            }
        });
        // Slot 5 handler, the same flow with A5 values.
        text_a5.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {

                // Version split as in the other slots.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent intent = new Intent(context, edit.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(user_maintenance.this, text_a5, "transition_dialog");

                    // Slot code, stored value and unit id for the edit activity.
                    intent.putExtra("User", "A5");
                    intent.putExtra("User_number", userSlot5);
                    intent.putExtra("ID", id_);
                    user_maintenance.this.startActivityForResult(intent, RC_PICK, options.toBundle());
                }
                else
                {
                    // Older-API dialog for slot 5.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00999999")));
                    dialog.setContentView(R.layout.activity_edit);

                    final TextView text = (TextView) dialog.findViewById(R.id.text_user);
                    final CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp_edit);
                    final EditText edit_user_number = (EditText) dialog.findViewById(R.id.edit_mobile_edit);
                    Button send_btn = (Button) dialog.findViewById(R.id.btn_edit_send);
                    Button del_btn = (Button) dialog.findViewById(R.id.btn_edit_delete);

                    //Slide transition
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.Dialog_anim;
                    dialog.show();

                    text.setText("Admin-5");

                    //Default country
                    ccp.setCountryForPhoneCode(Integer.parseInt(login.getString("CCP", "91")));

                    // ADD for a stored value containing "Not", MODIFY otherwise.
                    if (userSlot5.contains("Not"))
                    {
                        edit_user_number.setHint(userSlot5);
                        send_btn.setText("ADD");
                    }
                    else
                    {
                        // Hint without the leading country-code characters.
                        edit_user_number.setHint(userSlot5.substring(login.getString("CCP", "91").length()));
                        send_btn.setText("MODIFY");
                    }

                    send_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The hint decides between add and modify for slot 5.
                            if (edit_user_number.getHint().toString().equals("Not Programmed")) {
                                entry = 0;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    // Slot 5 command string.
                                    message = "A5" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A5", "add Admin-5 number", message);
                                }
                            } else {
                                entry = 1;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    message = "A5" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A5", "add Admin-5 number", message);
                                }
                            }
                        }
                    });

                    del_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Delete command for slot 5.
                            message = "A5-";
                            alert("Delete A5", "delete Admin-5 number", message);
                        }
                    });
                }
            }
        });

        // Slot 6 handler, the same flow with A6 values.
        text_a6.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {

                // Version split between the activity and the dialog.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent intent = new Intent(context, edit.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(user_maintenance.this, text_a6, "transition_dialog");

                    // Extras for slot A6.
                    intent.putExtra("User", "A6");
                    intent.putExtra("User_number", userSlot6);
                    intent.putExtra("ID", id_);
                    user_maintenance.this.startActivityForResult(intent, RC_PICK, options.toBundle());
                }
                else
                {
                    // Older-API dialog for slot 6.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00999999")));
                    dialog.setContentView(R.layout.activity_edit);

                    final TextView text = (TextView) dialog.findViewById(R.id.text_user);
                    final CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp_edit);
                    final EditText edit_user_number = (EditText) dialog.findViewById(R.id.edit_mobile_edit);
                    Button send_btn = (Button) dialog.findViewById(R.id.btn_edit_send);
                    Button del_btn = (Button) dialog.findViewById(R.id.btn_edit_delete);

                    //Slide transition
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.Dialog_anim;
                    dialog.show();

                    text.setText("Admin-6");

                    //Default country
                    ccp.setCountryForPhoneCode(Integer.parseInt(login.getString("CCP", "91")));

                    // ADD or MODIFY chosen from userSlot6, which update() must already have set.
                    if (userSlot6.contains("Not"))
                    {
                        edit_user_number.setHint(userSlot6);
                        send_btn.setText("ADD");
                    }
                    else
                    {
                        // Hint without the leading country-code characters.
                        edit_user_number.setHint(userSlot6.substring(login.getString("CCP", "91").length()));
                        send_btn.setText("MODIFY");
                    }

                    send_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Add versus modify for slot 6.
                            if (edit_user_number.getHint().toString().equals("Not Programmed")) {
                                entry = 0;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    // Slot 6 command string.
                                    message = "A6" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A6", "add Admin-6 number", message);
                                }
                            } else {
                                entry = 1;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    message = "A6" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A6", "add Admin-6 number", message);
                                }
                            }
                        }
                    });

                    del_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Delete command for slot 6.
                            message = "A6-";
                            alert("Delete A6", "delete Admin-6 number", message);
                        }
                    });
                }

            }
        });
        // Slot 7 handler, the same flow with A7 values.
        text_a7.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // Version split between the activity and the dialog.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent intent = new Intent(context, edit.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(user_maintenance.this, text_a7, "transition_dialog");

                    // Extras for slot A7.
                    intent.putExtra("User", "A7");
                    intent.putExtra("User_number", userSlot7);
                    intent.putExtra("ID", id_);
                    user_maintenance.this.startActivityForResult(intent, RC_PICK, options.toBundle());
                }
                else
                {
                    // Older-API dialog for slot 7.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00999999")));
                    dialog.setContentView(R.layout.activity_edit);

                    final TextView text = (TextView) dialog.findViewById(R.id.text_user);
                    final CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp_edit);
                    final EditText edit_user_number = (EditText) dialog.findViewById(R.id.edit_mobile_edit);
                    Button send_btn = (Button) dialog.findViewById(R.id.btn_edit_send);
                    Button del_btn = (Button) dialog.findViewById(R.id.btn_edit_delete);

                    //Slide transition
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.Dialog_anim;
                    dialog.show();

                    text.setText("Admin-7");

                    //Default country
                    ccp.setCountryForPhoneCode(Integer.parseInt(login.getString("CCP", "91")));

                    // ADD or MODIFY chosen from the stored slot 7 value.
                    if (userSlot7.contains("Not"))
                    {
                        edit_user_number.setHint(userSlot7);
                        send_btn.setText("ADD");
                    }
                    else
                    {
                        // Hint without the leading country-code characters.
                        edit_user_number.setHint(userSlot7.substring(login.getString("CCP", "91").length()));
                        send_btn.setText("MODIFY");
                    }

                    send_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Add versus modify for slot 7.
                            if (edit_user_number.getHint().toString().equals("Not Programmed")) {
                                entry = 0;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    // Slot 7 command string.
                                    message = "A7" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A7", "add Admin-7 number", message);
                                }
                            } else {
                                entry = 1;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    message = "A7" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A7", "add Admin-7 number", message);
                                }
                            }
                        }
                    });

                    del_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Delete command for slot 7.
                            message = "A7-";
                            alert("Delete A7", "delete Admin-7 number", message);
                        }
                    });
                }
            }
        });

        // Slot 8 handler, the same flow with A8 values.
        text_a8.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // Version split between the activity and the dialog.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent intent = new Intent(context, edit.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(user_maintenance.this, text_a8, "transition_dialog");

                    // Extras for slot A8.
                    intent.putExtra("User", "A8");
                    intent.putExtra("User_number", userSlot8);
                    intent.putExtra("ID", id_);
                    user_maintenance.this.startActivityForResult(intent, RC_PICK, options.toBundle());
                }
                else
                {
                    // Older-API dialog for slot 8.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00999999")));
                    dialog.setContentView(R.layout.activity_edit);

                    final TextView text = (TextView) dialog.findViewById(R.id.text_user);
                    final CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp_edit);
                    final EditText edit_user_number = (EditText) dialog.findViewById(R.id.edit_mobile_edit);
                    Button send_btn = (Button) dialog.findViewById(R.id.btn_edit_send);
                    Button del_btn = (Button) dialog.findViewById(R.id.btn_edit_delete);

                    //Slide transition
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.Dialog_anim;
                    dialog.show();

                    text.setText("Admin-8");

                    //Default country
                    ccp.setCountryForPhoneCode(Integer.parseInt(login.getString("CCP", "91")));

                    // ADD or MODIFY chosen from the stored slot 8 value.
                    if (userSlot8.contains("Not"))
                    {
                        edit_user_number.setHint(userSlot8);
                        send_btn.setText("ADD");
                    }
                    else
                    {
                        // Hint without the leading country-code characters.
                        edit_user_number.setHint(userSlot8.substring(login.getString("CCP", "91").length()));
                        send_btn.setText("MODIFY");
                    }

                    send_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Add versus modify for slot 8.
                            if (edit_user_number.getHint().toString().equals("Not Programmed")) {
                                entry = 0;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    // Slot 8 command string.
                                    message = "A8" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A8", "add Admin-8 number", message);
                                }
                            } else {
                                entry = 1;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    message = "A8" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A8", "add Admin-8 number", message);
                                }
                            }
                        }
                    });

                    del_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Delete command for slot 8.
                            message = "A8-";
                            alert("Delete A8", "delete Admin-8 number", message);
                        }
                    });
                }
            }
        });
        // Slot 9 handler, the last of the editable slots, with A9 values.
        text_a9.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {

                // Version split between the activity and the dialog.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent intent = new Intent(context, edit.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(user_maintenance.this, text_a9, "transition_dialog");

                    // Extras for slot A9.
                    intent.putExtra("User", "A9");
                    intent.putExtra("User_number", userSlot9);
                    intent.putExtra("ID", id_);
                    user_maintenance.this.startActivityForResult(intent, RC_PICK, options.toBundle());
                }
                else
                {
                    // Older-API dialog for slot 9.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00999999")));
                    dialog.setContentView(R.layout.activity_edit);

                    final TextView text = (TextView) dialog.findViewById(R.id.text_user);
                    final CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp_edit);
                    final EditText edit_user_number = (EditText) dialog.findViewById(R.id.edit_mobile_edit);
                    Button send_btn = (Button) dialog.findViewById(R.id.btn_edit_send);
                    Button del_btn = (Button) dialog.findViewById(R.id.btn_edit_delete);

                    //Slide transition
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.Dialog_anim;
                    dialog.show();

                    text.setText("Admin-9");

                    //Default country
                    ccp.setCountryForPhoneCode(Integer.parseInt(login.getString("CCP", "91")));

                    // ADD or MODIFY chosen from the stored slot 9 value.
                    if (userSlot9.contains("Not"))
                    {
                        edit_user_number.setHint(userSlot9);
                        send_btn.setText("ADD");
                    }
                    else
                    {
                        // Hint without the leading country-code characters.
                        edit_user_number.setHint(userSlot9.substring(login.getString("CCP", "91").length()));
                        send_btn.setText("MODIFY");
                    }

                    send_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Add versus modify for slot 9.
                            if (edit_user_number.getHint().toString().equals("Not Programmed")) {
                                entry = 0;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    // Slot 9 command string.
                                    message = "A9" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A9", "add Admin-9 number", message);
                                }
                            } else {
                                entry = 1;
                                number = edit_user_number.getText().toString();
                                if (number.equals("")) {
                                    show_toast();
                                } else {
                                    message = "A9" + ccp.getFullNumberWithPlus() + number + "*#";
                                    alert("Add A9", "add Admin-9 number", message);
                                }
                            }
                        }
                    });

                    del_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Delete command for slot 9.
                            message = "A9-";
                            alert("Delete A9", "delete Admin-9 number", message);
                        }
                    });
                }

            }
        });

    }

    //Admin alert quote
    private void alert(final String title, String sentence, final String message) {

        //Checking API versions for Alert type box
        AlertDialog.Builder builder;
        // API 21 and up uses the Material light alert theme; older versions use the default dialog
        // theme.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(title);
        // Not cancelable, so only Yes or No closes the confirmation; back presses and outside taps
        // are ignored.
        builder.setCancelable(false);

        // The sentence argument completes the question, for example "Do you want to add Admin-2
        // number?".
        builder.setMessage("Do you want to " + sentence + "?");


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {//No
            public void onClick(DialogInterface dialog, int which) {
                // No closes only this confirmation; the edit dialog underneath stays open with its
                // input.
                dialog.dismiss();

            }
        });

        // Yes sends the command. The message used inside is the final parameter, not the field, so
        // a broadcast that later overwrites the field cannot change what is sent.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {//Yes
            public void onClick(DialogInterface dialog, int which) {
                //If modify is pressed
                if (entry == 1) {
                    //First time is to delete the existing admin 'cmd=A3-'
                    try {
                        // Modify first clears the slot: the last two characters of the title give
                        // the code ("Add A5" gives "A5"), and a minus sign is appended, giving cmd
                        // "A5-".
                        Random r1 = new Random();
                        // Each request gets its own random number in 10000 to 99999.
                        int randomNo = r1.nextInt(90000) + 10000;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Same query layout as the refresh request, with the delete command as
                            // cmd.
                            user_maintenance_url = "https://device-portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                    "&cmd=" + URLEncoder.encode(title.substring(title.length() - 2) + "-", "UTF-8") + "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                    "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                    "&random_no=" + URLEncoder.encode("" + randomNo, "UTF-8");

                            UserMaintenance userMaintenance = new UserMaintenance(user_maintenance_url);
                            userMaintenance.execute();
                        } else {
                            user_maintenance_url = "http://device-portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                    "&cmd=" + URLEncoder.encode(title.substring(title.length() - 2) + "-", "UTF-8") + "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                    "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                    "&random_no=" + URLEncoder.encode("" + randomNo, "UTF-8");

                            UserMaintenance userMaintenance = new UserMaintenance(user_maintenance_url);
                            userMaintenance.execute();
                        }
                    } catch (Exception e) {
                        // If this step fails, the delayed second step below is still scheduled,
                        // because it sits outside this try block.
                        Log.e(TAG, "URL error " + e.toString());
                    }

                    // Send the new number after a short delay
                    new Handler().postDelayed(new Runnable() {
                        // Builds the second request from the confirmed message and starts another
                        // UserMaintenance task for it.
                        public void run() {

                            //Second time sends the new admin number
                            try {
                                Random r1 = new Random();
                                int randomNo = r1.nextInt(90000) + 10000;
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // cmd carries the full command, for example
                                    // "A5+<country><digits>*#", with the plus sign, star and hash
                                    // encoded by URLEncoder.
                                    user_maintenance_url = "https://device-portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                            "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                            "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                            "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                            "&random_no=" + URLEncoder.encode("" + randomNo, "UTF-8");

                                    UserMaintenance userMaintenance = new UserMaintenance(user_maintenance_url);
                                    userMaintenance.execute();
                                } else {
                                    user_maintenance_url = "http://device-portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                            "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                            "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                            "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                            "&random_no=" + URLEncoder.encode("" + randomNo, "UTF-8");

                                    UserMaintenance userMaintenance = new UserMaintenance(user_maintenance_url);
                                    userMaintenance.execute();
                                }
                            } catch (Exception e) {
                                // Only the failed second step is logged; the delete sent before it
                                // is not undone.
                                Log.e(TAG, "URL error " + e.toString());
                            }
                        }
                    }, 500);
                } else {
                    //If Add option
                    try {
                        // Add mode sends a single request carrying the confirmed command.
                        Random r1 = new Random();
                        int randomNo = r1.nextInt(90000) + 10000;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Same query layout, with the add or delete command as cmd.
                            user_maintenance_url = "https://device-portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                    "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                    "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                    "&random_no=" + URLEncoder.encode("" + randomNo, "UTF-8");

                            UserMaintenance userMaintenance = new UserMaintenance(user_maintenance_url);
                            userMaintenance.execute();
                        } else {
                            user_maintenance_url = "http://device-portal.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") +
                                    "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&date=" + URLEncoder.encode(time1(), "UTF-8") +
                                    "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") +
                                    "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") +
                                    "&random_no=" + URLEncoder.encode("" + randomNo, "UTF-8");

                            UserMaintenance userMaintenance = new UserMaintenance(user_maintenance_url);
                            userMaintenance.execute();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                }

                // Closes the edit dialog held in the activity field, not this alert. That field is
                // only assigned on the older-API path, where the dialog was opened.
                user_maintenance.this.dialog.dismiss();
            }
        });
        // The slide animation is attached to the window before show().
        AlertDialog alertDialog = builder.create();
        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.Dialog_anim; //slide animation
        alertDialog.show();
    }

    //Result from edit
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a cancelled result is processed: the edit screen returns its outcome in the
        // "MyData" extra when it finishes with that code. Other result codes are ignored.
        if (resultCode == RESULT_CANCELED) {
            try {
                //from edit class on finish
                String result = data.getStringExtra("MyData");
                // Expected format is "<text>:<slot>". For example "deleted:a3" shows "Not
                // Programmed" on slot 3, and "12345:a2" shows 12345 on slot 2. A null intent or a
                // string without a colon throws and is logged by the outer catch.
                String[] result_string = result.split(":");
                String resultText = result_string[0];
                if (resultText.equals("deleted"))
                {
                    // A delete is shown with the same text the stored data uses for an empty slot,
                    // so the ADD and MODIFY logic treats the slot as empty.
                    resultText = "Not Programmed";
                }
                // The slot key is lower case ("a1" to "a9") and matches the cases of the switch
                // below.
                final String set_text = result_string[1]; // User name

                try {
                    final String newText = resultText;
                    //Set the modified admin number
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Unknown slot keys match no case and change nothing. Only the label
                            // is set; the userSlot field keeps its old value until the next
                            // update().
                            switch (set_text) {
                                case "a1":
                                    text_a1_number.setText(newText);
                                    break;
                                case "a2":
                                    text_a2_number.setText(newText);
                                    break;
                                case "a3":
                                    text_a3_number.setText(newText);
                                    break;
                                case "a4":
                                    text_a4_number.setText(newText);
                                    break;
                                case "a5":
                                    text_a5_number.setText(newText);
                                    break;
                                case "a6":
                                    text_a6_number.setText(newText);
                                    break;
                                case "a7":
                                    text_a7_number.setText(newText);
                                    break;
                                case "a8":
                                    text_a8_number.setText(newText);
                                    break;
                                case "a9":
                                    text_a9_number.setText(newText);
                                    break;
                            }
                        }
                    }, 500);
                } catch (Exception e) {
                    // Catches only failures while scheduling; exceptions inside the posted
                    // Runnable are not caught here.
                    Log.e(TAG, "Text field empty " + e.toString());
                }
            } catch (Exception e) {
                Log.e(TAG, "No data on back " + e.toString());
            }
        }
    }

    //Empty number field
    private void show_toast() {

        // Shown by every send button when the number field is empty.
        Toast.makeText(context, "Please Enter the fields and try again", Toast.LENGTH_SHORT).show();
    }

    //current date & time
    private String time1() {
        String result = "";
        // Local time in the device's default locale and time zone, in the form yyyy-MM-dd
        // HH:mm:ss; it is sent as the date parameter.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        result = s.format(new Date());
        return result;
    }

    //Online method for Incoming SMS
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is active only while this
        // screen is in the foreground and never unregistered twice.
        unregisterReceiver(intentReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The permission argument means only senders that hold HTTPHandler.DATA_PERMISSION can
        // deliver these broadcasts to the receiver.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);

        try {
            // Reloads the slots every time the screen returns, which also picks up changes made by
            // the edit activity.
            update();
        } catch (Exception e) {
            // A missing or too-short stored string is logged, and the labels keep their layout
            // text.
            Log.e(TAG, "User Maintenance db null" + e.toString());
        }
    }

    /**
     * Reads "<unit id>_user" from the data preferences, splits it on commas, and copies fields 3
     * to 11 into userSlot1 to userSlot9 and their labels. Fields 0 to 2 are not used here.
     */
    private void update()
    {
        //3= a1, 4= a2, 5= a3, 6= a4, 7= a5, 8= a6, 9= a7, 10= a8, 11= a9

        String data_string = data.getString(id_ + "_user", "");
        // An empty or missing value splits into a single element, so index 3 throws
        // ArrayIndexOutOfBoundsException. Every caller wraps this method in try/catch.
        String[] data_string_array = data_string.split(",");

        // Field 3 belongs to slot 1 and field 11 to slot 9; the string needs at least 12 fields.
        userSlot1 = data_string_array[3];
        userSlot2 = data_string_array[4];
        userSlot3 = data_string_array[5];
        userSlot4 = data_string_array[6];
        userSlot5 = data_string_array[7];
        userSlot6 = data_string_array[8];
        userSlot7 = data_string_array[9];
        userSlot8 = data_string_array[10];
        userSlot9 = data_string_array[11];

        // Labels show the raw stored values, including any "Not Programmed" placeholder.
        text_a1_number.setText(userSlot1);
        text_a2_number.setText(userSlot2);
        text_a3_number.setText(userSlot3);
        text_a4_number.setText(userSlot4);
        text_a5_number.setText(userSlot5);
        text_a6_number.setText(userSlot6);
        text_a7_number.setText(userSlot7);
        text_a8_number.setText(userSlot8);
        text_a9_number.setText(userSlot9);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the home menu, which holds the action handled below.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_home:
                // Returns to the navigation pager for the same unit and names this screen as the
                // source through open_from.
                Intent intent = new Intent(this, navigation_pager.class);
                intent.putExtra("Field", field_name);
                intent.putExtra("ID", id_);
                intent.putExtra("open_from", TAG);
                // CLEAR_TOP reuses an existing navigation_pager instance and removes the
                // activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // This screen is finished explicitly as well, so it does not stay behind the home
                // screen.
                finish();
                break;
        }
        // Falls through to the superclass for every item, including the handled home action.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Background task that sends one request URL; every command in this class creates a new
     * instance, since an AsyncTask can be executed only once.
     */
    @SuppressLint("StaticFieldLeak")
    private class UserMaintenance extends AsyncTask<Void, Void, Void> {
        String url;
        /**
         * The argument is the complete request URL built by the caller.
         */
        public UserMaintenance(String cmd) {

            this.url = cmd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // A new HTTPHandler is created for each request on the background thread and given the
            // activity context.
            HTTPHandler sh = new HTTPHandler(context);

            // Making a request to url
            sh.makeServiceCall(url, context);
            // The task returns no data; any result from makeServiceCall is dropped, and
            // onPostExecute only calls the superclass.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }
}
