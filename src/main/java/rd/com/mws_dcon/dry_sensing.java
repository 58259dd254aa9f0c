/*
 * Screen for viewing and changing a remote unit's dry-run and overload settings, where the unit is
 * chosen by the "ID" intent extra. On every resume, update() reads a comma-separated status string
 * from the "data" preferences and fills in the amp fields, the sensing switch, the delay hints and
 * the resume buttons. The user edits values in picker activities on API 21 and up, whose answers
 * arrive in onActivityResult, or in inline NumberPicker dialogs on older versions. Each send
 * button builds a short command string and asks for confirmation in alert() or alert_switch(). On
 * Yes, that code URL-encodes the command into a settings request and GetContacts sends it in the
 * background. The no_update flag is set whenever a picker answers, and it stops update() from
 * overwriting the picked values on the next resume.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class dry_sensing extends AppCompatActivity {
    Context context=this;
    /**
     * Three collapsible sections; the expandable_* click handlers open one and collapse another
     * that is already open.
     */
    ExpandableRelativeLayout layout_dry_over_set,layout_dry_sensing_delay,layout_dry_resuming_delay;
    SwitchCompat switch_dry_sense;
    Button btn_dry_over_send,btn_resume_enable,btn_resume_disable;
    TextView text_3_dry,text_3_over,text_2_dry,text_2_over,text_sensing_delay,text_resuming_delay;
    Button btn_sensing_send,btn_resuming_send;
    /**
     * login supplies the per-unit user state and the login number for requests; data holds the
     * "<id>_sta1" status string that update() parses.
     */
    SharedPreferences login,data;
    /**
     * dcf pads to two digits (hours and minutes, so 5 becomes "05"); dcf1 pads to three digits (7
     * becomes "007").
     */
    DecimalFormat dcf,dcf1;
    /**
     * dry3, over3, dry2 and over2 seed the amp pickers and are reread from their TextViews when
     * the overload values are sent; dry_resume_ holds the current HH:MM resume delay used to seed
     * its picker.
     */
    String value,dry3,over3,dry2,over2,dry,dry_,dry_resume,dry_over_set,dry_sense_url;
    String dry_sense,dry_sense_delay,dry_resume_delay,dry_resume_switch,dry_resume_;
    String id_, field_name;
    /**
     * val is a shared scratch array, overwritten by digits() and by each inline picker as it
     * parses its seed value.
     */
    String[] dry_resume_values,val,dry_3_values,over_3_values,dry_2_values,over_2_values;
    String[] sta_dry_run,sta_over_load,sta_dry_sense,sta_dry_resume;
    int switch_click=0;
    /**
     * Every picker activity is started with this request code, and onActivityResult does not check
     * it, so answers are told apart only by the tag they carry.
     */
    private int RC_PICK=100;
    /**
     * Becomes 1 once any picker answers; while it is 1, update() keeps its hands off the amp
     * fields and the resume section.
     */
    int no_update;
    String TAG ="dry_sensing";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dry_sensing);
        // The launching intent must carry "ID" and "Field" extras; without extras, or without
        // "Field", the next lines throw before the layout is wired.
        id_ = getIntent().getExtras().getString("ID");
        field_name = getIntent().getExtras().getString("Field");
        setTitle(field_name.toUpperCase());
        login=getSharedPreferences("Login",Context.MODE_PRIVATE);
        data=getSharedPreferences("data",Context.MODE_PRIVATE);
        layout_dry_over_set=(ExpandableRelativeLayout)findViewById(R.id.layout_dry_over_set);
        layout_dry_sensing_delay=(ExpandableRelativeLayout)findViewById(R.id.layout_dry_sensing_delay);
        layout_dry_resuming_delay=(ExpandableRelativeLayout)findViewById(R.id.layout_dry_resuming_delay);
        switch_dry_sense=(SwitchCompat)findViewById(R.id.switch_dry_run_sense);
        btn_dry_over_send=(Button)findViewById(R.id.btn_dry_over_send);
        btn_sensing_send=(Button) findViewById(R.id.btn_dry_sensing_delay_send);
        btn_resuming_send=(Button) findViewById(R.id.btn_dry_resuming_send);
        text_3_dry=(TextView)findViewById(R.id.text_3_dry);
        text_3_over=(TextView)findViewById(R.id.text_3_over);
        text_2_dry=(TextView)findViewById(R.id.text_2_dry);
        text_2_over=(TextView)findViewById(R.id.text_2_over);
        text_sensing_delay=(TextView)findViewById(R.id.text_dry_sensing_delay);
        text_resuming_delay=(TextView)findViewById(R.id.text_dry_resuming_delay);
        btn_resume_enable=(Button)findViewById(R.id.btn_enable_resume);
        btn_resume_disable=(Button)findViewById(R.id.btn_disable_resume);
        // Both formats are used later to build fixed-width command fields, for example
        // dcf1.format(45) gives "045".
        dcf=new DecimalFormat("00");
        dcf1=new DecimalFormat("000");
        switch_dry_sense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch has already flipped by the time onClick runs, so isChecked() is the
                // state the user asked for: on sends EDRS and off sends DDRS.
                if(switch_dry_sense.isChecked()){
                    dry="EDRS";
                    dry_="Enable";
                }else{
                    dry="DDRS";
                    dry_="Disable";
                }
                // alert_switch flips the switch back if the user answers No, so the switch stays
                // in line with what was last confirmed.
                alert_switch(dry_+" dry run sensing",dry,switch_dry_sense);
            }
        });
        btn_dry_over_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dry3=text_3_dry.getText().toString();
                over3=text_3_over.getText().toString();
                dry2=text_2_dry.getText().toString();
                over2=text_2_over.getText().toString();
                // All four amp fields must be filled before anything is sent; if any one is empty,
                // only a toast is shown.
                if(dry3.equals("") || over3.equals("") || dry2.equals("") || over2.equals("")){
                    show_toast("Please Enter all the fields and try again");
                }else{
                    // Each amp text becomes four digits through digits(), so "12.5 A", "8.0 A",
                    // "10.0 A", "6.5 A" build "DROL 0125 0080 0100 0065".
                    dry_over_set="DROL "+digits(dry3)+" "+digits(over3)+" "+digits(dry2)+" "+digits(over2);
                    alert("Dry Run / Over Load Set","set dry/over amps",dry_over_set);
                }

            }
        });
        btn_sensing_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dry_sense=text_sensing_delay.getText().toString();
                if(dry_sense.equals("")){
                    show_toast("Please Enter the fields and try again");
                }else {
                    // The delay in seconds is padded to three digits, so "45" becomes "DR 045";
                    // the text must be a plain integer for parseInt.
                    dry_sense_delay="DR "+dcf1.format(Integer.parseInt(dry_sense));
                    alert("Dry Run Sensing Delay","set the dry run sensing delay",dry_sense_delay);
                }
            }
        });
        btn_resuming_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dry_resume=text_resuming_delay.getText().toString();
                // The split comes before the empty check, but it is only used after that check
                // passes, so an empty field never reaches the val[1] index.
                String[] val=dry_resume.split(":");
                if(dry_resume.equals("")){
                    show_toast("Please Enter the fields and try again");
                }else {
                    // An HH:MM value such as "01:30" becomes "DRD 01 30".
                    dry_resume_delay="DRD "+val[0]+" "+val[1];
                    alert("Dry Run Resuming Delay","Enable the dry run resuming delay",dry_resume_delay);
                }
            }
        });

        text_3_dry.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                // From API 21 the picker is a separate activity opened with a shared-element
                // transition from the tapped field. "Text Field" tags the answer so
                // onActivityResult knows which field to fill, "Maximum" caps the integer part, and
                // "Old_value" seeds the picker.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    Intent i=new Intent(context,number_picker_2.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(dry_sensing.this, text_3_dry, "transition_dialog");
                    i.putExtra("Text Field","dry_3");
                    i.putExtra("Maximum","999");
                    i.putExtra("Old_value",dry3);
                    startActivityForResult(i, RC_PICK, options.toBundle());
                }else{
                    // Before API 21, the same two-wheel picker layout is shown inline in a
                    // non-cancelable Dialog that only its own buttons close.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.activity_number_picker_2);
                    final NumberPicker intPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_int);
                    final NumberPicker floatPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_float);
                    final Button up_btn = (Button) dialog.findViewById(R.id.btn_number_set);
                    final Button down_btn = (Button) dialog.findViewById(R.id.btn_number_cancel);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    dialog.show();
                    // When no status has been loaded yet, the pickers start at 0.0.
                    if (dry3==null){
                        dry3="0.0 A";
                    }
                    try{
                        // Drops the " A" unit, then appends ".0" so that index 1 always exists:
                        // "12.5 A" becomes "12.5.0", split into [12, 5, 0], while "12" becomes
                        // "12.0", split into [12, 0].
                        val=dry3.split("\\s+");
                        dry_3_values=(val[0]+".0").split("\\.");
                    }catch (Exception e){
                        dry_3_values[0]="0";
                        dry_3_values[1]="0";
                    }
                    intPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    // The integer wheel runs from 0 to 999 amps, and the second wheel (0–9) is the
                    // tenths digit.
                    intPicker.setMaxValue(999);
                    intPicker.setMinValue(0);
                    intPicker.requestFocus();
                    intPicker.setValue((Integer.parseInt(dry_3_values[0])));
                    intPicker.setWrapSelectorWheel(true);
                    floatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    floatPicker.setMaxValue(9);
                    floatPicker.setMinValue(0);
                    floatPicker.setValue((Integer.parseInt(dry_3_values[1])));
                    floatPicker.setWrapSelectorWheel(true);

                    up_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Picking 12 and 5 shows "12.5 A". Only the TextView changes here, and
                            // dry3 is refreshed from it when the send button is pressed.
                            value=String.valueOf(intPicker.getValue())+"."+String.valueOf(floatPicker.getValue())+" A";
                            text_3_dry.setText(value);
                            dialog.dismiss();
                        }
                    });

                    down_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancel closes the dialog and leaves the field as it was.
                            dialog.dismiss();
                        }
                    });
                }

            }
        });
        // Same picker flow as text_3_dry, tagged "over_3" and seeded from over3.
        text_3_over.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    Intent i=new Intent(context,number_picker_2.class);
                    ActivityOptions options = null;
                    options = ActivityOptions.makeSceneTransitionAnimation(dry_sensing.this, text_3_over, "transition_dialog");
                    i.putExtra("Text Field","over_3");
                    i.putExtra("Maximum","999");
                    i.putExtra("Old_value",over3);
                    startActivityForResult(i, RC_PICK, options.toBundle());
                }else{
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.activity_number_picker_2);
                    final NumberPicker intPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_int);
                    final NumberPicker floatPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_float);
                    final Button up_btn = (Button) dialog.findViewById(R.id.btn_number_set);
                    final Button down_btn = (Button) dialog.findViewById(R.id.btn_number_cancel);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    dialog.show();

                    // A missing over3 seeds the wheels at 0.0; the split then works as in the
                    // dry_3 picker.
                    if (over3==null){
                        over3="0.0 A";
                    }
                    try{
                        val=over3.split("\\s+");
                        over_3_values=(val[0]+".0").split("\\.");
                    }catch (Exception e){
                        over_3_values[0]="0";
                        over_3_values[1]="0";
                    }
                    intPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    intPicker.setMaxValue(999);
                    intPicker.setMinValue(0);
                    intPicker.requestFocus();
                    intPicker.setValue((Integer.parseInt(over_3_values[0])));
                    intPicker.setWrapSelectorWheel(true);
                    floatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    floatPicker.setMaxValue(9);
                    floatPicker.setMinValue(0);
                    floatPicker.setValue((Integer.parseInt(over_3_values[1])));
                    floatPicker.setWrapSelectorWheel(true);

                    up_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            value=String.valueOf(intPicker.getValue())+"."+String.valueOf(floatPicker.getValue())+" A";
                            text_3_over.setText(value);
                            dialog.dismiss();
                        }
                    });

                    down_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // Same picker flow as text_3_dry, tagged "dry_2" and seeded from dry2.
        text_2_dry.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    Intent i=new Intent(context,number_picker_2.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(dry_sensing.this, text_2_dry, "transition_dialog");
                    i.putExtra("Text Field","dry_2");
                    i.putExtra("Maximum","999");
                    i.putExtra("Old_value",dry2);
                    startActivityForResult(i, RC_PICK, options.toBundle());
                }else{
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.activity_number_picker_2);
                    final NumberPicker intPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_int);
                    final NumberPicker floatPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_float);
                    final Button up_btn = (Button) dialog.findViewById(R.id.btn_number_set);
                    final Button down_btn = (Button) dialog.findViewById(R.id.btn_number_cancel);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    dialog.show();
                    if (dry2==null){
                        dry2="0.0 A";
                    }
                    try{
                        val=dry2.split("\\s+");
                        dry_2_values=(val[0]+".0").split("\\.");
                    }catch (Exception e){
                        dry_2_values[0]="0";
                        dry_2_values[1]="0";
                    }
                    intPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    intPicker.setMaxValue(999);
                    intPicker.setMinValue(0);
                    intPicker.requestFocus();
                    intPicker.setValue((Integer.parseInt(dry_2_values[0])));
                    intPicker.setWrapSelectorWheel(true);
                    floatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    floatPicker.setMaxValue(9);
                    floatPicker.setMinValue(0);
                    floatPicker.setValue((Integer.parseInt(dry_2_values[1])));
                    floatPicker.setWrapSelectorWheel(true);

                    up_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            value=String.valueOf(intPicker.getValue())+"."+String.valueOf(floatPicker.getValue())+" A";
                            text_2_dry.setText(value);
                            dialog.dismiss();
                        }
                    });

                    down_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // Same picker flow as text_3_dry, tagged "over_2" and seeded from over2.
        text_2_over.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    Intent i=new Intent(context,number_picker_2.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(dry_sensing.this, text_2_over, "transition_dialog");
                    i.putExtra("Text Field","over_2");
                    i.putExtra("Maximum","999");
                    i.putExtra("Old_value",over2);
                    startActivityForResult(i, RC_PICK, options.toBundle());
                }else{
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.activity_number_picker_2);
                    final NumberPicker intPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_int);
                    final NumberPicker floatPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_float);
                    final Button up_btn = (Button) dialog.findViewById(R.id.btn_number_set);
                    final Button down_btn = (Button) dialog.findViewById(R.id.btn_number_cancel);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    dialog.show();

                    if (over2==null){
                        over2="0.0 A";
                    }
                    try{
                        val=over2.split("\\s+");
                        over_2_values=(val[0]+".0").split("\\.");
                    }catch (Exception e){
                        over_2_values[0]="0";
                        over_2_values[1]="0";
                    }
                    intPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    intPicker.setMaxValue(999);
                    intPicker.setMinValue(0);
                    intPicker.requestFocus();
                    intPicker.setValue((Integer.parseInt(over_2_values[0])));
                    intPicker.setWrapSelectorWheel(true);
                    floatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    floatPicker.setMaxValue(9);
                    floatPicker.setMinValue(0);
                    floatPicker.setValue((Integer.parseInt(over_2_values[1])));
                    floatPicker.setWrapSelectorWheel(true);

                    up_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            value=String.valueOf(intPicker.getValue())+"."+String.valueOf(floatPicker.getValue())+" A";
                            text_2_over.setText(value);
                            dialog.dismiss();
                        }
                    });

                    down_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // Single-wheel picker for the sensing delay, from 0 to 250 seconds, tagged "dry_sensing";
        // its answer comes back through the same MyData path as the amp pickers.
        text_sensing_delay.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    Intent i=new Intent(context,number_picker.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(dry_sensing.this, text_sensing_delay, "transition_dialog");
                    i.putExtra("Text Field","dry_sensing");
                    i.putExtra("Maximum","250");
                    i.putExtra("Old_value",dry_sense);
                    startActivityForResult(i, RC_PICK, options.toBundle());
                }else{
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.activity_number_picker);
                    final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
                    final Button up_btn = (Button) dialog.findViewById(R.id.btn_number_set);
                    final Button down_btn = (Button) dialog.findViewById(R.id.btn_number_cancel);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    dialog.show();
                    // A missing value starts the wheel at 0. Any stored value must be a plain
                    // integer, because parseInt reads it as it is.
                    if (dry_sense==null) {
                        dry_sense = "0";
                    }
                    numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    numberPicker.setMaxValue(250);
                    numberPicker.setMinValue(0);
                    numberPicker.setValue((Integer.parseInt(dry_sense)));
                    numberPicker.setWrapSelectorWheel(true);

                    up_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            value=String.valueOf(numberPicker.getValue());
                            text_sensing_delay.setText(value);
                            dialog.dismiss();
                        }
                    });

                    down_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // Hours-and-minutes picker for the resume delay. Its activity answers with a "Dry Resume"
        // extra rather than the MyData tag, so it needs no "Text Field".
        text_resuming_delay.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    Intent i=new Intent(context,dry_resume.class);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(dry_sensing.this, text_resuming_delay, "transition_dialog");
                    i.putExtra("Old_value",dry_resume_);
                    startActivityForResult(i, RC_PICK, options.toBundle());
                }else{
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.activity_dry_resume);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00999999")));
                    final NumberPicker hour_number = (NumberPicker) dialog.findViewById(R.id.hour_number);
                    final NumberPicker minutes_number = (NumberPicker) dialog.findViewById(R.id.minutes_number);
                    final Button up_btn = (Button) dialog.findViewById(R.id.btn_dry_resume_set);
                    final Button down_btn = (Button) dialog.findViewById(R.id.btn_dry_resume_cancel);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    dialog.show();
                    // Recreates the two-digit format used below to build HH:MM.
                    dcf=new DecimalFormat("00");
                    if (dry_resume_==null){
                        dry_resume_="00:00";
                    }
                    try{
                        // "01:30" splits into ["01", "30"]; null was replaced by "00:00" just
                        // above.
                        dry_resume_values=dry_resume_.split(":");
                    }catch (Exception e){
                        dry_resume_values[0]="00";
                        dry_resume_values[1]="00";
                    }
                    hour_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    // Hours run from 0 to 99 and minutes from 0 to 59; both wheels wrap.
                    hour_number.setMaxValue(99);
                    hour_number.setMinValue(0);
                    hour_number.setValue((Integer.parseInt(dry_resume_values[0])));
                    hour_number.setWrapSelectorWheel(true);
                    minutes_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    minutes_number.setMaxValue(59);
                    minutes_number.setMinValue(0);
                    // Only the last two characters of the minutes part are parsed, so "30" gives
                    // 30 and any longer tail keeps just its final two digits; a minutes part
                    // shorter than two characters would make substring throw.
                    minutes_number.setValue((Integer.parseInt(dry_resume_values[1].substring(dry_resume_values[1].length() - 2))));
                    minutes_number.setWrapSelectorWheel(true);

                    up_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The wheel values are padded to two digits, so 1 and 5 become
                            // "01:05", the form the resume send button splits on ':'.
                            value=dcf.format(hour_number.getValue())+":"+dcf.format(minutes_number.getValue());
                            text_resuming_delay.setText(value);
                            dialog.dismiss();
                        }
                    });

                    down_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        btn_resume_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EDRR turns resume mode on and DDRR turns it off; update() later enables
                // whichever button does the opposite of the current mode.
                dry_resume_switch="EDRR";
                alert("Dry Resuming Mode","Enable dry run resuming delay",dry_resume_switch);

            }
        });
        btn_resume_disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dry_resume_switch="DDRR";
                alert("Dry Resuming Mode","Disable dry run resuming delay",dry_resume_switch);
            }
        });
    }
    /**
     * Turns an amp string into the four-digit field used by DROL: three integer digits followed by
     * the tenths digit. "12.5 A" gives "012" + "5" = "0125", and "7 A" gives "007" + "0" = "0070".
     * If parsing fails, the method returns the default "000". The method also overwrites the
     * shared val array.
     */
    private String digits(String amps){

        String amp_values="000";
        try{
            val=amps.replace("A","").trim().split("\\.");
            amp_values=dcf1.format(Integer.parseInt(val[0]))+(val.length>1?val[1]:"0");
        }catch (Exception e){

        }
        return amp_values;
    }
    private void show_toast(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * Confirmation dialog for the sensing switch. No undoes the toggle the click already made, and
     * Yes sends cmd to the unit.
     */
    private void alert_switch(String mode, final String cmd, final SwitchCompat switch_dry_sense){
        AlertDialog.Builder build;
        // From API 21 the dialog uses the platform Material light alert theme; older versions use
        // the default theme.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            build=new AlertDialog.Builder(context,android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            build=new AlertDialog.Builder(context);
        }
        build.setTitle("Dry Run Sensing");
        // Not cancelable, so the dialog can only close through No or Yes, and the switch is never
        // left toggled without a decision.
        build.setCancelable(false);
        build.setMessage("Do you want to "+mode+"?");
        build.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch_click=2;
                // Flips the switch back to the state it had before the click, since the click
                // itself already toggled it.
                if (switch_dry_sense.isChecked()) {
                    switch_dry_sense.setChecked(false);
                } else {
                    switch_dry_sense.setChecked(true);
                }
                dialogInterface.dismiss();
            }
        });
        build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    Random rnd=new Random();
                    // n is a five-digit number from 10000 to 99999, sent as random_no with every
                    // request.
                    int n = 10000 + rnd.nextInt(90000);
                    // API 21 and up send the request over https and older versions over plain
                    // http; apart from the scheme, both requests are the same.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        // Each value is URL-encoded as UTF-8, so the spaces in a command become
                        // '+'. The user is the per-unit "<id>_user_state" value (default "a1") in
                        // upper case, mobile_no falls back to an empty string, and date comes from
                        // time1().
                        dry_sense_url="https://controller.example/http.php?action=settings&unit_id="
                                + URLEncoder.encode(id_,"UTF-8") + "&cmd=" + URLEncoder.encode(cmd,"UTF-8") + "&date=" + URLEncoder.encode(time1(),"UTF-8")
                                + "&device=android&user=" + URLEncoder.encode(login.getString(id_+"_user_state", "a1").toUpperCase(),"UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number",""),"UTF-8")
                                + "&random_no="+ URLEncoder.encode(""+n,"UTF-8");
                        // The request runs on a background thread; its response is not read, and
                        // the user gets no success or failure message.
                        new GetContacts(dry_sense_url).execute();
                    }else{
                        dry_sense_url="http://controller.example/http.php?action=settings&unit_id="
                                +URLEncoder.encode(id_,"UTF-8")+ "&cmd=" + URLEncoder.encode(cmd,"UTF-8") + "&date=" + URLEncoder.encode(time1(),"UTF-8")
                                + "&device=android&user=" + URLEncoder.encode(login.getString(id_+"_user_state", "a1").toUpperCase(),"UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number",""),"UTF-8")
                                + "&random_no="+ URLEncoder.encode(""+n,"UTF-8");
                        new GetContacts(dry_sense_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
            }
        });
        // The window exists once create() has run, which is why the animation style is set between
        // create() and show().
        AlertDialog a = build.create();
        a.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        a.show();

    }
    /**
     * Generic Yes/No confirmation: mode is the title, msg fills "Do you want to …?", and Yes sends
     * cmd with the same request as alert_switch. Unlike alert_switch, No only closes the dialog,
     * since no view needs resetting.
     */
    private void alert(String mode,String msg, final String cmd){
        AlertDialog.Builder build;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            build=new AlertDialog.Builder(context,android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            build=new AlertDialog.Builder(context);
        }
        build.setTitle(mode);
        build.setCancelable(false);
        build.setMessage("Do you want to "+msg+"?");
        build.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    Random rnd=new Random();
                    // Same five-digit random_no range as in alert_switch.
                    int n = 10000 + rnd.nextInt(90000);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        dry_sense_url = "https://controller.example/http.php?action=settings&unit_id="
                                + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(cmd,"UTF-8") + "&date=" + URLEncoder.encode(time1(),"UTF-8")
                                + "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")
                                + "&random_no=" + URLEncoder.encode("" + n, "UTF-8");
                        new GetContacts(dry_sense_url).execute();
                    }else{
                        dry_sense_url = "http://controller.example/http.php?action=settings&unit_id="
                                + URLEncoder.encode(id_, "UTF-8") + "&cmd=" + URLEncoder.encode(cmd,"UTF-8") + "&date=" + URLEncoder.encode(time1(),"UTF-8")
                                + "&device=android&user=" + URLEncoder.encode(login.getString(id_ + "_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")
                                + "&random_no=" + URLEncoder.encode("" + n, "UTF-8");
                        new GetContacts(dry_sense_url).execute();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "URL error " + e.toString());
                }
            }
        });
        AlertDialog a = build.create();
        a.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        a.show();

    }

    /**
     * Click handler named in the layout. It toggles its own section, then collapses at most one
     * other section: the first expanded one found by the else-if.
     */
    public void expandable_dry_over_set(View view) {
        layout_dry_over_set.toggle();
        if(layout_dry_sensing_delay.isExpanded()){
            layout_dry_sensing_delay.collapse();
        }else if(layout_dry_resuming_delay.isExpanded()) {
            layout_dry_resuming_delay.collapse();
        }
    }
    /**
     * Same pattern as expandable_dry_over_set, with the sensing-delay section as the one toggled.
     */
    public void expandable_dry_sensing_delay(View view) {
        layout_dry_sensing_delay.toggle();
        if(layout_dry_over_set.isExpanded()) {
            layout_dry_over_set.collapse();
        }else if(layout_dry_resuming_delay.isExpanded()){
            layout_dry_resuming_delay.collapse();
        }
    }

    /**
     * Same pattern, with the resume-delay section as the one toggled.
     */
    public void expandable_dry_resuming_delay(View view) {
        layout_dry_resuming_delay.toggle();
        if(layout_dry_over_set.isExpanded()) {
            layout_dry_over_set.collapse();
        }else if (layout_dry_sensing_delay.isExpanded()) {
            layout_dry_sensing_delay.collapse();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // update() throws when the status string is missing or too short; catching here lets the
        // screen open with empty fields, and only a log line is written.
        try {
            update();
        }catch (Exception e){
            Log.e(TAG,"Dry Sensing db null"+e.toString());
        }
    }
    private void update() {
        // The status string is comma-separated. Fields 17 to 20 are each a dash-separated pair:
        // dry-run amps, overload amps, resume mode/delay and sensing mode/delay.
        String[] sta1=data.getString(id_+"_sta1","").split(",");
        // An empty stored string still splits into one element, so this check passes and the index
        // 17 below throws, which onResume catches.
        if (sta1.length>0){
            // In the amp pairs, index 0 fills the "3" fields and index 1 fills the "2" fields.
            sta_dry_run=sta1[17].split("-");
            sta_over_load=sta1[18].split("-");
            sta_dry_resume=sta1[19].split("-");
            sta_dry_sense=sta1[20].split("-");
            // Part 0 of field 19 is the resume mode flag and part 1 is the HH:MM delay that seeds
            // the resume picker.
            dry_resume=sta_dry_resume[0];
            dry_resume_=sta_dry_resume[1];
            // "0" is tested first, so a flag holding both characters counts as off; a flag with
            // neither leaves the switch untouched.
            if (sta_dry_sense[0].contains("0")){
                switch_dry_sense.setChecked(false);
            }else if(sta_dry_sense[0].contains("1")){
                switch_dry_sense.setChecked(true);
            }
            // Skipped after a picker has answered, because nothing in this class resets no_update;
            // later resumes then keep the values the user picked.
            if(no_update!=1) {
                text_3_dry.setText(sta_dry_run[0]+" A");
                dry3=sta_dry_run[0];
                text_3_over.setText(sta_over_load[0]+" A");
                over3=sta_over_load[0];
                text_2_dry.setText(sta_dry_run[1]+" A");
                dry2=sta_dry_run[1];
                text_2_over.setText(sta_over_load[1]+" A");
                over2=sta_over_load[1];
            }
            // The stored sensing delay shows as a hint, so the field itself stays empty until the
            // user picks a value.
            text_sensing_delay.setHint(sta_dry_sense[1]+" Secs");
            if (dry_resume==null){
                dry_resume_="0";
            }else if(no_update!=1){

                if(sta_dry_resume==null){
                    Log.e(TAG,"null in this data ");
                }else {
                    text_resuming_delay.setHint(sta_dry_resume[1] + " (HH:MM)");
                }
                // Resume off enables only the Enable button and collapses the resume section,
                // while on does the opposite. The expand or collapse is posted to run 500 ms later
                // on the main thread.
                if (dry_resume.contains("0")){
                    btn_resume_disable.setEnabled(false);
                    btn_resume_enable.setEnabled(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout_dry_resuming_delay.collapse();
                        }
                    }, 500);
                }else if(dry_resume.contains("1")){
                    btn_resume_disable.setEnabled(true);
                    btn_resume_enable.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout_dry_resuming_delay.expand();
                        }
                    }, 500);
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CANCELED results are processed; any other result code is ignored.
        if(resultCode==RESULT_CANCELED){
            try {
                // MyData has the form "tag:number", for example "dry_3:125". If the extra is
                // missing, split throws and the catch logs it, so the "Dry Resume" check below
                // still runs.
                final String[] val = data.getStringExtra("MyData").split(":");
                String set_for = val[0];
                // The number padded to three digits, for example "45" becomes "045"; only the
                // dry_sensing case uses it.
                String dry_run = dcf1.format(Integer.parseInt(val[1]));
                // Set before the switch so that the onResume that follows this result leaves the
                // picked values in place.
                no_update=1;
                switch (set_for) {
                    case "dry_3":
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Amp pickers return tenths of an amp, so 125 / 10f = 12.5 gives
                                // "12.5 A", the form digits() parses. The update is posted 300 ms
                                // later.
                                dry3=(Integer.parseInt(val[1])/10f)+" A";
                                text_3_dry.setText((Integer.parseInt(val[1])/10f)+" A");
                        }
                    },300);
                    break;
                    case "over_3":
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                over3=(Integer.parseInt(val[1])/10f)+" A";
                                text_3_over.setText((Integer.parseInt(val[1])/10f)+" A");
                        }
                    },300);
                    break;
                    case "dry_2":
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dry2=(Integer.parseInt(val[1])/10f)+" A";
                                text_2_dry.setText((Integer.parseInt(val[1])/10f)+" A");
                            }
                        },300);
                    break;
                    case "over_2":
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                over2=(Integer.parseInt(val[1])/10f)+" A";
                                text_2_over.setText((Integer.parseInt(val[1])/10f)+" A");
                            }
                        },300);
                    break;
                    case "dry_sensing":
                        // Reformats the already padded value, so "045" stays "045" and is shown
                        // directly in the field.
                        dry_sense=dcf1.format(Integer.parseInt(dry_run));
                        text_sensing_delay.setText(dry_sense);
                    break;
                    default:
                    break;
                }
            }catch (Exception e){
                Log.e(TAG,"No Data in back "+e.toString());
            }
            // Only dry_resume answers with a resume delay; the number pickers answer with MyData.
            try{
                // A null data Intent throws here and is caught and logged like a missing extra.
                if (data.getStringExtra("Dry Resume")!=null) {
                    String new_dry_resume=data.getStringExtra("Dry Resume");
                    dry_resume_=new_dry_resume;
                    text_resuming_delay.setText(new_dry_resume);
                    no_update=1;
                }
            }catch (Exception e){
                Log.e(TAG,"No Data in back "+e.toString());
            }
        }
    }
    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss", sent as the request's date parameter.
     */
    private String time1(){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date_time=sdf.format(new Date());
        return date_time;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home returns to navigation_pager with the same Field and ID, plus open_from set to this
        // screen's TAG. CLEAR_TOP together with finish() removes this screen from the back stack.
        if(id==R.id.action_home){
            Intent i=new Intent(this,navigation_pager.class);
            i.putExtra("Field",field_name);
            i.putExtra("ID",id_);
            i.putExtra("open_from",TAG);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fire-and-forget request: the URL is handed over when the task is built, makeServiceCall runs
     * in doInBackground off the main thread, and the response is discarded. The pre- and
     * post-execute hooks only call super.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url;
        public GetContacts(String android_url) {
            url=android_url;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // A new HTTPHandler is created for each request, using the activity as its context.
            HTTPHandler sh = new HTTPHandler(context);
            // Making a request to url
            sh.makeServiceCall(url,context);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
