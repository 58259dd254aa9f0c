/*
 * Builds the pages of a valve-status pager, one page per comma-separated record in the list passed
 * to the constructor. For each page, instantiateItem inflates a layout, splits the record, and
 * sets the header text, a summary line and a state image. A click on that image opens a dialog
 * with up to ten valve slots, each coloured by the error lists in the record. Valve names come
 * from the "Valve" SharedPreferences through valve_name, which uses the preferences handle that
 * instantiateItem opens. Tapping a slot that has an error opens an alert through Show_dialog.
 */
package rd.com.mws_dcon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Each record needs at least ten comma fields, read by index: 0 header name ("Manual" and
 * "OFFTimer" change the layout), 1 valve numbers, 2 run or remaining time, 3 status code "0" to
 * "4", 4 status text, 5 start time, 6 to 8 per-slot error flags, 9 per-slot on flags. Fields 1 and
 * 6 to 9 are dash-separated lists whose entries line up by slot, with "0" meaning empty or no
 * flag.
 */
class custom_pager_adapter extends PagerAdapter {

    /**
     * One raw record per page; its size is the page count, and the list is read again by position
     * each time a page is built.
     */
    private ArrayList<String> data;
    private LayoutInflater mLayoutInflater;

    /**
     * Used to open preferences, dialogs and toasts, so it must be able to host windows; the
     * constructor only accepts an activity for that reason.
     */
    Context context;

    /**
     * Prefix of the preferences key that valve_name reads, so it picks which device's stored valve
     * list is used for the names.
     */
    String id;

    /**
     * Scratch holder for the split start time, filled only while a dialog is being built.
     */
    private String on_time[];

    /**
     * Opened again in every instantiateItem call; valve_name reads through it, so no name lookup
     * can work before the first page has been built.
     */
    private SharedPreferences valve_s;

    /**
     * Per-slot error codes: 1 communication error, 2 not ON, 3 not OFF, 0 none. They are written
     * while a dialog is built and read later by that slot's click listener, so these fields link
     * the two.
     */
    private int valve_1_click;
    private int valve_2_click;
    private int valve_3_click;
    private int valve_4_click;
    private int valve_5_click;
    private int valve_6_click;
    private int valve_7_click;
    private int valve_8_click;
    private int valve_9_click;
    private int valve_10_click;

    /**
     * Keeps the records list itself, not a copy, so changing it later changes what new pages show.
     */
    custom_pager_adapter(FragmentActivity context, ArrayList<String> data, String id) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.data = data;
        this.id = id;
    }

    @Override
    public int getCount() {
        // An empty list gives a pager with no pages, and instantiateItem is never called.
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated with attachToRoot false because the view is added to the container by hand at
        // the end of this method.
        View item_view = mLayoutInflater.inflate(R.layout.activity_valve_status, container, false);

        final ImageView image_valve = (ImageView) item_view.findViewById(R.id.img_valve);
        TextView timer_status_text = (TextView) item_view.findViewById(R.id.text_timer_status);
        TextView valve_details_text = (TextView) item_view.findViewById(R.id.text_valve_on_details);
        TextView valve_status_text = (TextView) item_view.findViewById(R.id.text_valve_status);

        // Opened before any dialog can exist, which gives valve_name a handle to read from.
        valve_s = context.getSharedPreferences("Valve", Context.MODE_PRIVATE);

        // Split on commas with no limit, so trailing empty fields are dropped and a short record
        // fails later with an out-of-bounds index.
        final String[] arr = data.get(position).split(",");

        // Manual records show only the first valve number of field 9, taken before its first dash,
        // e.g. "5-0-0" shows "5".
        if (arr[0].contains("Manual")) {
            timer_status_text.setText(arr[0]);
            valve_details_text.setText("Valve \n" + arr[9].split("-")[0] + "\nRun Time \n" + arr[2]);
        } else {
            timer_status_text.setText("Group name : \n" + arr[0]);
            // Off-timer records show field 5 as the run time and field 2 as the time left, rather
            // than a count of valves.
            if (arr[0].contains("OFFTimer")) {
                valve_details_text.setText("Run Time \n" + arr[5] + "\nRemaining Time \n" + arr[2]);
            } else {
                // Counts the slots in field 9 that are not "0"; for "4-0-7-0-0-0-0-0-0-0" the
                // summary reads "2 - Valves ON".
                String on_valves[] = arr[9].split("-");
                int on_valves_count = 0;
                for (String on_valve : on_valves) {
                    if (!on_valve.equals("0"))
                        on_valves_count++;
                }
                valve_details_text.setText(on_valves_count + " - Valves ON \n\nRun Time - " + arr[2]);
            }
        }

        // Maps the status code to an image; any other value leaves the image from the layout
        // unchanged.
        switch (arr[3]) {
            case "0":
                image_valve.setImageResource(R.drawable.img_valve_off);
                break;

            case "1":
                image_valve.setImageResource(R.drawable.img_valve_on);
                break;

            case "2":
                image_valve.setImageResource(R.drawable.img_valve_wait);
                break;

            case "3":
                image_valve.setImageResource(R.drawable.img_valve_off_warn);
                break;

            case "4":
                image_valve.setImageResource(R.drawable.img_valve_on_warn);
                break;

            default:
                break;
        }
        // Runs after the switch so that off-timer pages always show the off image, or the
        // off-warning image when the status contains "3", whatever the switch picked.
        if (arr[0].contains("OFFTimer")) {
            image_valve.setImageResource(R.drawable.img_valve_off);
            if (arr[3].contains("3"))
                image_valve.setImageResource(R.drawable.img_valve_off_warn);
        }

        // Only a status text containing "Current" enables the image; a disabled view gets no click
        // callbacks, so pages without it never open the dialog.
        if (arr[4].contains("Current"))
            image_valve.setEnabled(true);
        else
            image_valve.setEnabled(false);

        image_valve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener holds on to this page's split record, so every dialog reflects the
                // record as it was when the page was built.
                if (arr[0].contains("OFFTimer"))
                    show_toast();
                else {
                    // A new dialog is built on each tap, so the slot codes are recomputed from the
                    // record every time.
                    Dialog valve_dialog = new Dialog(context);
                    // Has to be called before setContentView on the next line, or Android throws
                    // when the feature is requested.
                    valve_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
                    valve_dialog.setContentView(R.layout.dialog_on_valves);
                    TextView on_valve_group_name = (TextView) valve_dialog.findViewById(R.id.text_on_valve_group_name);
                    TextView on_valve_time = (TextView) valve_dialog.findViewById(R.id.text_on_valve_time);
                    TextView on_valve_run = (TextView) valve_dialog.findViewById(R.id.text_on_valve_run);
                    ImageView on_valve_1_image = (ImageView) valve_dialog.findViewById(R.id.img_on_valve_1);
                    TextView on_valve_1_text = (TextView) valve_dialog.findViewById(R.id.text_on_valve_1);
                    ImageView on_valve_2_image = (ImageView) valve_dialog.findViewById(R.id.img_on_valve_2);
                    TextView on_valve_2_text = (TextView) valve_dialog.findViewById(R.id.text_on_valve_2);
                    ImageView on_valve_3_image = (ImageView) valve_dialog.findViewById(R.id.img_on_valve_3);
                    TextView on_valve_3_text = (TextView) valve_dialog.findViewById(R.id.text_on_valve_3);
                    ImageView on_valve_4_image = (ImageView) valve_dialog.findViewById(R.id.img_on_valve_4);
                    TextView on_valve_4_text = (TextView) valve_dialog.findViewById(R.id.text_on_valve_4);
                    ImageView on_valve_5_image = (ImageView) valve_dialog.findViewById(R.id.img_on_valve_5);
                    TextView on_valve_5_text = (TextView) valve_dialog.findViewById(R.id.text_on_valve_5);
                    ImageView on_valve_6_image = (ImageView) valve_dialog.findViewById(R.id.img_on_valve_6);
                    TextView on_valve_6_text = (TextView) valve_dialog.findViewById(R.id.text_on_valve_6);
                    ImageView on_valve_7_image = (ImageView) valve_dialog.findViewById(R.id.img_on_valve_7);
                    TextView on_valve_7_text = (TextView) valve_dialog.findViewById(R.id.text_on_valve_7);
                    ImageView on_valve_8_image = (ImageView) valve_dialog.findViewById(R.id.img_on_valve_8);
                    TextView on_valve_8_text = (TextView) valve_dialog.findViewById(R.id.text_on_valve_8);
                    ImageView on_valve_9_image = (ImageView) valve_dialog.findViewById(R.id.img_on_valve_9);
                    TextView on_valve_9_text = (TextView) valve_dialog.findViewById(R.id.text_on_valve_9);
                    ImageView on_valve_10_image = (ImageView) valve_dialog.findViewById(R.id.img_on_valve_10);
                    TextView on_valve_10_text = (TextView) valve_dialog.findViewById(R.id.text_on_valve_10);

                    // The group name and run time come straight from fields 0 and 2, with no
                    // formatting.
                    on_valve_group_name.setText(arr[0]);
                    on_valve_run.setText(arr[2]);
                    // Keeps only hours and minutes, e.g. "06:30:00" shows "06:30"; a value with no
                    // colon throws on the second index and the catch shows field 5 unchanged.
                    try {
                        on_time = arr[5].split(":");
                        on_valve_time.setText(on_time[0] + ":" + on_time[1]);
                    } catch (Exception e) {
                        on_valve_time.setText(arr[5]);
                    }
                    // Declared final because the slot click listeners below read it to build their
                    // alert titles.
                    final String[] valve_list = arr[1].split("-"); //Main valve list
                    String[] comm_error_list = arr[6].split("-"); //Communication error list
                    String[] not_on_list = arr[7].split("-"); //Not ON list
                    String[] not_off_list = arr[8].split("-"); //Not OFF list
                    String[] on_list = arr[9].split("-"); //On list

                    // A "0" in valve_list hides the slot. Otherwise the flags are checked in order
                    // (communication error, then not ON, then not OFF), so the first nonzero flag
                    // sets the code and the image; with no error flag the slot shows the on image
                    // and code 0.
                    if (valve_list[0].equals("0")) {
                        on_valve_1_image.setVisibility(View.GONE);
                        on_valve_1_text.setVisibility(View.GONE);
                    } else {
                        on_valve_1_text.setText(valve_name(valve_list[0]));
                        if (!comm_error_list[0].equals("0")) {
                            valve_1_click = 1;  //Communication error
                            on_valve_1_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_on_list[0].equals("0")) {
                            valve_1_click = 2;  //Not ON error
                            on_valve_1_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_off_list[0].equals("0")) {
                            valve_1_click = 3;  //Not OFF error
                            on_valve_1_image.setImageResource(R.drawable.img_valve_on_warn_big);
                        } else if (!on_list[0].equals("0")) {
                            valve_1_click = 0;
                            on_valve_1_image.setImageResource(R.drawable.img_valve_on_big);
                        } else {
                            valve_1_click = 0;
                            on_valve_1_image.setImageResource(R.drawable.img_valve_on_big);
                        }
                    }

                    // Slot 2 follows the same rules at index 1, so all five lists need at least
                    // two entries once valve_list[1] is nonzero.
                    if (valve_list[1].equals("0")) {
                        on_valve_2_image.setVisibility(View.GONE);
                        on_valve_2_text.setVisibility(View.GONE);
                    } else {
                        on_valve_2_text.setText(valve_name(valve_list[1]));
                        if (!comm_error_list[1].equals("0")) {
                            valve_2_click = 1;   //Communication error
                            on_valve_2_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_on_list[1].equals("0")) {
                            valve_2_click = 2;  //Not ON error
                            on_valve_2_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_off_list[1].equals("0")) {
                            valve_2_click = 3;  //Not OFF error
                            on_valve_2_image.setImageResource(R.drawable.img_valve_on_warn_big);
                        } else if (!on_list[1].equals("0")) {
                            valve_2_click = 0;
                            on_valve_2_image.setImageResource(R.drawable.img_valve_on_big);
                        } else {
                            valve_2_click = 0;
                            on_valve_2_image.setImageResource(R.drawable.img_valve_on_big);
                        }
                    }

                    // Slot 3 follows the same rules at index 2.
                    if (valve_list[2].equals("0")) {
                        on_valve_3_image.setVisibility(View.GONE);
                        on_valve_3_text.setVisibility(View.GONE);
                    } else {
                        on_valve_3_text.setText(valve_name(valve_list[2]));
                        if (!comm_error_list[2].equals("0")) {
                            valve_3_click = 1;   //Communication error
                            on_valve_3_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_on_list[2].equals("0")) {
                            valve_3_click = 2;  //Not ON error
                            on_valve_3_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_off_list[2].equals("0")) {
                            valve_3_click = 3;  //Not OFF error
                            on_valve_3_image.setImageResource(R.drawable.img_valve_on_warn_big);
                        } else if (!on_list[2].equals("0")) {
                            valve_3_click = 0;
                            on_valve_3_image.setImageResource(R.drawable.img_valve_on_big);
                        } else {
                            valve_3_click = 0;
                            on_valve_3_image.setImageResource(R.drawable.img_valve_on_big);
                        }
                    }

                    // Slot 4 follows the same rules at index 3.
                    if (valve_list[3].equals("0")) {
                        on_valve_4_image.setVisibility(View.GONE);
                        on_valve_4_text.setVisibility(View.GONE);
                    } else {
                        on_valve_4_text.setText(valve_name(valve_list[3]));
                        if (!comm_error_list[3].equals("0")) {
                            valve_4_click = 1;   //Communication error
                            on_valve_4_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_on_list[3].equals("0")) {
                            valve_4_click = 2;  //Not ON error
                            on_valve_4_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_off_list[3].equals("0")) {
                            valve_4_click = 3;  //Not OFF error
                            on_valve_4_image.setImageResource(R.drawable.img_valve_on_warn_big);
                        } else if (!on_list[3].equals("0")) {
                            valve_4_click = 0;
                            on_valve_4_image.setImageResource(R.drawable.img_valve_on_big);
                        } else {
                            valve_4_click = 0;
                            on_valve_4_image.setImageResource(R.drawable.img_valve_on_big);
                        }
                    }

                    // Slot 5 follows the same rules at index 4.
                    if (valve_list[4].equals("0")) {
                        on_valve_5_image.setVisibility(View.GONE);
                        on_valve_5_text.setVisibility(View.GONE);
                    } else {
                        on_valve_5_text.setText(valve_name(valve_list[4]));
                        if (!comm_error_list[4].equals("0")) {
                            valve_5_click = 1;   //Communication error
                            on_valve_5_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_on_list[4].equals("0")) {
                            valve_5_click = 2;  //Not ON error
                            on_valve_5_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_off_list[4].equals("0")) {
                            valve_5_click = 3;  //Not OFF error
                            on_valve_5_image.setImageResource(R.drawable.img_valve_on_warn_big);
                        } else if (!on_list[4].equals("0")) {
                            valve_5_click = 0;
                            on_valve_5_image.setImageResource(R.drawable.img_valve_on_big);
                        } else {
                            valve_5_click = 0;
                            on_valve_5_image.setImageResource(R.drawable.img_valve_on_big);
                        }
                    }

                    // Slot 6 follows the same rules at index 5.
                    if (valve_list[5].equals("0")) {
                        on_valve_6_image.setVisibility(View.GONE);
                        on_valve_6_text.setVisibility(View.GONE);
                    } else {
                        on_valve_6_text.setText(valve_name(valve_list[5]));
                        if (!comm_error_list[5].equals("0")) {
                            valve_6_click = 1;   //Communication error
                            on_valve_6_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_on_list[5].equals("0")) {
                            valve_6_click = 2;  //Not ON error
                            on_valve_6_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_off_list[5].equals("0")) {
                            valve_6_click = 3;  //Not OFF error
                            on_valve_6_image.setImageResource(R.drawable.img_valve_on_warn_big);
                        } else if (!on_list[5].equals("0")) {
                            valve_6_click = 0;
                            on_valve_6_image.setImageResource(R.drawable.img_valve_on_big);
                        } else {
                            valve_6_click = 0;
                            on_valve_6_image.setImageResource(R.drawable.img_valve_on_big);
                        }
                    }

                    // Slot 7 follows the same rules at index 6.
                    if (valve_list[6].equals("0")) {
                        on_valve_7_image.setVisibility(View.GONE);
                        on_valve_7_text.setVisibility(View.GONE);
                    } else {
                        on_valve_7_text.setText(valve_name(valve_list[6]));
                        if (!comm_error_list[6].equals("0")) {
                            valve_7_click = 1;   //Communication error
                            on_valve_7_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_on_list[6].equals("0")) {
                            valve_7_click = 2;  //Not ON error
                            on_valve_7_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_off_list[6].equals("0")) {
                            valve_7_click = 3;  //Not OFF error
                            on_valve_7_image.setImageResource(R.drawable.img_valve_on_warn_big);
                        } else if (!on_list[6].equals("0")) {
                            valve_7_click = 0;
                            on_valve_7_image.setImageResource(R.drawable.img_valve_on_big);
                        } else {
                            valve_7_click = 0;
                            on_valve_7_image.setImageResource(R.drawable.img_valve_on_big);
                        }
                    }

                    // Slot 8 follows the same rules at index 7.
                    if (valve_list[7].equals("0")) {
                        on_valve_8_image.setVisibility(View.GONE);
                        on_valve_8_text.setVisibility(View.GONE);
                    } else {
                        on_valve_8_text.setText(valve_name(valve_list[7]));
                        if (!comm_error_list[7].equals("0")) {
                            valve_8_click = 1;   //Communication error
                            on_valve_8_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_on_list[7].equals("0")) {
                            valve_8_click = 2;  //Not ON error
                            on_valve_8_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_off_list[7].equals("0")) {
                            valve_8_click = 3;  //Not OFF error
                            on_valve_8_image.setImageResource(R.drawable.img_valve_on_warn_big);
                        } else if (!on_list[7].equals("0")) {
                            valve_8_click = 0;
                            on_valve_8_image.setImageResource(R.drawable.img_valve_on_big);
                        } else {
                            valve_8_click = 0;
                            on_valve_8_image.setImageResource(R.drawable.img_valve_on_big);
                        }
                    }

                    // Slot 9 follows the same rules at index 8.
                    if (valve_list[8].equals("0")) {
                        on_valve_9_image.setVisibility(View.GONE);
                        on_valve_9_text.setVisibility(View.GONE);
                    } else {
                        on_valve_9_text.setText(valve_name(valve_list[8]));
                        if (!comm_error_list[8].equals("0")) {
                            valve_9_click = 1;   //Communication error
                            on_valve_9_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_on_list[8].equals("0")) {
                            valve_9_click = 2;  //Not ON error
                            on_valve_9_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_off_list[8].equals("0")) {
                            valve_9_click = 3;  //Not OFF error
                            on_valve_9_image.setImageResource(R.drawable.img_valve_on_warn_big);
                        } else if (!on_list[8].equals("0")) {
                            valve_9_click = 0;
                            on_valve_9_image.setImageResource(R.drawable.img_valve_on_big);
                        } else {
                            valve_9_click = 0;
                            on_valve_9_image.setImageResource(R.drawable.img_valve_on_big);
                        }
                    }

                    // Slot 10 reads index 9, so a visible tenth slot needs all five lists to have
                    // ten entries.
                    if (valve_list[9].equals("0")) {
                        on_valve_10_image.setVisibility(View.GONE);
                        on_valve_10_text.setVisibility(View.GONE);
                    } else {
                        on_valve_10_text.setText(valve_name(valve_list[9]));
                        if (!comm_error_list[9].equals("0")) {
                            valve_10_click = 1;   //Communication error
                            on_valve_10_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_on_list[9].equals("0")) {
                            valve_10_click = 2;  //Not ON error
                            on_valve_10_image.setImageResource(R.drawable.img_valve_off_warn_big);
                        } else if (!not_off_list[9].equals("0")) {
                            valve_10_click = 3;  //Not OFF error
                            on_valve_10_image.setImageResource(R.drawable.img_valve_on_warn_big);
                        } else if (!on_list[9].equals("0")) {
                            valve_10_click = 0;
                            on_valve_10_image.setImageResource(R.drawable.img_valve_on_big);
                        } else {
                            valve_10_click = 0;
                            on_valve_10_image.setImageResource(R.drawable.img_valve_on_big);
                        }
                    }

                    // The code is read when the tap happens, not when the listener is made, so it
                    // reflects the last value written to valve_1_click. Codes 1 to 3 open an alert
                    // titled with the valve name; code 0 only logs. A name that is not found makes
                    // the title "Valve null".
                    on_valve_1_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (valve_1_click == 1) {
                                Show_dialog("Valve " + valve_name(valve_list[0]), "Communication Error");
                            } else if (valve_1_click == 2) {
                                Show_dialog("Valve " + valve_name(valve_list[0]), "Not ON Error");
                            } else if (valve_1_click == 3) {
                                Show_dialog("Valve " + valve_name(valve_list[0]), "Not OFF Error");
                            } else {
                                Log.e("custom_pager", "on valves");
                            }
                        }
                    });

                    // Same handling as slot 1, using valve_2_click and the name at index 1.
                    on_valve_2_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (valve_2_click == 1) {
                                Show_dialog("Valve " + valve_name(valve_list[1]), "Communication Error");
                            } else if (valve_2_click == 2) {
                                Show_dialog("Valve " + valve_name(valve_list[1]), "Not ON Error");
                            } else if (valve_2_click == 3) {
                                Show_dialog("Valve " + valve_name(valve_list[1]), "Not OFF Error");
                            } else {
                                Log.e("custom_pager", "on valves");
                            }
                        }
                    });

                    // Same handling as slot 1, using valve_3_click and index 2.
                    on_valve_3_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (valve_3_click == 1) {
                                Show_dialog("Valve " + valve_name(valve_list[2]), "Communication Error");
                            } else if (valve_3_click == 2) {
                                Show_dialog("Valve " + valve_name(valve_list[2]), "Not ON Error");
                            } else if (valve_3_click == 3) {
                                Show_dialog("Valve " + valve_name(valve_list[2]), "Not OFF Error");
                            } else {
                                Log.e("custom_pager", "on valves");
                            }
                        }
                    });

                    // Same handling as slot 1, using valve_4_click and index 3.
                    on_valve_4_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (valve_4_click == 1) {
                                Show_dialog("Valve " + valve_name(valve_list[3]), "Communication Error");
                            } else if (valve_4_click == 2) {
                                Show_dialog("Valve " + valve_name(valve_list[3]), "Not ON Error");
                            } else if (valve_4_click == 3) {
                                Show_dialog("Valve " + valve_name(valve_list[3]), "Not OFF Error");
                            } else {
                                Log.e("custom_pager", "on valves");
                            }
                        }
                    });

                    // Same handling as slot 1, using valve_5_click and index 4.
                    on_valve_5_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (valve_5_click == 1) {
                                Show_dialog("Valve " + valve_name(valve_list[4]), "Communication Error");
                            } else if (valve_5_click == 2) {
                                Show_dialog("Valve " + valve_name(valve_list[4]), "Not ON Error");
                            } else if (valve_5_click == 3) {
                                Show_dialog("Valve " + valve_name(valve_list[4]), "Not OFF Error");
                            } else {
                                Log.e("custom_pager", "on valves");
                            }
                        }
                    });

                    // Same handling as slot 1, using valve_6_click and index 5.
                    on_valve_6_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (valve_6_click == 1) {
                                Show_dialog("Valve " + valve_name(valve_list[5]), "Communication Error");
                            } else if (valve_6_click == 2) {
                                Show_dialog("Valve " + valve_name(valve_list[5]), "Not ON Error");
                            } else if (valve_6_click == 3) {
                                Show_dialog("Valve " + valve_name(valve_list[5]), "Not OFF Error");
                            } else {
                                Log.e("custom_pager", "on valves");
                            }
                        }
                    });

                    // Same handling as slot 1, using valve_7_click and index 6.
                    on_valve_7_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (valve_7_click == 1) {
                                Show_dialog("Valve " + valve_name(valve_list[6]), "Communication Error");
                            } else if (valve_7_click == 2) {
                                Show_dialog("Valve " + valve_name(valve_list[6]), "Not ON Error");
                            } else if (valve_7_click == 3) {
                                Show_dialog("Valve " + valve_name(valve_list[6]), "Not OFF Error");
                            } else {
                                Log.e("custom_pager", "on valves");
                            }
                        }
                    });

                    // Same handling as slot 1, using valve_8_click and index 7.
                    on_valve_8_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (valve_8_click == 1) {
                                Show_dialog("Valve " + valve_name(valve_list[7]), "Communication Error");
                            } else if (valve_8_click == 2) {
                                Show_dialog("Valve " + valve_name(valve_list[7]), "Not ON Error");
                            } else if (valve_8_click == 3) {
                                Show_dialog("Valve " + valve_name(valve_list[7]), "Not OFF Error");
                            } else {
                                Log.e("custom_pager", "on valves");
                            }
                        }
                    });

                    // Same handling as slot 1, using valve_9_click and index 8.
                    on_valve_9_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (valve_9_click == 1) {
                                Show_dialog("Valve " + valve_name(valve_list[8]), "Communication Error");
                            } else if (valve_9_click == 2) {
                                Show_dialog("Valve " + valve_name(valve_list[8]), "Not ON Error");
                            } else if (valve_9_click == 3) {
                                Show_dialog("Valve " + valve_name(valve_list[8]), "Not OFF Error");
                            } else {
                                Log.e("custom_pager", "on valves");
                            }
                        }
                    });

                    // Same handling as slot 1, using valve_10_click and index 9.
                    on_valve_10_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (valve_10_click == 1) {
                                Show_dialog("Valve " + valve_name(valve_list[9]), "Communication Error");
                            } else if (valve_10_click == 2) {
                                Show_dialog("Valve " + valve_name(valve_list[9]), "Not ON Error");
                            } else if (valve_10_click == 3) {
                                Show_dialog("Valve " + valve_name(valve_list[9]), "Not OFF Error");
                            } else {
                                Log.e("custom_pager", "on valves");
                            }
                        }
                    });

                    // The animation style is set on the window's attributes before show so that it
                    // applies when the dialog opens.
                    valve_dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                    valve_dialog.show();
                }
            }
        });
        // Shows field 4 as it is, the same text that decided above whether the image can be
        // tapped.
        valve_status_text.setText(arr[4]);
        // The pager expects instantiateItem to attach the view itself; the returned view is also
        // the key object that isViewFromObject and destroyItem receive.
        container.addView(item_view);
        return item_view;
    }

    /**
     * Builds and shows a modal alert with one OK button, used by the slot listeners to name the
     * error of one valve.
     */
    private void Show_dialog(String title, String s) {
        AlertDialog.Builder alert_dialog;
        // On Lollipop and later a Material light alert theme is applied; older versions use the
        // context's default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alert_dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            alert_dialog = new AlertDialog.Builder(context);
        alert_dialog.setTitle(title);
        // With cancel turned off, back presses and outside taps do nothing, so OK is the only way
        // to close the alert.
        alert_dialog.setCancelable(false);
        alert_dialog.setMessage(s);
        alert_dialog.setPositiveButton("OK", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // The window only exists after create, which is why the animation is set here and not on
        // the builder.
        AlertDialog alert = alert_dialog.create();
        alert.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
        alert.show();
    }

    private void show_toast() {
        // Off-timer pages show this short toast in place of the valve dialog.
        Toast.makeText(context, "No valves in this timer", Toast.LENGTH_SHORT).show();
    }

    //Looks up the stored name of a valve number; returns null if not found
    private String valve_name(String num) {
        // Names are stored under this adapter's id in the Valve preferences as the comma list
        // "<no>-<name>,..." of the all_valves reply. A missing key gives no match.
        String output = null;
        // Entries are walked with no early exit, so if a number appears twice the last match wins;
        // e.g. for "1-North, 2-South" and num "2" the result is "South".
        for (String valve : valve_s.getString(id + "_all_valves", "").split(",")) {
            // The trim removes spaces after the commas. A name that itself holds a dash is cut
            // there, since only the part after the first dash and before the next one is kept.
            String[] no_name = valve.trim().split("-");
            // Entries with no dash give one part and are skipped.
            if (no_name.length > 1 && no_name[0].equals(num))
                output = no_name[1];
        }
        // Stays null when nothing matches, and callers put it into text as it is.
        return output;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is the page view itself, so removing it undoes the addView from
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity holds because instantiateItem returns the same view it added to the container.
        return view == object;
    }

}
