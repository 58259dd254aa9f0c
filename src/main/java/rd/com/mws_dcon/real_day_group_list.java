/*
 * Edits one irrigation timer group for a unit: it shows the group's valves stored in the "Mode"
 * preferences, lets the user pick on and off times and weekdays, and turns them into a VT03
 * command string. onCreate wires the views and listeners, and list_valves, run again on every
 * onResume, fills the grid and restores any stored times and days from the "_mode_3" value. Saving
 * builds the command, confirms it in alert, sends it to the server through the GetContacts
 * background task and rewrites the "_mode_3_main_data" record list before closing. The "+" menu
 * item opens list_all_valve with the unit id, field and a way flag, and onResume reloads the group
 * from the preferences on return.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class real_day_group_list extends AppCompatActivity
{
	String TAG = "group_list";
	/**
	 * id_ is the unit id and prefixes every preference key used here; way comes from the launching
	 * intent and picks the add, edit or back_wash handling; msg holds the last built command.
	 */
	String id_, field_name, way, group_list_url, time_hour, time_minute, timer, msg;
	/**
	 * login holds the group counts, user state and phone number; mode_s holds the group being
	 * edited and the main timer list; valve_s is only read for the back_wash check.
	 */
	SharedPreferences login, mode_s, valve_s;

	//object -----------------------------------------
	GridView list_valve;
	Button btn_save, btn_cancel;
	/**
	 * dcf pads hours and minutes to two digits; dcf1 pads group and valve numbers to three digits,
	 * e.g. 7 becomes "007".
	 */
	DecimalFormat dcf, dcf1, dcf2;

	//textview---------------------------------------
	TextView text_on_time, edit_run_timer, text_no_valve,
			text_sunday, text_monday, text_tuesday,
			text_wednesday, text_thursday, text_friday,
			text_saturday, text_all_days;

	//LinearLayout---------------------------------------
	LinearLayout lin_btn,lin_text,lin_on_time,lin_days;

	//interger ----------------------------------------
	int sun_click = 0,
			mon_click = 0, tue_click = 0,
			wed_click = 0, thur_click = 0,
			fri_click = 0, sat_click = 0,
			all_days_click = 0;
	/**
	 * Set to 1 by the save handler when the group has no valves, which turns the command into a
	 * delete with zeroed times.
	 */
	int valve_empty_flag;

	//Menu category-----------------------------------
	Menu menu;
	/**
	 * Kept so onCreateOptionsMenu can hide these items on this screen.
	 */
	MenuItem menu_check_all,menu_back,menu_ok,menu_delete;

	//Adapter class -----------------------------------
	valve_timer_list_adapter adapter;

	//Arraylist----------------------------------------
	ArrayList<String> selected;

	//Intent filter------------------------------------
	IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_day_group_list);

		// The Field, ID and way extras must all be present, since getExtras() is dereferenced
		// directly.
		field_name=getIntent().getExtras().getString("Field");
		id_=getIntent().getExtras().getString("ID");
		way= getIntent().getExtras().getString("way");

		//intent filter-----------------
		intentFilter=new IntentFilter();
		intentFilter.addAction("DCON_RECEIVED");

		//Arraylist---------------
		selected = new ArrayList<>();

		//text area----------
		text_no_valve=(TextView)findViewById(R.id.text_no_valve_real_day_list);

		//list_valve---------------
		list_valve=(GridView)findViewById(R.id.valve_list_real_day);

		//shared preference---------------
		login = getSharedPreferences("Login", MODE_PRIVATE);
		valve_s = getSharedPreferences("Valve", MODE_PRIVATE);
		mode_s = getSharedPreferences("Mode", MODE_PRIVATE);

		//button---------------
		btn_save=(Button)findViewById(R.id.btn_real_timer_valve_list_save);
		btn_cancel=(Button)findViewById(R.id.btn_real_timer_valve_list_cancel);
		text_on_time=(TextView)findViewById(R.id.edit_on_time);
		edit_run_timer = (TextView)findViewById(R.id.edit_on_timer);

		text_sunday = (TextView)findViewById(R.id.text_sunday);
		text_monday = (TextView)findViewById(R.id.text_monday);
		text_tuesday = (TextView)findViewById(R.id.text_tuesday);
		text_wednesday = (TextView)findViewById(R.id.text_wednesday);
		text_thursday = (TextView)findViewById(R.id.text_thursday);
		text_friday = (TextView)findViewById(R.id.text_friday);
		text_saturday = (TextView)findViewById(R.id.text_saturday);
		text_all_days = (TextView)findViewById(R.id.text_all_days);

		//decimal format--------------
		dcf=new DecimalFormat("00");
		dcf1 = new DecimalFormat("000");
		dcf2=new DecimalFormat("000000");

		//LinearLayout-------------
		lin_btn=(LinearLayout)findViewById(R.id.lin_valve_real_timer_btn);
		lin_text=(LinearLayout)findViewById(R.id.lin_valve_real_timer_text);
		lin_on_time=(LinearLayout)findViewById(R.id.lin_on_time);
		lin_days=(LinearLayout)findViewById(R.id.lin_days);


		//set title----------
		setTitle(mode_s.getString(id_+"_3_name","")+"("+mode_s.getString(id_+"_3_timer_number","")+")");

		// Fills the grid before the listeners are set; onResume runs it again right after, by
		// which time any stored time part has already been stripped from _mode_3.
		list_valves();


		//set text----------------
		if (mode_s.getString(id_+"_mode_3","").equals(""))
		{
			// With no stored group only this hint stays visible, since list_valves hides the grid,
			// time rows, day row and buttons.
			text_no_valve.setText("No valves added in this group"+"\n"+"Please click '+' icon to add the valves in this group");
		}


		edit_run_timer.setHint("Set the off time");

		// Both time fields open the same 24-hour picker, which writes HH:MM back into the tapped
		// view.
		text_on_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				time_dialog(text_on_time);
			}
		});

		edit_run_timer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				time_dialog(edit_run_timer);
			}
		});

		//save click------------
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset on each save so an earlier empty-group result does not carry over.
				valve_empty_flag = 0;
				// The stored group is "group,valve,valve,..."; index 0 is the group number and the
				// rest are valve numbers.
				String mode_data = mode_s.getString(id_+"_mode_3", "");
				String name = mode_s.getString(id_+"_3_name", "");
				String[] valve_list = mode_data.split(",");
				StringBuilder valve_id = new StringBuilder();

				// Joins the valves from index 1 as three-digit numbers separated by commas, with
				// no comma after the last; e.g. "5,12,7" gives "012,007".
				for (int i = 1; i < valve_list.length; i++)
				{
					if (i == valve_list.length - 1) {
						valve_id.append(dcf1.format(Integer.parseInt(valve_list[i])));
					} else {
						if (valve_list[i].trim().equals("")) {
							valve_id.append(dcf1.format(Integer.parseInt(valve_list[i])));
						} else {
							valve_id.append(dcf1.format(Integer.parseInt(valve_list[i])));
							valve_id.append(",");
						}
					}
				}

				// pad the valve list with zero entries up to ten valves
				if (valve_list.length < 11) {
					// Trace for "5,12,7" (length 3): j=3 appends ",000,", j=4 to 9 append "000,"
					// and j=10 appends "000", giving ten entries in all. When only the group
					// number is stored (length 1), j=1 sets valve_empty_flag and the result is ten
					// zeros. Eleven or more parts skip padding entirely.
					for (int j = valve_list.length; j < 11; j++) {
						if (j == 1) {
							valve_empty_flag = 1;
							valve_id.append(dcf1.format(0));
							valve_id.append(",");
						} else if (j == valve_list.length) {
							valve_id.append(",");
							valve_id.append(dcf1.format(0));
							valve_id.append(j == 10 ? "" : ",");
						} else if (j == 10) {
							valve_id.append(dcf1.format(0));
						} else {
							valve_id.append(dcf1.format(0));
							valve_id.append(",");
						}
					}
				}

				// An empty group gets 00:00 times so the empty-field checks below pass and a
				// delete command can be built.
				if (valve_empty_flag == 1) {
					text_on_time.setText("00:00");
					edit_run_timer.setText("00:00");
				}

				//---------------------------

				if (sun_click == 7 || mon_click == 1 || tue_click == 2 || wed_click == 3 || thur_click == 4 ||
						fri_click == 5 || sat_click == 6) {

					// Reached only when at least one day holds its selected code; both times must
					// then be non-empty before a command is built.
					if (text_on_time.getText().toString().equals(""))
					{
						show_toast("Please set the on time");
					}
					else if (edit_run_timer.getText().toString().equals(""))
					{
						show_toast("Please set the off time");
					}
					else
					{
						// The picker writes HH:MM, so each split puts the hour at 0 and the minute
						// at 1.
						String[] time = text_on_time.getText().toString().split(":");
						String[] off_time = edit_run_timer.getText().toString().split(":");

						// The group number comes from valve_list[0]; if that does not parse, the
						// catch repeats the same construction using the stored _3_timer_number
						// instead.
						try {
							if (valve_empty_flag == 1) {
								// The delete form keeps the padded zero valve list but sends zero
								// times and no days, with 0 after the '!'.
								msg = "VT03-" + dcf1.format(Integer.parseInt(valve_list[0])) + "-" + valve_id + "-00 00-00 00-0000000,delete!" + 0;
							} else {
								if (name.contains("Backwash"))
								{
									// Layout: VT03-group-valves-HH MM-HH MM-days,name!flag, where
									// days are seven digits from Monday to Sunday, each the day's
									// code or 0. E.g. Monday and Wednesday selected give
									// "1030000". The trailing flag is 1 for a name containing
									// Backwash.
									msg = "VT03-"
											+ dcf1.format(Integer.parseInt(valve_list[0]))+"-"
											+ valve_id+"-"
											+time[0]+" "
											+time[1]+"-"
											+off_time[0]+" "
											+off_time[1]+"-"
											+mon_click
											+tue_click
											+wed_click
											+thur_click
											+fri_click
											+sat_click
											+sun_click+","+ name + "!" + 1;
								}
								else
								{
									// Same layout with flag 0 for groups whose name lacks
									// Backwash.
									msg = "VT03-"
											+ dcf1.format(Integer.parseInt(valve_list[0]))+"-"
											+ valve_id + "-"
											+time[0] + " "
											+time[1] + "-"
											+off_time[0]+" "
											+off_time[1]+"-"
											+mon_click
											+tue_click
											+wed_click
											+thur_click
											+fri_click
											+sat_click
											+sun_click+","+ name + "!" + 0;
								}
							}
						} catch (Exception e) {
							// Fallback when valve_list[0] is not a number, such as an empty stored
							// group; the group number then comes from _3_timer_number, which must
							// itself parse.
							if (valve_empty_flag == 1)
							{
								msg = "VT03-" + dcf1.format(Integer.parseInt(mode_s.getString(id_+"_3_timer_number", ""))) + "-" + valve_id + "-00 00-00 00-0000000,delete!" + 0;
							}
							else
							{
								if (name.contains("Backwash")) {
									msg = "VT03-"
											+ dcf1.format(Integer.parseInt(mode_s.getString(id_+"_3_timer_number", ""))) + "-"
											+ valve_id + "-"
											+ time[0] + " "
											+ time[1] + "-"
											+ off_time[0]+" "
											+ off_time[1]+"-"
											+mon_click
											+tue_click
											+wed_click
											+thur_click
											+fri_click
											+sat_click
											+sun_click+","+ name + "!" + 1;
								} else {
									msg = "VT03-"
											+ dcf1.format(Integer.parseInt(mode_s.getString(id_+"_3_timer_number", ""))) + "-"
											+ valve_id + "-"
											+ time[0] + " "
											+ time[1] + "-"
											+ off_time[0]+" "
											+ off_time[1]+"-"
											+mon_click
											+tue_click
											+wed_click
											+thur_click
											+fri_click
											+sat_click
											+sun_click+","+ name + "!" + 0;
								}
							}
						}

						// The dialog title starts with Delete or Add, and alert uses that prefix
						// to adjust the stored group count.
						if (valve_empty_flag == 1) {
							alert("Delete " + name, "delete " + name + " in the unit", msg);
						} else {
							alert("Add " + name, "add " + name + " to the unit", msg);
						}
					}
				}
				else
				{
					show_toast("Please select any days");
				}
			}
		});

		//cancel button---------------------------
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel discards the pending group and name so the next visit starts empty;
				// nothing is sent.
				SharedPreferences.Editor mode_shared = mode_s.edit();

				mode_shared.remove(id_+"_mode_3");
				mode_shared.remove(id_+"_3_name");
				mode_shared.apply();
				mode_shared.clear();
				finish();
			}
		});

		//day button click----------------------

		text_sunday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each day toggles between 0 and its own code (Monday 1 through Saturday 6, Sunday
				// 7). Deselecting always clears all-days, because the full-week test just below
				// can no longer hold; selecting the last missing day sets all_days_click to 8.
				if (sun_click == 7) {
					sun_click = 0;
					text_sunday.setBackgroundResource(R.drawable.text_s);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {

					} else {
						all_days_click = 0;
						text_all_days.setBackgroundResource(R.drawable.text_s);
					}
				} else {
					sun_click = 7;
					text_sunday.setBackgroundResource(R.drawable.text_s_1);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {
						all_days_click = 8;
						text_all_days.setBackgroundResource(R.drawable.text_s_1);
					}
				}
			}
		});

		// Same toggle pattern as Sunday with code 1; the save command puts this digit first.
		text_monday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mon_click == 1) {
					mon_click = 0;
					text_monday.setBackgroundResource(R.drawable.text_s);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {

					} else {
						all_days_click = 0;
						text_all_days.setBackgroundResource(R.drawable.text_s);
					}
				} else {
					mon_click = 1;
					text_monday.setBackgroundResource(R.drawable.text_s_1);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {
						all_days_click = 8;
						text_all_days.setBackgroundResource(R.drawable.text_s_1);
					}
				}
			}
		});

		text_tuesday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (tue_click == 2) {
					tue_click = 0;
					text_tuesday.setBackgroundResource(R.drawable.text_s);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {

					} else {
						all_days_click = 0;
						text_all_days.setBackgroundResource(R.drawable.text_s);
					}
				} else {
					tue_click = 2;
					text_tuesday.setBackgroundResource(R.drawable.text_s_1);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {
						all_days_click = 8;
						text_all_days.setBackgroundResource(R.drawable.text_s_1);
					}
				}
			}
		});

		text_wednesday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wed_click == 3) {
					wed_click = 0;
					text_wednesday.setBackgroundResource(R.drawable.text_s);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {

					} else {
						all_days_click = 0;
						text_all_days.setBackgroundResource(R.drawable.text_s);
					}
				} else {
					wed_click = 3;
					text_wednesday.setBackgroundResource(R.drawable.text_s_1);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {
						all_days_click = 8;
						text_all_days.setBackgroundResource(R.drawable.text_s_1);
					}
				}
			}
		});

		text_thursday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (thur_click == 4) {
					thur_click = 0;
					text_thursday.setBackgroundResource(R.drawable.text_s);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {

					} else {
						all_days_click = 0;
						text_all_days.setBackgroundResource(R.drawable.text_s);
					}
				} else {
					thur_click = 4;
					text_thursday.setBackgroundResource(R.drawable.text_s_1);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {
						all_days_click = 8;
						text_all_days.setBackgroundResource(R.drawable.text_s_1);
					}
				}
			}
		});

		text_friday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fri_click == 5) {
					fri_click = 0;
					text_friday.setBackgroundResource(R.drawable.text_s);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {

					} else {
						all_days_click = 0;
						text_all_days.setBackgroundResource(R.drawable.text_s);
					}
				} else {
					fri_click = 5;
					text_friday.setBackgroundResource(R.drawable.text_s_1);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {
						all_days_click = 8;
						text_all_days.setBackgroundResource(R.drawable.text_s_1);
					}
				}
			}
		});

		text_saturday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sat_click == 6) {
					sat_click = 0;
					text_saturday.setBackgroundResource(R.drawable.text_s);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {

					} else {
						all_days_click = 0;
						text_all_days.setBackgroundResource(R.drawable.text_s);
					}
				} else {
					sat_click = 6;
					text_saturday.setBackgroundResource(R.drawable.text_s_1);
					if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6) {
						all_days_click = 8;
						text_all_days.setBackgroundResource(R.drawable.text_s_1);
					}
				}
			}
		});


		text_all_days.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All-days sets every day to its code and highlights them all, or resets every day
				// to 0; the single-day handlers keep all_days_click in step otherwise.
				if (all_days_click == 8) {
					all_days_click = 0;
					fri_click = 0;
					thur_click = 0;
					wed_click = 0;
					tue_click = 0;
					mon_click = 0;
					sun_click = 0;
					sat_click = 0;
					text_all_days.setBackgroundResource(R.drawable.text_s);
					text_sunday.setBackgroundResource(R.drawable.text_s);
					text_monday.setBackgroundResource(R.drawable.text_s);
					text_tuesday.setBackgroundResource(R.drawable.text_s);
					text_wednesday.setBackgroundResource(R.drawable.text_s);
					text_thursday.setBackgroundResource(R.drawable.text_s);
					text_friday.setBackgroundResource(R.drawable.text_s);
					text_saturday.setBackgroundResource(R.drawable.text_s);
				} else {
					all_days_click = 8;
					sun_click = 7;
					mon_click = 1;
					tue_click = 2;
					wed_click = 3;
					thur_click = 4;
					fri_click = 5;
					sat_click = 6;
					text_all_days.setBackgroundResource(R.drawable.text_s_1);
					text_sunday.setBackgroundResource(R.drawable.text_s_1);
					text_monday.setBackgroundResource(R.drawable.text_s_1);
					text_tuesday.setBackgroundResource(R.drawable.text_s_1);
					text_wednesday.setBackgroundResource(R.drawable.text_s_1);
					text_thursday.setBackgroundResource(R.drawable.text_s_1);
					text_friday.setBackgroundResource(R.drawable.text_s_1);
					text_saturday.setBackgroundResource(R.drawable.text_s_1);
				}
			}
		});

	}

	//toast message------------------------------
	private void show_toast(String msg)
	{
		Toast.makeText(real_day_group_list.this, msg, Toast.LENGTH_SHORT).show();
	}


	//start listing valves-----------------------------------------------
	private void list_valves()
	{
		// Called from onCreate and every onResume, so the grid reflects changes made in
		// list_all_valve.
		String name = mode_s.getString(id_+"_3_name", "");
		String mode_data = mode_s.getString(id_+"_mode_3", "");
		List<String> data = new ArrayList<String>();

		// An empty group hides the grid, time rows, day row and buttons, leaving only the hint.
		if (mode_data.equals(""))
		{
			text_no_valve.setVisibility(View.VISIBLE);
			list_valve.setVisibility(View.GONE);
			lin_btn.setVisibility(View.GONE);
			lin_text.setVisibility(View.GONE);
			lin_on_time.setVisibility(View.GONE);
			lin_days.setVisibility(View.GONE);
		}
		else
		{
			text_no_valve.setVisibility(View.GONE);
			list_valve.setVisibility(View.VISIBLE);
			lin_btn.setVisibility(View.VISIBLE);
			lin_text.setVisibility(View.VISIBLE);
			lin_on_time.setVisibility(View.VISIBLE);
			lin_days.setVisibility(View.VISIBLE);

			// Index 0 is the group number, so grid items start at index 1.
			String valve_list[] = mode_data.split(",");

			for (int j = 1; j < valve_list.length; j++) {
				if (name.contains("Backwash")) {
					// Each adapter item is "valve@1@1" for a Backwash group and "valve@1@2"
					// otherwise.
					data.add(valve_list[j] + "@" + 1 + "@" + 1);
				} else {
					data.add(valve_list[j] + "@" + 1 + "@" + 2);
				}

				selected.add("0");
			}

			// The adapter is created once and refilled on later calls, so the grid keeps the same
			// adapter instance.
			if (adapter != null) {
				adapter.reFill(data, selected,id_);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new valve_timer_list_adapter(real_day_group_list.this, data, selected,id_);
				list_valve.setAdapter(adapter);
			}
		}

		// stored timer data: on time, off time and day flags after the first '-'
		if (mode_data.contains("-"))
		{
			// Only the text after the first '-' is read, as "on!off!days"; e.g.
			// "06:30!07:00!1030000" sets both times and selects Monday and Wednesday.
			String timer[]=mode_data.split("-");
			String name_timer[]=timer[1].trim().split("!");
			text_on_time.setText(name_timer[0]);
			edit_run_timer.setText(name_timer[1]);
			String day_time = name_timer[2];

			// Any digit other than 0 selects that day; days are only turned on here, not cleared.
			if (!day_time.substring(0, 1).contains("0"))
			{
				mon_click = 1;
				text_monday.setBackgroundResource(R.drawable.text_s_1);
			}

			if (!day_time.substring(1, 2).contains("0"))
			{
				tue_click = 2;
				text_tuesday.setBackgroundResource(R.drawable.text_s_1);
			}

			if (!day_time.substring(2, 3).contains("0"))
			{
				wed_click = 3;
				text_wednesday.setBackgroundResource(R.drawable.text_s_1);
			}

			if (!day_time.substring(3, 4).contains("0"))
			{
				thur_click = 4;
				text_thursday.setBackgroundResource(R.drawable.text_s_1);
			}

			if (!day_time.substring(4, 5).contains("0"))
			{
				fri_click = 5;
				text_friday.setBackgroundResource(R.drawable.text_s_1);
			}

			if (!day_time.substring(5, 6).contains("0"))
			{
				sat_click = 6;
				text_saturday.setBackgroundResource(R.drawable.text_s_1);
			}

			if (!day_time.substring(6, 7).contains("0"))
			{
				sun_click = 7;
				text_sunday.setBackgroundResource(R.drawable.text_s_1);
			}

			if (sun_click == 7 && mon_click == 1 && tue_click == 2 && wed_click == 3 && thur_click == 4 && fri_click == 5 && sat_click == 6)
			{
				all_days_click = 8;
				text_all_days.setBackgroundResource(R.drawable.text_s_1);
			}

			// Writes back only the text before the first '-', so later calls, including the
			// onResume that follows onCreate, skip this parsing; apply updates the in-memory value
			// at once.
			SharedPreferences.Editor mode_shared = mode_s.edit();
			mode_shared.putString(id_+"_mode_3", timer[0]);
			mode_shared.apply();
			mode_shared.clear();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the shared node menu and hides four items this screen does not use.
		getMenuInflater().inflate(R.menu.node_menu, menu);

		this.menu=menu;

		menu_check_all = menu.findItem(R.id.action_check_all);
		menu_check_all.setVisible(false);

		menu_back = menu.findItem(R.id.action_back);
		menu_back.setVisible(false);

		menu_ok = menu.findItem(R.id.action_ok);
		menu_ok.setVisible(false);

		menu_delete = menu.findItem(R.id.action_delete_node);
		menu_delete.setVisible(false);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		if (item.getItemId()==R.id.action_add_node)
		{
			try
			{
				// Requests the irrigation valve categories for this unit, with https from Lollipop
				// up and plain http below; the response is not used here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{

					group_list_url = "https://server.example/http.php?action=valve_category&valve_type=irrigation&unit_id=" + URLEncoder.encode(id_, "UTF-8")+"&device_type=DCON";
					new GetContacts(group_list_url).execute();
				} else {

					group_list_url = "http://server.example/http.php?action=valve_category&valve_type=irrigation&unit_id=" + URLEncoder.encode(id_, "UTF-8")+"&device_type=DCON";
					new GetContacts(group_list_url).execute();
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "URL error " + e.toString());
			}

			// For a backwash group the name is preset to Backwash, which later makes list_valves
			// and the save command use the Backwash variants.
			if (way.equals("back_wash"))
			{
				SharedPreferences.Editor mode_shared = mode_s.edit();
				mode_shared.putString(id_+"_3_name", "Backwash");
				mode_shared.apply();
				mode_shared.clear();
			}

			String mode_data = mode_s.getString(id_+"_mode_3","");

			// list_all_valve gets mode 3 and a way: the incoming way when nothing is stored yet,
			// otherwise edit. For back_wash the check uses the valve_s key id_+"back_wash" instead
			// of the group.
			Intent in=new Intent(real_day_group_list.this, list_all_valve.class);
			in.putExtra("Field", field_name);
			in.putExtra("ID",id_);
			in.putExtra("mode",3);

			if(way.equals("back_wash"))
			{
				if (valve_s.getString(id_+"back_wash","").equals(""))
				{
					in.putExtra("way",way);
				}
				else
				{
					in.putExtra("way","edit");
				}
			}
			else
			{
				if (mode_data.equals(""))
				{
					in.putExtra("way",way);
				}
				else
				{
					in.putExtra("way","edit");
				}
			}
			startActivity(in);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the group each time the screen returns, e.g. after valves are chosen in
		// list_all_valve.
		list_valves();
	}

	//time picker for on and off time------------
	private void time_dialog(final TextView t) {
		// Opens at the current hour and the next minute in 24-hour mode; choosing 7:05 writes
		// "07:05" into t. CANCEL only dismisses and leaves t unchanged.
		Calendar mCalendar = Calendar.getInstance();
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE) + 1;

		final TimePickerDialog mTimePicker;
		mTimePicker = new TimePickerDialog(real_day_group_list.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
				time_hour = dcf.format(hourOfDay);
				time_minute = dcf.format(minuteOfHour);

				timer = time_hour + ":" + time_minute;

				t.setText(timer);
			}
		}, hour, minute, true);

		mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTimePicker.dismiss();
			}
		});
		// Not cancelable, so only the set or CANCEL buttons close the picker.
		mTimePicker.setCancelable(false);
		mTimePicker.show();
	}

	//alert box----------------------------
	private void alert(final String title, String msg, final String msg2)
	{
		// Only the Yes button acts: it updates the count, sends msg2, rewrites the stored timer
		// data and closes the screen. No just dismisses.
		AlertDialog.Builder alert_box;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			alert_box = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alert_box = new AlertDialog.Builder(this);
		}

		alert_box.setTitle(title);

		alert_box.setCancelable(false);
		alert_box.setMessage("Do you want to " + msg + "?");
		alert_box.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		alert_box.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// old_len defaults to 0. In edit mode the new length equals the old; otherwise an
				// Add title adds one and a Delete title subtracts one.
				int old_len = Integer.parseInt(login.getString(id_+"_3_old_len", "0"));

				if(way.equals("edit"))
				{
					SharedPreferences.Editor login_shared = login.edit();
					login_shared.putString(id_+"_3_new_len", "" + old_len);
					login_shared.apply();
					login_shared.clear();
				}
				else
				{
					if (title.contains("Add"))
					{
						SharedPreferences.Editor login_shared = login.edit();
						login_shared.putString(id_+"_3_new_len", "" + (old_len + 1));
						login_shared.apply();
						login_shared.clear();
					}
					else
					{
						SharedPreferences.Editor login_shared = login.edit();
						login_shared.putString(id_+"_3_new_len", "" + (old_len - 1));
						login_shared.apply();
						login_shared.clear();
					}
				}

				Random rn = new Random();
				int range = 90000;
				// nextInt(90000) plus 10000 gives a five-digit number from 10000 to 99999, sent as
				// random_no.
				int random_number = rn.nextInt(range) + 10000;

				try
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						// The command, local time, upper-cased user state (default a1) and login
						// number are URL-encoded into the settings request, which GetContacts runs
						// off the UI thread.
						group_list_url = "https://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" +
								URLEncoder.encode(msg2, "UTF-8") + "&date=" + URLEncoder.encode(time(), "UTF-8")
								+ "&device=android&user=" + URLEncoder.encode(login.getString(id_+"_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode("" + random_number, "UTF-8") + "";
						new GetContacts(group_list_url).execute();
					}
					else
					{
						group_list_url = "http://server.example/http.php?action=settings&unit_id=" + URLEncoder.encode(id_, "UTF-8") + "&cmd=" +
								URLEncoder.encode(msg2, "UTF-8") + "&date=" + URLEncoder.encode(time(), "UTF-8")
								+ "&device=android&user=" + URLEncoder.encode(login.getString(id_+"_user_state", "a1").toUpperCase(), "UTF-8") + "&mobile_no=" + URLEncoder.encode(login.getString("login_number", ""), "UTF-8") + "&random_no=" + URLEncoder.encode("" + random_number, "UTF-8") + "";
						new GetContacts(group_list_url).execute();
					}

					SharedPreferences.Editor mode_shared = mode_s.edit();

					// msg2 splits on '-' into command word, group, valve list, on time, off time
					// and "days,name!flag".
					String[] data_split = msg2.split("-");
					Log.e(TAG, "message " + msg2);
					String valve_list = data_split[2];
					String valves[] = valve_list.split(",");
					StringBuilder valve_in_group= new StringBuilder();

					// Valves are turned back into plain numbers joined by '-', e.g. "012,007,000"
					// becomes "12-7-0".
					for (int l = 0; l < valves.length; l++)
					{
						if (l == 0)
						{
							valve_in_group.append(Integer.parseInt(valves[l]));
							valve_in_group.append("-");
						}
						else
						{
							if (l == valves.length - 1)
							{
								valve_in_group.append(Integer.parseInt(valves[l]));
							}
							else
							{
								valve_in_group.append(Integer.parseInt(valves[l]));
								valve_in_group.append("-");
							}
						}
					}

					String[] days_name = data_split[5].split(",");
					String[] timing = data_split[3].split("\\s+");
					String[] timing_off = data_split[4].split("\\s+");
					String[]name_flag = days_name[1].split("!");

					StringBuilder edit_data = new StringBuilder();
					// Stored record: group,valves,HH:MM,HH:MM,days,name,0,0, e.g.
					// "5,12-7-0-0-0-0-0-0-0-0,06:30,07:00,1030000,Pump,0,0". The times are rebuilt
					// with ':' from the space-separated command parts.
					edit_data
							.append(Integer.parseInt(data_split[1]))
							.append(",")
							.append(valve_in_group)
							.append(",")
							.append(timing[0])
							.append(":")
							.append(timing[1])
							.append(",")
							.append(timing_off[0])
							.append(":")
							.append(timing_off[1])
							.append(",")
							.append(days_name[0])
							.append(",")
							.append(name_flag[0])
							.append(",")
							.append(0)
							.append(",")
							.append(0);

					// Add appends the record after an '@', starting the list with the header
					// "get_timer_list-<id>-3" when nothing is stored, and sets _3_add_click to
					// yes.
					if (way.contains("add"))
					{
						String mode_data_formate_old = mode_s.getString(id_+"_mode_3_main_data", "");
						if (mode_data_formate_old.equals(""))
						{
							mode_shared.putString(id_+"_mode_3_main_data", "get_timer_list" + "-" + id_ + "-" + 3 + "@" + edit_data);
						}
						else
						{
							mode_shared.putString(id_+"_mode_3_main_data", mode_data_formate_old.trim() + "@" + edit_data);
						}

						mode_shared.putString(id_+"_3_add_click","yes");
					}
					else if (way.contains("edit"))
					{
						String edited_main = null;
						StringBuilder updateservervalue = new StringBuilder();
						String current_data = mode_s.getString(id_+"_mode_3_main_data", "");
						// Edit rebuilds the list: element 0 becomes a fresh header, the record
						// whose first field equals _3_timer_number is swapped for the new one, and
						// '@' goes between records but not after the last. The replaced record's
						// field 7 is kept as edited_main.
						String finaldata[] = current_data.split("@");

						for (int y = 0; y < finaldata.length; y++)
						{
							if (y == 0)
							{
								updateservervalue.append("get_timer_list" + "-" + id_+ "-" + 3 + "@");
							}
							else
							{
								if(y==finaldata.length-1)
								{
									String finalValue[] = finaldata[y].split(",");

									if (finalValue[0].trim().equals(mode_s.getString(id_+"_3_timer_number","")))
									{
										Log.e(TAG, "contains same name and number");
										edited_main = finalValue[7];
										updateservervalue.append(edit_data);
									}
									else
									{
										updateservervalue.append(finaldata[y]);
									}
								}
								else
								{
									String finalValue[] = finaldata[y].split(",");

									if (finalValue[0].trim().equals(mode_s.getString(id_+"_3_timer_number","")))
									{
										Log.e(TAG, "contains same name and number");
										edited_main = finalValue[7];
										updateservervalue.append(edit_data);
										updateservervalue.append("@");
									}
									else
									{
										updateservervalue.append(finaldata[y]);
										updateservervalue.append("@");
									}
								}
							}
						}

						// Saved as "edit!<timer number>!<old field 7>".
						mode_shared.putString(id_+"_mode_3_edit", "edit" + "!" + mode_s.getString(id_+"_3_timer_number","") + "!" + edited_main);
						mode_shared.putString(id_+"_mode_3_main_data", ""+updateservervalue);
					}

					// The pending group and name are cleared for every way, including back_wash
					// where neither branch above changes the main list, and only then does the
					// screen close.
					mode_shared.remove(id_+"_mode_3");
					mode_shared.remove(id_+"_3_name");
					mode_shared.apply();
					mode_shared.clear();

					finish();
				}
				catch (Exception e)
				{
					// Any parse or encoding failure is only logged and the screen stays open; if
					// it came after the request was started, the command and count change stand
					// but the stored list is unchanged.
					Log.e(TAG, "URL error " + e.toString());
				}
			}
		});

		AlertDialog alert_box1 = alert_box.create();
		alert_box1.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;

		alert_box1.show();
	}

	//current datetime--------------------------
	private String time()
	{
		// Local time as yyyy-MM-dd HH:mm:ss, sent as the request's date parameter.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateformat.format(date);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Back has the same effect as cancel: the pending group and name are removed as the
		// activity finishes.
		SharedPreferences.Editor mode_shared = mode_s.edit();

		mode_shared.remove(id_+"_mode_3");
		mode_shared.remove(id_+"_3_name");
		mode_shared.apply();
		mode_shared.clear();
	}

	@SuppressLint("StaticFieldLeak")
	private class GetContacts extends AsyncTask<Void, Void, Void>
	{
		String url;

		public GetContacts(String u)
		{
			this.url=u;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Fire-and-forget request: makeServiceCall runs on the background thread with this
			// activity as context, and nothing is done with its result.
			HTTPHandler sh = new HTTPHandler(real_day_group_list.this);
			sh.makeServiceCall(url,real_day_group_list.this);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}
	}
}
