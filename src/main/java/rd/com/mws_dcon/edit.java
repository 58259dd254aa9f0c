/*
 * Lets the user add, replace or delete the phone number held in one admin slot of a device, and
 * sends the matching command to a settings endpoint over HTTP. onCreate reads the unit id, slot
 * name and stored number from the launching intent and picks ADD or MODIFY mode from them. The
 * buttons build a command string and call alert for confirmation. On "Yes" the command is
 * URL-encoded into a request run by the background task GetContacts, and dismiss returns the new
 * value to the caller and closes the screen. The fields number, message and entry are set by the
 * click handlers and read later by the dialog and dismiss.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class edit extends AppCompatActivity {
    TextView text_user;
    String TAG = "edit";
    EditText edit_user_number;
    /**
     * id_ is the unit id and user the slot name, whose last character is shown as the admin index;
     * user_number is the stored number with its country code in front; number and message are
     * filled in by the button handlers.
     */
    String id_,user,user_number,number,edit_url,message;
    Button btn_send,btn_delete;
    SharedPreferences login;
    CountryCodePicker ccp;
    Context context = this;
    /**
     * 0 means add and 1 means modify; it is set on each send click and read by the dialog's Yes
     * handler.
     */
    int entry =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // The launching intent must carry extras, or getExtras() returns null and these calls
        // throw.
        id_ = getIntent().getExtras().getString("ID");
        user = getIntent().getExtras().getString("User");
        user_number = getIntent().getExtras().getString("User_number");
        login = getSharedPreferences("Login",MODE_PRIVATE);
        text_user = findViewById(R.id.text_user);
        ccp = findViewById(R.id.ccp_edit);
        edit_user_number = findViewById(R.id.edit_mobile_edit);
        btn_send = findViewById(R.id.btn_edit_send);
        btn_delete = findViewById(R.id.btn_edit_delete);
        // A missing number becomes the "Not Programmed" placeholder, which later puts the screen
        // in ADD mode through the hint.
        if (user_number == null)
            user_number = "Not Programmed";
        // The saved country code (default "91") is parsed as an int, so a non-numeric stored value
        // would throw here.
        ccp.setCountryForPhoneCode(Integer.parseInt(login.getString("CCP","91")));
        // user must be non-empty; a slot name ending in "2" is shown as "Admin-2".
        text_user.setText("Admin-"+user.substring(user.length() - 1));
        if (user_number.contains("Not")){
            edit_user_number.setHint(user_number);
            btn_send.setText("ADD");
        }else {
            // Drops as many leading characters as the saved code has, e.g. code "91" and stored
            // "915551234567" gives the hint "5551234567".
            edit_user_number.setHint(user_number.substring(login.getString("CCP","91").length()));
            btn_send.setText("MODIFY");
        }
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode comes from the hint, which equals "Not Programmed" only when no number
                // was passed in.
                if(edit_user_number.getHint().toString().equals("Not Programmed")){
                    entry = 0;
                    number = edit_user_number.getText().toString();

                    // Empty input only shows a toast, and no dialog or request follows.
                    if (number.equals("")){
                        show_toast();
                    }else {
                        // The command is the slot name, then the picker's full number with plus,
                        // then the typed digits, then "*#".
                        message = user + ccp.getFullNumberWithPlus() + number + "*#";
                        alert("Add Admin-" + user.substring(user.length() - 1),
                                "add Admin-" + user.substring(user.length() - 1) + " number", message);
                    }
                }else{
                    // entry 1 makes the Yes handler send a clearing command before this new
                    // number.
                    entry = 1;
                    number = edit_user_number.getText().toString();

                    if (number.equals("")){
                        show_toast();
                    }else {
                        message = user + ccp.getFullNumberWithPlus() + number + "*#";
                        alert("Add Admin-" + user.substring(user.length() - 1),
                                "add Admin-" + user.substring(user.length() - 1) + " number", message);
                    }
                }

            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear command is the slot name followed by "-"; setting number to "deleted"
                // makes dismiss return it without a country code.
                message = user+ "-";
                number = "deleted";
                alert("Delete Admin-" + user.substring(user.length() - 1),
                        "delete Admin-" + user.substring(user.length() - 1) + " number", message);
            }
        });
    }

    private void show_toast() {
        Toast.makeText(context,"Please Enter the fields and try again",Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a Yes/No dialog that cannot be cancelled by touching outside or pressing back;
     * add_message is the command sent when the user taps Yes.
     */
    private void alert(String title,String msg,final String add_message) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context);
        }
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Do you want to " + msg + "?");
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Modify path: the slot is first cleared with "<slot>-", then add_message
                        // is sent after a delay.
                        if (entry == 1){
                            // modifying: first clear the old number, then send the new one
                            try {
                                Random rand = new Random();
                                // nextInt(90000) gives 0 to 89999, so n is always a five-digit
                                // value from 10000 to 99999, sent as random_no.
                                int n = rand.nextInt(90000) + 10000;
                                // HTTPS is used on Lollipop and later, and plain HTTP before that;
                                // the query is otherwise the same, with user taken from the
                                // "<id>_user_state" preference upper-cased (default "a1" becomes
                                // "A1").
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    edit_url = "https://device-server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(user+"-", "UTF-8")
                                            + "&date=" + URLEncoder.encode(time1(), "UTF-8") + "&device=android&user=" + URLEncoder.encode(login.getString(id_+"_user_state","a1").toUpperCase(), "UTF-8")
                                            + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode(n + "", "UTF-8");
                                    // The request runs on a background thread and its response is
                                    // not read here.
                                    new GetContacts(edit_url).execute();
                                } else {
                                    edit_url = "http://device-server.example/http.php?action=settings&unit_id="+URLEncoder.encode(id_, "UTF-8")+"&cmd="+URLEncoder.encode(user+"-", "UTF-8")+
                                        "&date="+URLEncoder.encode(time1(), "UTF-8")+"&device=android&user="+URLEncoder.encode(
                                                login.getString(id_+"_user_state","a1").toUpperCase(), "UTF-8")+
                                            "&mobile_no="+URLEncoder.encode(login.getString("login_number", ""), "UTF-8")+"&random_no="+URLEncoder.encode(n+"", "UTF-8");
                                    new GetContacts(edit_url).execute();
                                }
                            } catch (Exception e) {
                                // An encoding failure is only logged; the delayed send below is
                                // still scheduled.
                                Log.e(TAG,"URL error "+e.toString());
                            }
                            // The 500 ms delay makes the clearing request start before the one
                            // carrying the new number; the Handler is created on the main thread,
                            // so the Runnable runs there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Random rand = new Random();
                                        int n = rand.nextInt(90000) + 10000;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            edit_url = "https://device-server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(add_message, "UTF-8")
                                                    + "&date=" + URLEncoder.encode(time1(), "UTF-8") + "&device=android&user=" + URLEncoder.encode(login.getString(id_+"_user_state","a1").toUpperCase(), "UTF-8")
                                                    + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode(n + "", "UTF-8");
                                            new GetContacts(edit_url).execute();
                                        } else {
                                            edit_url = "http://device-server.example/http.php?action=settings&unit_id="+URLEncoder.encode(id_, "UTF-8")+"&cmd="+URLEncoder.encode(add_message, "UTF-8")+
                                                "&date="+URLEncoder.encode(time1(), "UTF-8")+"&device=android&user="+URLEncoder.encode(
                                                        login.getString(id_+"_user_state","a1").toUpperCase(), "UTF-8")+
                                                "&mobile_no="+URLEncoder.encode(login.getString("login_number", ""), "UTF-8")+"&random_no="+URLEncoder.encode(n+"", "UTF-8");
                                            new GetContacts(edit_url).execute();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG,"URL error "+e.toString());
                                    }
                                }
                            }, 500);
                        }
                        else{
                            // Add or delete path: a single request carries add_message.
                            try {
                                Random rand = new Random();
                                int n = rand.nextInt(90000) + 10000;
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    edit_url = "https://device-server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(add_message, "UTF-8")
                                            + "&date=" + URLEncoder.encode(time1(), "UTF-8") + "&device=android&user=" + URLEncoder.encode(login.getString(id_+"_user_state","a1").toUpperCase(), "UTF-8")
                                            + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode(n + "", "UTF-8");
                                    new GetContacts(edit_url).execute();
                                } else {
                                    edit_url = "http://device-server.example/http.php?action=settings&unit_id="+URLEncoder.encode(id_, "UTF-8")+"&cmd="+URLEncoder.encode(add_message, "UTF-8")+
                                        "&date="+URLEncoder.encode(time1(), "UTF-8")+"&device=android&user="+URLEncoder.encode(
                                                login.getString(id_ +"_user_state","a1").toUpperCase(), "UTF-8")+
                                            "&mobile_no="+URLEncoder.encode(login.getString("login_number", ""), "UTF-8")+"&random_no="+URLEncoder.encode(n+"", "UTF-8");
                                    new GetContacts(edit_url).execute();
                                }
                            } catch (Exception e) {
                                Log.e(TAG,"URL error "+e.toString());
                            }
                        }
                        // Runs as soon as the requests are started, so the screen closes without
                        // waiting for the server.
                        dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // The animation style has to be set on the window before show() for it to apply.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        alertDialog.show();
    }

    /**
     * Sets the result and finishes only on Lollipop and later; the extra "MyData" is
     * "<code><digits>:<slot>", e.g. "91", "5551234567" and slot "A2" give "915551234567:a2", or
     * "deleted:a2" after a delete, and the result code is RESULT_CANCELED in both cases.
     */
    private void dismiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!number.contains("deleted")) {
                String number_user = login.getString("CCP","91") + number + ":" + user.toLowerCase();
                Intent intent = new Intent();
                intent.putExtra("MyData", number_user);
                setResult(RESULT_CANCELED, intent);
            } else {
                String number_user = number + ":" + user.toLowerCase();
                Intent intent = new Intent();
                intent.putExtra("MyData", number_user);
                setResult(RESULT_CANCELED, intent);
            }
            finishAfterTransition();
        }
    }

    /**
     * Local time in the pattern yyyy-MM-dd HH:mm:ss, formatted with the device's default locale
     * and time zone.
     */
    private String time1() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date now = new Date();
        String date = sdf.format(now);
        return date;
    }

    /**
     * Background task that makes one HTTP call for the URL it holds; as an inner class it keeps a
     * reference to the activity, and onPreExecute and onPostExecute add nothing.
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
            // Whatever makeServiceCall returns is ignored, and doInBackground always returns null.
            HTTPHandler sh = new HTTPHandler(context);
            sh.makeServiceCall(url,context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
