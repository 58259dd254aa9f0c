/*
 * Lets a user pick valves for one unit, choose either a run time or a flow amount, and send a
 * manual-mode command to that unit. The unit is named by the "ID" extra. The valve selection is
 * read from the "Valve" preferences under the unit id plus "manual_valve". onResume turns that
 * selection into the command prefix in sendCommand and fills the grid, and onPause deletes it
 * again. Saving sends the command over HTTP through GetContacts and then polls for an
 * acknowledgement on a countdown timer, or sends it by SMS when the stored communication status is
 * above 1.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class manual extends AppCompatActivity {
    TextView text_valve_name, text_set_time;
    ImageView img_add_valve;
    Button btn_time, btn_flow, btn_save, btn_cancel;
    /**
     * 0 selects time input and 1 selects flow input; as an int field it starts at 0, which matches
     * the time view shown on creation.
     */
    int click_type;
    /**
     * sendCommand is set only by list_valves, which runs from onResume when a selection is stored,
     * so it holds the "V...ON" prefix of the outgoing message.
     */
    String sendCommand, id_, time_hour, time_minute, timer, msg, field_name, mode, way;
    SharedPreferences valve_s, mode_s, login;
    String TAG = "manual", manual_url;
    ManualAdapter adapter;
    ArrayList<String> selected;
    GridView gridView;
    /**
     * dcf pads hours and minutes to two digits, dcf1 pads valve numbers to three, and dcf2 pads
     * flow values to six.
     */
    DecimalFormat dcf, dcf1, dcf2;
    EditText edit_set_flow;
    /**
     * Kept in a field so that onFinish can restart the same timer for another polling round.
     */
    CountDownTimer cd_timer;
    String random_response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        // getExtras() must be non-null; "way" must also be present, because the Yes handler in
        // alert calls way.equals on it.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");
        mode = getIntent().getExtras().getString("mode");
        way=getIntent().getExtras().getString("way");

        setTitle("Manual Mode");

        selected = new ArrayList<>();

        valve_s = getSharedPreferences("Valve", MODE_PRIVATE);
        login = getSharedPreferences("Login", MODE_PRIVATE);
        mode_s = getSharedPreferences("Mode", MODE_PRIVATE);

        img_add_valve = (ImageView) findViewById(R.id.img_manual_valve);
        text_valve_name = (TextView) findViewById(R.id.text_valve_name_manual);
        text_set_time = (TextView) findViewById(R.id.text_time_manual);
        btn_time = (Button) findViewById(R.id.btn_time_manual);
        btn_flow = (Button) findViewById(R.id.btn_flow_manual);
        gridView = (GridView) findViewById(R.id.gridID);
        btn_save = (Button) findViewById(R.id.btn_manual_send);
        btn_cancel = (Button) findViewById(R.id.btn_manual_cancel);

        dcf = new DecimalFormat("00");
        edit_set_flow = (EditText) findViewById(R.id.edit_time_manual);
        dcf1 = new DecimalFormat("000");
        dcf2 = new DecimalFormat("000000");

        text_set_time.setVisibility(View.VISIBLE);
        edit_set_flow.setVisibility(View.GONE);

        btn_flow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to flow clears any earlier flow entry, and switching back to time
                // clears the time label, so a value from the other mode is never reused.
                click_type = 1;
                btn_time.setBackgroundResource(R.drawable.btn_grey_left);
                btn_flow.setBackgroundResource(R.drawable.btn_blue_right);
                text_set_time.setVisibility(View.GONE);
                edit_set_flow.setText("");
                edit_set_flow.setVisibility(View.VISIBLE);
            }
        });

        btn_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_type = 0;
                btn_time.setBackgroundResource(R.drawable.btn_blue_left);
                btn_flow.setBackgroundResource(R.drawable.btn_grey_right);
                text_set_time.setText("");
                text_set_time.setVisibility(View.VISIBLE);
                edit_set_flow.setVisibility(View.GONE);
            }
        });

        img_add_valve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no irrigation valves stored for this unit, the category list is requested
                // from the server in the background. The toast appears at once, without waiting
                // for that request.
                if (valve_s.getString(id_ + "_irrigation_valves", "").equals("")) {
                    try {
                        manual_url = "https://server.example/http.php?action=valve_category&valve_type=irrigation&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&device_type=DCON";
                        new GetContacts(manual_url).execute();
                    } catch (Exception e) {
                        Log.e(TAG, "URL error " + e.toString());
                    }
                    show_toast("There are no valves added to the unit\nPlease add and try again");
                } else {
                    Intent i = new Intent(manual.this, ManualListAllValve.class);
                    i.putExtra("ID", id_);
                    startActivity(i);
                }
            }
        });

        // The valve name opens the picker directly, without the empty check that the add image
        // performs.
        text_valve_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(manual.this, ManualListAllValve.class);
                i.putExtra("ID", id_);
                startActivity(i);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored valve selection is required before either input mode is checked.
                if (valve_s.getString(id_ + "manual_valve", "").equals("")) {
                    show_toast("Please select the valve");
                } else if (click_type == 0) {
                    // Splitting happens before the empty check, but the empty branch runs before
                    // split_time[1] would be read. For example, "02:30" with sendCommand
                    // "V001,004ON" gives "V001,004ON 02 30".
                    String[] split_time = text_set_time.getText().toString().split(":");
                    if (text_set_time.getText().toString().equals("")) {
                        show_toast("Please set the time");
                    } else {
                        msg = sendCommand + " " + split_time[0] + " " + split_time[1];
                        // The stored communication status defaults to "0"; any value above 1
                        // routes the command to the SMS confirmation instead of the HTTP one.
                        if (Integer.parseInt(login.getString(id_ + "comm_status", "0")) > 1) {
                            no_comm_alert(msg);
                        } else {
                            alert(msg);
                        }
                    }
                } else if (click_type == 1) {
                    String set_flow = edit_set_flow.getText().toString();
                    if (edit_set_flow.getText().toString().equals("")) {
                        show_toast("Please set the flow");
                    } else {
                        // The flow is padded to six digits, so "250" becomes "000250" and the
                        // message becomes, for example, "V001ON 000250".
                        msg = sendCommand + " " + dcf2.format(Integer.parseInt(set_flow));
                        if (Integer.parseInt(login.getString(id_ + "comm_status", "0")) > 1) {
                            no_comm_alert(msg);
                        } else {
                            alert(msg);
                        }
                    }
                }
            }
        });

        text_set_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_dialog(text_set_time);
            }
        });
    }

    /**
     * Builds sendCommand from the stored comma-separated selection. Bracket characters and commas
     * are stripped from each piece, each number is padded to three digits, and the numbers are
     * rejoined. For example, "[1, 12]" splits into "[1" and " 12]", becomes "001,012", and gives
     * "V001,012ON". The unstripped pieces go to ManualAdapter. An empty selection changes nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void list_valves() {
        String manual_valve = valve_s.getString(id_ + "manual_valve", "");
        Log.d("Test", "stored valve data -> " + manual_valve);
        List<String> list = new ArrayList<>();
        StringBuilder s = new StringBuilder();
        Log.d(TAG, "the valve " + manual_valve);
        if (!manual_valve.equals("")) {
            String[] split = manual_valve.split(",");
            for (int i = 0; i < split.length; i++) {
                list.add(split[i]);
                String replace = split[i].replaceAll("\\[|\\]|,", "").trim();
                Log.d("Test", replace);
                s.append(dcf1.format(Integer.parseInt(replace)));
                if (i < split.length - 1) {
                    s.append(",");
                }
            }
            sendCommand = "V" + s.toString() + "ON";
            Log.d("Test", "Value is " + sendCommand);
            // An existing adapter is refilled rather than replaced, so the grid keeps its adapter
            // across repeated onResume calls.
            if (adapter != null) {
                adapter.reFill(list, id_);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ManualAdapter(manual.this, list, id_);
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Asks before falling back to SMS; the dialog cannot be dismissed without a button, and Yes
     * passes the same message to send_msg.
     */
    private void no_comm_alert(final String message) {
        AlertDialog.Builder builder;
        // The Material light alert theme only exists from Lollipop on, so older devices use the
        // default builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(manual.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(manual.this);
        }
        builder.setTitle("Manual Mode");
        builder.setCancelable(false);
        builder.setMessage("The unit is in no communication state \nDo you want to start manual mode through message to the unit ?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                send_msg(message);
            }
        });
        AlertDialog alert = builder.create();
        alert.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        alert.show();
    }

    /**
     * Sends the message by SMS to the number stored under the unit id plus "_unit_number". If no
     * number is stored, a dialog asks for one, saves it and calls send_msg again, which then takes
     * the sending branch.
     */
    private void send_msg(final String message) {
        if (login.getString(id_ + "_unit_number", "").equals("")) {
            final Dialog dialog = new Dialog(manual.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.number_add);

            final EditText edit_unit_number = (EditText) dialog.findViewById(R.id.edit_unit_mobile_number);
            final CountryCodePicker ccp_user = (CountryCodePicker) dialog.findViewById(R.id.ccp_admin);
            Button btn_send = (Button) dialog.findViewById(R.id.btn_admin_send);
            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_admin_cancel);

            edit_unit_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The country picker is revealed on any focus change, gaining or losing.
                    ccp_user.setVisibility(View.VISIBLE);
                }
            });

            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edit_unit_number.getText().toString().equals("")) {
                        Toast.makeText(manual.this, "Please enter the mobile number", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences.Editor edit = login.edit();
                        // The number is saved exactly as typed.
                        edit.putString(id_ + "_unit_number", edit_unit_number.getText().toString());
                        edit.apply();
                        edit.clear();
                        // The recursive call finds the number because apply updates the in-memory
                        // preferences immediately, even though the disk write happens later.
                        send_msg(message);
                        dialog.dismiss();
                    }
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(manual.this, "Sorry mobile number is not entered so can't able to send message", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });

            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
            dialog.show();
        } else {
            // No sent or delivery intents are passed, so the screen closes right after handing off
            // the SMS.
            SmsManager.getDefault().sendTextMessage(login.getString(id_ + "_unit_number", ""), null, message, null, null);
            finish();
        }
    }

    /**
     * On Yes, posts the command with a random tag to the settings endpoint and records the pending
     * state in preferences. It then polls the acknowledgement endpoint with the same tag,
     * restarting the poll while the stored response is "random@1".
     */
    private void alert(final String message) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(manual.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(manual.this);
        }
        builder.setTitle("Manual Mode");
        builder.setCancelable(false);
        builder.setMessage("Do you want to start manual mode in the unit?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final int randomNumber;
                Random r = new Random();
                // nextInt(90000) + 10000 yields a value from 10000 to 99999. The same value tags
                // the command, the stored "old_random" and every acknowledgement poll.
                randomNumber = r.nextInt(100000 - 10000) + 10000;
                try {
                    // The user state defaults to "a1" and is upper-cased; it is appended to the
                    // command after "@" and also sent as its own parameter.
                    String user = URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8");
                    String number = URLEncoder.encode(login.getString("login_number", ""), "UTF-8");
                    manual_url = "https://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message + "@" + user) +
                            "&date=" + URLEncoder.encode(time(), "UTF-8") + "&device=android&user=" + user + "&mobile_no=" + number + "&random_no=" + randomNumber;
                    new GetContacts(manual_url).execute();
                    Log.d("Test", manual_url);
                    SharedPreferences.Editor edit = login.edit();
                    // Marks this unit as having a pending manual command. "_back_data" is written
                    // only when the activity was opened with way "motor_status".
                    edit.putString(id_ + "mode_finish", "1");
                    edit.putString(id_+"_switch","e_manual");
                    edit.putString(id_+"old_random", "" + randomNumber);
                    if(way.equals("motor_status")){
                        edit.putString(id_+"_back_data","manual");
                    }
                    edit.apply();
                    edit.clear();

                    SharedPreferences.Editor mode_edit = mode_s.edit();
                    // The "Mode" preferences also flag manual mode for this unit.
                    mode_edit.putString(id_ + "_manual", "value");
                    mode_edit.apply();
                    mode_edit.clear();
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
                // Runs for 60 s with a tick about every 10 s. Each tick and the finish send the
                // same cmd_ack request, carrying the raw message and the same random number.
                cd_timer = new CountDownTimer(60 * 1000, 10 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        try {
                            manual_url = "https://server.example/http.php?action=cmd_ack&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&device_type=DCON&random_no=" + randomNumber;
                            new GetContacts(manual_url).execute();
                        } catch (Exception e) {
                            Log.e(TAG, "URL error " + e.toString());
                        }
                    }

                    @Override
                    public void onFinish() {
                        try {
                            manual_url = "https://server.example/http.php?action=cmd_ack&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(message, "UTF-8") + "&device_type=DCON&random_no=" + randomNumber;
                            new GetContacts(manual_url).execute();
                        } catch (Exception e) {
                            Log.e(TAG, "URL error " + e.toString());
                        }
                        // "random_response" is read from a key without the unit prefix. "random@1"
                        // starts another 60 s round, and "random@0", "@2", "@3" and "@4" clear the
                        // pending keys. Any other value, including empty, leaves the keys in place
                        // and stops polling.
                        random_response = login.getString("random_response", "");
                        if (random_response.trim().equals("random@0")) {
                            SharedPreferences.Editor edit = login.edit();
                            edit.remove(id_+"_switch");
                            edit.remove(id_+"_back_data");
                            edit.remove(id_+"old_random");
                            edit.apply();
                            edit.clear();
                        } else if (random_response.trim().equals("random@1")) {
                            // Restarting reuses the same timer, message and random number, so
                            // polling continues for as long as each finish reads "random@1".
                            cd_timer.start();
                        } else if (random_response.trim().equals("random@2")) {
                            SharedPreferences.Editor edit = login.edit();
                            edit.remove(id_+"_switch");
                            edit.remove(id_+"_back_data");
                            edit.remove(id_+"old_random");
                            edit.apply();
                            edit.clear();
                        } else if (random_response.trim().equals("random@3")) {
                            SharedPreferences.Editor edit = login.edit();
                            edit.remove(id_+"_switch");
                            edit.remove(id_+"_back_data");
                            edit.remove(id_+"old_random");
                            edit.apply();
                            edit.clear();
                        } else if (random_response.trim().equals("random@4")) {
                            SharedPreferences.Editor edit = login.edit();
                            edit.remove(id_+"_switch");
                            edit.remove(id_+"_back_data");
                            edit.remove(id_+"old_random");
                            edit.apply();
                            edit.clear();
                        }
                    }
                }.start();
                // The timer is not cancelled here, so polling keeps running after this screen
                // closes.
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        alert.show();
    }

    /**
     * Opens a 24-hour picker starting at 00:01 and writes the chosen time as zero-padded "HH:mm",
     * for example 7 h 5 min gives "07:05". CANCEL leaves the label unchanged.
     */
    private void time_dialog(final TextView textView) {
        final TimePickerDialog dialog = new TimePickerDialog(manual.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                time_hour = dcf.format(hourOfDay);
                time_minute = dcf.format(minute);
                timer = time_hour + ":" + time_minute;
                textView.setText(timer);
            }
        }, 0, 1, true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void show_toast(String s) {
        Toast.makeText(manual.this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * With no stored selection, the add prompt is shown. Otherwise list_valves rebuilds the
     * command prefix and the grid from the selection.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onResume() {
        super.onResume();
        if (valve_s.getString(id_ + "manual_valve", "").equals("")) {
            img_add_valve.setImageResource(R.drawable.img_add_valve);
            text_valve_name.setText("Add a valve");
        } else {
            list_valves();
        }
    }

    /**
     * The selection is removed every time this screen leaves the foreground, including when the
     * valve picker opens. The next onResume therefore sees only what was stored since then.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor edit = valve_s.edit();
        edit.remove(id_ + "manual_valve");
        edit.apply();
        edit.clear();
    }

    /**
     * Issues one request to its URL through HTTPHandler on a background thread and ignores any
     * result. An instance can only be executed once, so each request gets a new instance.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url;

        public GetContacts(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPHandler sh = new HTTPHandler(manual.this);
            sh.makeServiceCall(url, manual.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Local time in "yyyy-MM-dd HH:mm:ss" form, sent as the date of the settings command.
     */
    private String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns to navigation_pager, clearing the activities above it, and passes the
        // field, the unit id and "manual" as "open_from".
        if (item.getItemId() == R.id.action_home) {
            Intent i = new Intent(manual.this, navigation_pager.class);
            i.putExtra("Field", field_name);
            i.putExtra("ID", id_);
            i.putExtra("open_from", TAG);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
