/*
 * Lets the user create or edit one alarm: a time, one of twelve preset names, a set of repeat days
 * and a reminder type, which are then sent to a server and returned to the calling activity.
 * onCreate reads the mode, the alarm and the existing alarm list from the intent extras. init and
 * initSetting then fill the views and the two Boolean selection lists, repeatList and typeList,
 * from the alarm's stored strings. Button clicks toggle those lists through selectRepeat and
 * selectType. The save button checks the name, rejects a name used by another alarm, encodes the
 * lists into the alarm's repeat and type strings and runs the request on a worker thread. The
 * reply comes back to the main thread through mHandler, where alarmSettingResultCheck either shows
 * a failure message or sets the activity result and finishes.
 */
package org.jalnelio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalnelio.bean.Alarm;
import org.jalnelio.utils.Trace;
import org.jalnelio.utils.Utils;
import org.jalnelio.utils.XcmTools;

/**
 * Serves as the click listener for every button in the layout and as the date and time listener
 * the picker classes expect; its own picker callbacks are empty.
 */
public class ActivityAlarmAdd extends FragmentActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	/**
	 * Tag under which the time picker fragment is shown through the support fragment manager.
	 */
	public static final String TIMEPICKER_TAG = "timepicker1";
	private TextView headName;
	private ImageButton backButton;
	private ImageButton alarmAdd;
	private Button alarm_setting_button;
	private LinearLayout progressBar;
	private TextView progress_text;

	private TextView alarm_time;
	private TextView alarm_name;
	
	private Button repeat1;
	private Button repeat2;
	private Button repeat3;
	private Button repeat4;
	private Button repeat5;
	private Button repeat6;
	private Button repeat7;
	private Button repeat8;
	private Button type1;
	private Button type2;
	private Button type3;
	private Handler mHandler;
	private SimpleDateFormat sdf;
	
	private XcmTools tools;
	/**
	 * True when creating an alarm, false when editing; read from the "isAdd" extra and true when
	 * no extras arrive. It selects the duplicate-name rule, the request's type field and the
	 * result extras.
	 */
	private boolean isAdd = true;
	/**
	 * The alarm being built or edited; the time handler, the name dialog and the save path write
	 * into it, and it is the object returned on success.
	 */
	private Alarm alarm;
	/**
	 * Alarms already in the caller's list, read only to reject duplicate names on save.
	 */
	private ArrayList<Alarm> alarmList;
	/**
	 * Eight flags filled by initSetting: index 0 is the all-days switch shown by repeat1, indexes
	 * 1 to 7 are the single days shown by repeat2 to repeat8. After each click selectRepeat keeps
	 * index 0 true exactly when all seven days are true.
	 */
	private ArrayList<Boolean> repeatList = new ArrayList<Boolean>();
	/**
	 * Three flags filled by initSetting: index 0 is the switch shown by type1, indexes 1 and 2
	 * follow type2 and type3; selectType keeps index 0 true exactly when both other flags are.
	 */
	private ArrayList<Boolean> typeList = new ArrayList<Boolean>();
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Built during field initialisation, after calendar, so the picker opens at the hour and
	 * minute current when the activity was created; init installs the handler that does the work.
	 */
	private TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
	/**
	 * Index in alarmList of the alarm under edit; skipped in the duplicate-name check and sent
	 * back with the result.
	 */
	private int operatePosition;
	private String operateAlarmId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm_add);
		// With no extras alarm stays null and init reads alarm.getName() at once, so the caller
		// must pass the "alarm" or "editAlarm" extra.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isAdd = bundle.getBoolean("isAdd");
			alarmList = (ArrayList<Alarm>) bundle.getSerializable("alarmList");
			if (isAdd) {
				alarm = (Alarm) bundle.getSerializable("alarm");
			} else {
				alarm = (Alarm) bundle.getSerializable("editAlarm");
				operatePosition = bundle.getInt("position");
			}
		}
		init();
	}

	/**
	 * Label and number of the last name picked in the dialog; the dialog's cancel listener copies
	 * them into alarm_name and alarm. init also sets alarmNameIndex from an existing alarm, and
	 * alarmSetting sends it as the name.
	 */
	private String alarmNameString = "";
	private int alarmNameIndex = 0;
	/**
	 * Flips the flag behind the clicked repeat button and repaints it. repeat1 turns all eight
	 * flags to the opposite of its own state; any other button flips only its own day. A final
	 * count over indexes 1 to 7 then re-derives index 0: with six days on, a click on the seventh
	 * makes the count 7, so index 0 and repeat1 become selected; turning any day off clears them.
	 */
	public void selectRepeat(int id) {
		int index;
		switch (id) {
		case R.id.repeat1:
			index = 0;
			boolean bool = repeatList.get(index);
			// Everything was on, so every flag is cleared; the count below then finds 0 and leaves
			// index 0 false.
			if (bool) {
				for(int i = 0;i<repeatList.size();i++){
					repeatList.set(i, false);
				}
				repeat1.setBackgroundResource(R.drawable.btn_alermleft);
				repeat2.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat3.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat4.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat5.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat6.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat7.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat8.setBackgroundResource(R.drawable.btn_alertright);
			} else {
				for (int i = 0; i < repeatList.size(); i++) {
					repeatList.set(i, true);
				}
				repeat1.setBackgroundResource(R.drawable.btn_alermleftselect);
				repeat2.setBackgroundResource(R.drawable.btn_alermmiddleselect);
				repeat3.setBackgroundResource(R.drawable.btn_alermmiddleselect);
				repeat4.setBackgroundResource(R.drawable.btn_alermmiddleselect);
				repeat5.setBackgroundResource(R.drawable.btn_alermmiddleselect);
				repeat6.setBackgroundResource(R.drawable.btn_alermmiddleselect);
				repeat7.setBackgroundResource(R.drawable.btn_alermmiddleselect);
				repeat8.setBackgroundResource(R.drawable.btn_alertrightselect);
			}
			break;
		case R.id.repeat2:
			index = 1;
			bool = repeatList.get(index);
			if (bool) {
				repeatList.set(index, false);
				repeat2.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat1.setBackgroundResource(R.drawable.btn_alermleft);
			} else {
				repeatList.set(index, true);
				repeat2.setBackgroundResource(R.drawable.btn_alermmiddleselect);
			}
			break;
		case R.id.repeat3:
			index = 2;
			bool = repeatList.get(index);
			if (bool) {
				repeatList.set(index, false);
				repeat3.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat1.setBackgroundResource(R.drawable.btn_alermleft);
			} else {
				repeatList.set(index, true);
				repeat3.setBackgroundResource(R.drawable.btn_alermmiddleselect);
			}
			break;
		case R.id.repeat4:
			index = 3;
			bool = repeatList.get(index);
			if (bool) {
				repeatList.set(index, false);
				repeat4.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat1.setBackgroundResource(R.drawable.btn_alermleft);
			} else {
				repeatList.set(index, true);
				repeat4.setBackgroundResource(R.drawable.btn_alermmiddleselect);
			}
			break;
		case R.id.repeat5:
			index = 4;
			bool = repeatList.get(index);
			if (bool) {
				repeatList.set(index, false);
				repeat5.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat1.setBackgroundResource(R.drawable.btn_alermleft);
			} else {
				repeatList.set(index, true);
				repeat5.setBackgroundResource(R.drawable.btn_alermmiddleselect);
			}
			break;
		case R.id.repeat6:
			index = 5;
			bool = repeatList.get(index);
			if (bool) {
				repeatList.set(index, false);
				repeat6.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat1.setBackgroundResource(R.drawable.btn_alermleft);
			} else {
				repeatList.set(index, true);
				repeat6.setBackgroundResource(R.drawable.btn_alermmiddleselect);
			}
			break;
		case R.id.repeat7:
			index = 6;
			bool = repeatList.get(index);
			if (bool) {
				repeatList.set(index, false);
				repeat7.setBackgroundResource(R.drawable.btn_alermmiddle);
				repeat1.setBackgroundResource(R.drawable.btn_alermleft);
			} else {
				repeatList.set(index, true);
				repeat7.setBackgroundResource(R.drawable.btn_alermmiddleselect);
			}
			break;
		case R.id.repeat8:
			index = 7;
			bool = repeatList.get(index);
			if (bool) {
				repeatList.set(index, false);
				repeat8.setBackgroundResource(R.drawable.btn_alertright);
				repeat1.setBackgroundResource(R.drawable.btn_alermleft);
			} else {
				repeatList.set(index, true);
				repeat8.setBackgroundResource(R.drawable.btn_alertrightselect);
			}
			break;
		}
		// Index 0 is recomputed from the days rather than kept as clicked, so after any click the
		// all-days switch and the seven days agree.
		int m = 0;
		for (int i = 1; i < repeatList.size(); i++) {
			boolean bool2 = repeatList.get(i);
			if (bool2) {
				m++;
			}
		}
		Trace.i("");
		if (m == 7) {
			repeatList.set(0, true);
			repeat1.setBackgroundResource(R.drawable.btn_alermleftselect);
		} else {
			repeatList.set(0, false);
			repeat1.setBackgroundResource(R.drawable.btn_alermleft);
		}
	}

	/**
	 * Same scheme as selectRepeat for three buttons: type1 flips all three flags, type2 and type3
	 * flip their own, and index 0 is then set only when index 1 and index 2 are both on, that is
	 * when the count is 2.
	 */
	private void selectType(int id) {
		int index;
		switch (id) {
		case R.id.type1:
			index = 0;
			boolean bool = typeList.get(index);
			if (bool) {
				for(int i = 0;i<typeList.size();i++){
					typeList.set(i, false);
				}
				type1.setBackgroundResource(R.drawable.btn_alermleft);
				type2.setBackgroundResource(R.drawable.btn_alermmiddle);
				type3.setBackgroundResource(R.drawable.btn_alertright);
			} else {
				for (int i = 0; i < typeList.size(); i++) {
					typeList.set(i, true);
				}
				type1.setBackgroundResource(R.drawable.btn_alermleftselect);
				type2.setBackgroundResource(R.drawable.btn_alermmiddleselect);
				type3.setBackgroundResource(R.drawable.btn_alertrightselect);
			}
			break;
		case R.id.type2:
			index = 1;
			bool = typeList.get(index);
			if(bool){
				typeList.set(index, false);
				type2.setBackgroundResource(R.drawable.btn_alermmiddle);
			}else{
				typeList.set(index, true);
				type2.setBackgroundResource(R.drawable.btn_alermmiddleselect);
			}
			break;
		case R.id.type3:
			index = 2;
			bool = typeList.get(index);
			if(bool){
				typeList.set(index, false);
				type3.setBackgroundResource(R.drawable.btn_alertright);
			}else{
				typeList.set(index, true);
				type3.setBackgroundResource(R.drawable.btn_alertrightselect);
			}
			break;
		}
		
		int m = 0;
		for(int i = 1; i < typeList.size(); i++){
			boolean bool2 = typeList.get(i);
			if(bool2){
				m++;
			}
		}
		
		if(m==2){
			typeList.set(0, true);
			type1.setBackgroundResource(R.drawable.btn_alermleftselect);
		}else{
			typeList.set(0, false);
			type1.setBackgroundResource(R.drawable.btn_alermleft);
		}
	}

	/**
	 * Binds views and listeners, shows the alarm's name, installs the time handler and last calls
	 * initSetting, which needs alarm_time and the repeat and type buttons already bound.
	 */
	private void init() {
		sdf = new SimpleDateFormat("HH:mm");
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		headName = (TextView) findViewById(R.id.title_string);
		headName.setText(getString(R.string.alarm_setting));
		
		alarm_setting_button = (Button) findViewById(R.id.alarm_setting_button);
		alarm_setting_button.setOnClickListener(this);

		// Supplies the user id and current device id for each request.
		tools = new XcmTools(this);
		// Created here on the main thread, so runnables that mRunnable posts to it run where views
		// and Toasts may be used.
		mHandler = new Handler();
		alarm_time = (TextView) findViewById(R.id.alarm_time);
		alarm_time.setOnClickListener(this);
		
		alarm_name = (TextView) findViewById(R.id.alarm_name);
		// The stored name is the number of one of twelve preset labels, as text: "3" shows
		// alarm_name3 and sets alarmNameIndex to 3. An empty name shows the prompt that
		// checkAlarmName rejects, and non-numeric text makes parseInt throw NumberFormatException.
		if(!"".equals(alarm.getName())){
			switch (Integer.parseInt(alarm.getName())) {
			case 1:
				alarm_name.setText(getString(R.string.alarm_name1));
				break;
			case 2:
				alarm_name.setText(getString(R.string.alarm_name2));
				break;
			case 3:
				alarm_name.setText(getString(R.string.alarm_name3));
				break;
			case 4:
				alarm_name.setText(getString(R.string.alarm_name4));
				break;
			case 5:
				alarm_name.setText(getString(R.string.alarm_name5));
				break;
			case 6:
				alarm_name.setText(getString(R.string.alarm_name6));
				break;
			case 7:
				alarm_name.setText(getString(R.string.alarm_name7));
				break;
			case 8:
				alarm_name.setText(getString(R.string.alarm_name8));
				break;
			case 9:
				alarm_name.setText(getString(R.string.alarm_name9));
				break;
			case 10:
				alarm_name.setText(getString(R.string.alarm_name10));
				break;
			case 11:
				alarm_name.setText(getString(R.string.alarm_name11));
				break;
			case 12:
				alarm_name.setText(getString(R.string.alarm_name12));
				break;
			}
			// A number outside 1 to 12 leaves the label text unchanged but is still kept as the
			// index.
			alarmNameIndex = Integer.parseInt(alarm.getName());
		}else{
			alarm_name.setText(getString(R.string.click_to_setting));
		}
		alarm_name.setOnClickListener(this);
		
		repeat1 = (Button) findViewById(R.id.repeat1);
		repeat2 = (Button) findViewById(R.id.repeat2);
		repeat3 = (Button) findViewById(R.id.repeat3);
		repeat4 = (Button) findViewById(R.id.repeat4);
		repeat5 = (Button) findViewById(R.id.repeat5);
		repeat6 = (Button) findViewById(R.id.repeat6);
		repeat7 = (Button) findViewById(R.id.repeat7);
		repeat8 = (Button) findViewById(R.id.repeat8);

		type1 = (Button) findViewById(R.id.type1);
		type2 = (Button) findViewById(R.id.type2);
		type3 = (Button) findViewById(R.id.type3);

		repeat1.setOnClickListener(this);
		repeat2.setOnClickListener(this);
		repeat3.setOnClickListener(this);
		repeat4.setOnClickListener(this);
		repeat5.setOnClickListener(this);
		repeat6.setOnClickListener(this);
		repeat7.setOnClickListener(this);
		repeat8.setOnClickListener(this);

		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		type3.setOnClickListener(this);
		
		// Pads hour and minute to two digits, shows them spaced and stores them without spaces: 7
		// and 5 show as "07 : 05" and are stored as "07:05", the same HH:mm shape initSetting
		// gives a new alarm.
		timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
				String changeHour = "";
				if (hourOfDay<10) {
					changeHour = "0" + hourOfDay;
				} else {
					changeHour = "" + hourOfDay;
				}
				String changeMinute = "";
				if (minute<10) {
					changeMinute = "0" + minute;
				} else {
					changeMinute = "" + minute;
				}
				alarm_time.setText(changeHour + " : " + changeMinute);
				String time = alarm_time.getText().toString().replace(" ", "");
				alarm.setTime(time);
				// Reopening the picker starts from the last chosen time instead of the creation
				// time.
				timePickerDialog.setStartTime(hourOfDay, minute);
			}
		});
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		
		initSetting();
	}

	/**
	 * Loads the selection flags from the alarm's strings and paints the matching buttons. It
	 * appends to repeatList and typeList rather than replacing them, so it runs once, from init.
	 */
	private void initSetting() {
		String repeat = alarm.getRepeat();
		String type = alarm.getType();
		String time = alarm.getTime();
		Trace.i("isAdd=======" + isAdd);
		Trace.i("alarm time====" + time);
		// An alarm without a time gets the current time as HH:mm, so a save sends a time even when
		// the picker is never opened.
		if ("".equals(time)) {
			String timeNow = sdf.format(new Date());
			alarm_time.setText(timeNow);
			alarm.setTime(timeNow);
		}else{
			alarm_time.setText(time);
		}
		if (isAdd) {
			// 新增状态
			type2.setBackgroundResource(R.drawable.btn_alermmiddleselect);
			// A new alarm starts with only type2 selected and no repeat day.
			typeList.add(false);typeList.add(true);typeList.add(false);
			for(int i = 0;i<8;i++){
				repeatList.add(false);
			}
		} else {
			// 修改状态
			if ("0".equals(type)) {
				type3.setBackgroundResource(R.drawable.btn_alertrightselect);
				typeList.add(false);typeList.add(false);typeList.add(true);
			}else if ("1".equals(type)) {
				type2.setBackgroundResource(R.drawable.btn_alermmiddleselect);
				typeList.add(false);typeList.add(true);typeList.add(false);
			}else if ("2".equals(type)) {
				type1.setBackgroundResource(R.drawable.btn_alermleftselect);
				type2.setBackgroundResource(R.drawable.btn_alermmiddleselect);
				type3.setBackgroundResource(R.drawable.btn_alertrightselect);
				typeList.add(true);typeList.add(true);typeList.add(true);
			}
			
			// Repeat codes: "0" sets no flag, "1" sets all eight, and any code containing "@"
			// lists single days.
			if("0".equals(repeat)){
				for(int i = 0;i<8;i++){
					repeatList.add(false);
				}
			}else if("1".equals(repeat)){
				for(int i = 0;i<8;i++){
					repeatList.add(true);
				}
			}else if(repeat.contains("@")){
				int i = 0;
				for(i = 0;i<8;i++){
					repeatList.add(false);
				}
				// repeats[0] is the leading code and is skipped. Day n sets flag n + 1, except 7,
				// which sets flag 1: "2@7@2" sets flags 1 and 3, which the save path encodes back
				// as "2@7@2".
				String[] repeats = repeat.split("@");
				for(i = 1;i < repeats.length;i++){
					String indexString = repeats[i];
					int index = Integer.parseInt(indexString) + 1;
					if (index == 8) {
						repeatList.set(1, true);
					} else {
						repeatList.set(index, true);
					}
				}
			}
			// Flag 0 means every day, so it highlights all eight buttons and returns at once,
			// skipping the single-day cases.
			for (int i = 0; i < repeatList.size(); i++) {
				if (repeatList.get(i)) {
					if (i == 0) {
						repeat1.setBackgroundResource(R.drawable.btn_alermleftselect);
						repeat2.setBackgroundResource(R.drawable.btn_alermmiddleselect);
						repeat3.setBackgroundResource(R.drawable.btn_alermmiddleselect);
						repeat4.setBackgroundResource(R.drawable.btn_alermmiddleselect);
						repeat5.setBackgroundResource(R.drawable.btn_alermmiddleselect);
						repeat6.setBackgroundResource(R.drawable.btn_alermmiddleselect);
						repeat7.setBackgroundResource(R.drawable.btn_alermmiddleselect);
						repeat8.setBackgroundResource(R.drawable.btn_alertrightselect);
						return;
					}else{
						switch (i) {
						case 1:
							repeat2.setBackgroundResource(R.drawable.btn_alermmiddleselect);
							break;
						case 2:
							repeat3.setBackgroundResource(R.drawable.btn_alermmiddleselect);
							break;
						case 3:
							repeat4.setBackgroundResource(R.drawable.btn_alermmiddleselect);
							break;
						case 4:
							repeat5.setBackgroundResource(R.drawable.btn_alermmiddleselect);
							break;
						case 5:
							repeat6.setBackgroundResource(R.drawable.btn_alermmiddleselect);
							break;
						case 6:
							repeat7.setBackgroundResource(R.drawable.btn_alermmiddleselect);
							break;
						case 7:
							repeat8.setBackgroundResource(R.drawable.btn_alertrightselect);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * These lifecycle overrides only call the superclass; no selection is put into outState.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for every click, chosen by view id.
		switch (v.getId()) {
		case R.id.alarm_name:
			showSelectAlarmNameDialog();
			break;
		case R.id.alarm_time:
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			break;
		case R.id.type1:
		case R.id.type2:
		case R.id.type3:
			selectType(v.getId());
			break;
		case R.id.repeat1:
		case R.id.repeat2:
		case R.id.repeat3:
		case R.id.repeat4:
		case R.id.repeat5:
		case R.id.repeat6:
		case R.id.repeat7:
		case R.id.repeat8:
			selectRepeat(v.getId());
			break;
		case R.id.alarm_setting_button:
			// Save path: name check, duplicate check, encoding of repeat and type into alarm, then
			// the request on a worker thread.
			if (checkAlarmName()) {
				String name2 = alarm.getName();
				// Names are compared as their stored number strings. When editing, the entry at
				// operatePosition is skipped, so an alarm may keep its own name; any other match
				// shows alarm_error and stops the save.
				for (int i = 0; i < alarmList.size(); i++) {
					if (isAdd) {
						Alarm alarms = alarmList.get(i);
						String name = alarms.getName();
						if (name2.equals(name)) {
							Toast.makeText(ActivityAlarmAdd.this, getString(R.string.alarm_error), Toast.LENGTH_SHORT)
									.show();
							return;
						}
					} else {
						if (operatePosition != i) {
							Alarm alarms = alarmList.get(i);
							String name = alarms.getName();
							if (name2.equals(name)) {
								Toast.makeText(ActivityAlarmAdd.this, getString(R.string.alarm_error), Toast.LENGTH_SHORT)
										.show();
								return;
							}
							
						}
					}
				}
				
				// "1" = every day, "0" = no repeat, otherwise "2@" followed by the selected day numbers
				String repeatString = "";
				// Flag 0 wins and ends the loop. Flag i becomes day i - 1, with 0 turned into 7:
				// flags 1 and 3 give "2@7@2". Reaching the last flag with nothing appended gives
				// "0".
				for(int i = 0;i<repeatList.size();i++){
					boolean bool = repeatList.get(i);
					if(i == 0){
						if(bool){
							repeatString = "1";
							break;
						}
					}else{
						if(bool){
							int number = i - 1;
							if(number == 0){
								number = 7;
							}
							if("".equals(repeatString)){
								repeatString = "2@"+number;
							}else{
								repeatString += "@"+number;
							}
						}
						if(i == (repeatList.size() -1) && "".equals(repeatString)){
							repeatString = "0";
						}
					}
				}
				alarm.setRepeat(repeatString);

				// Only flags 0 and 1 are read: flag 0 gives "2"; otherwise flag 1 alone decides
				// between "1" and "0", so "0" means type2 is off.
				for (int i = 0; i < typeList.size(); i++) {
					boolean bool = typeList.get(i);
					if(i==0){
						if(bool){
							alarm.setType("2");
							break;
						}
					}
					else{
						if(bool){
							alarm.setType("1");
						}else{
							alarm.setType("0");
						}
						break;
					}
				}
				Trace.i("repeatString =====" + repeatString);

				// mRunnable sends the request off the main thread and posts the reply back through
				// mHandler.
				new Thread(mRunnable).start();
			}

			break;
		// Closes without setting a result.
		case R.id.back_button:
			finish();
			break;
		}
	}

	/**
	 * Sends the alarm with alarmSetting on the worker thread, then hands the raw reply to
	 * alarmSettingResultCheck on the main thread, where Toasts, setResult and finish are called.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			final String add_result = alarmSetting("range-del", operateAlarmId);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					alarmSettingResultCheck(add_result);
				}
			});
		}
	};

	/**
	 * Empty callbacks for the interfaces the class declares; time picks are handled by the
	 * listener that init installs.
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		
	}
	
	/**
	 * Valid once the label no longer shows the click_to_setting prompt, which only a stored name
	 * or a pick from the name dialog replaces. Any earlier error is cleared first so a corrected
	 * field stops showing it.
	 */
	private boolean checkAlarmName() {
		boolean flag = true;
		alarm_name.setError(null);
		String alarmName = alarm_name.getText().toString().trim();
		if (alarmName.equals(getString(R.string.click_to_setting))) {
			alarm_name.requestFocus();
			alarm_name.setError(ActivityAlarmAdd.this.getString(R.string.alarm_name_error));
			flag = false;
		}
		return flag;
	}

	/**
	 * Builds the request from the alarm and the current user and device and returns the service
	 * reply as text. The type field is "0" for a new alarm and "1" for an edit, apart from the
	 * alarm's own type, which is sent as tip. A JSONException leaves the reply as the empty
	 * string.
	 */
	String alarmSetting(String m, String id) {
		String obj = "";
		String user_id = tools.get_user_id();
		String p_imei = tools.get_current_device_id();
		String alarmName = "" + alarmNameIndex;
		String type;
		if (isAdd) {
			type = "0";
		} else {
			type = "1";
		}

		JSONObject json_alarm_setting = new JSONObject();
		try {
			Trace.i("user_id===" + user_id);
			Trace.i("alarmid===" + alarm.getId());
			Trace.i("repeat===" + alarm.getRepeat());
			Trace.i("tip===" + alarm.getType());
			Trace.i("close===" +alarm.getStatus());
			Trace.i("type===" + type);
			
			json_alarm_setting.put("user_id", user_id);
			json_alarm_setting.put("serie_no", p_imei);
			json_alarm_setting.put("clockId", alarm.getId());
			json_alarm_setting.put("repeat", alarm.getRepeat());
			json_alarm_setting.put("tip", alarm.getType());
			json_alarm_setting.put("close", alarm.getStatus());
			json_alarm_setting.put("time", alarm.getTime());
			json_alarm_setting.put("type", type);
			// The name sent is alarmNameIndex, which the name dialog keeps in step with
			// alarm.getName().
			json_alarm_setting.put("name", alarmName);

			obj = Utils.GetService(json_alarm_setting, "/doClockInfo.do");
			// "0" and "-1" are the replies that alarmSettingResultCheck reports as a server error.
			if (obj.equals("0")) {
				obj = "0";
			} else if (obj.equals("-1")) {
				obj = "-1";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Interprets the reply: "0" or "-1" is a server error; anything else is parsed into a map.
	 * resultCode "1" returns the alarm with result code 0 and finishes; "0" shows an add or edit
	 * failure; any other code shows nothing and keeps the screen open.
	 */
	private void alarmSettingResultCheck(String result_check) {
		if (result_check.equals("0") || result_check.equals("-1")) {
			Toast.makeText(ActivityAlarmAdd.this, "server error", Toast.LENGTH_SHORT).show();
		} else {
			try {
				Trace.i("result_check====" + result_check);
				HashMap<String, String> map = Utils.getJSONParserResult(result_check);
				String result = map.get("resultCode");
				String id = map.get("clockId");
				if ("1".equals(result)) {
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					if (isAdd) {
						Toast.makeText(this, getString(R.string.alarm_add_success), Toast.LENGTH_SHORT).show();
						// A new alarm takes the clockId from the reply before it is returned under
						// "alarm"; an edit returns "editAlarm" together with its position in the
						// list.
						alarm.setId(id);
						bundle.putSerializable("alarm", alarm);
						data.putExtras(bundle);
						setResult(0, data);
					} else {
						Toast.makeText(this, getString(R.string.alarm_setting_success), Toast.LENGTH_SHORT).show();
						bundle.putSerializable("editAlarm", alarm);
						bundle.putInt("position", operatePosition);
						data.putExtras(bundle);
						setResult(0, data);
					}
					finish();
				}else{
					if ("0".equals(result)) {
						if (isAdd) {
							Toast.makeText(ActivityAlarmAdd.this, getString(R.string.alarm_add_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ActivityAlarmAdd.this, getString(R.string.alarm_setting_failed), Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shows twelve preset name buttons. Each records its label and number, 1 to 12, and cancels
	 * the dialog so the cancel listener applies them. A new dialog is built on each call, while
	 * the picked values stay in fields between calls.
	 */
	public void showSelectAlarmNameDialog() {
		// 获取Dialog
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_alarm_name_select,null);

		// The cancel listener is the only place where a picked name reaches the label and the
		// alarm; every name button calls cancel() to trigger it. It also runs on the back key,
		// where it leaves the label and the alarm as they were until a name has been picked.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(view)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Empty means nothing has been picked since the activity started; the
						// fields are never reset, so a later back-key cancel applies the last pick
						// again.
						if ("".equals(alarmNameString)) {
							return;
						}
						alarm_name.setText(alarmNameString);
						alarm.setName(alarmNameIndex+"");
					}
				}).create();

		// Each button's number must match the alarm_nameN label used in init, since the number is
		// what is saved and later mapped back to that label.
		Button nameButton1 = (Button) view.findViewById(R.id.alarm_name1);
		nameButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name1);
				alarmNameIndex = 1;
				dialog.cancel();
			}
		});
		
		Button nameButton2 = (Button) view.findViewById(R.id.alarm_name2);
		nameButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name2);
				alarmNameIndex = 2;
				dialog.cancel();
			}
		});
		Button nameButton3 = (Button) view.findViewById(R.id.alarm_name3);
		nameButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name3);
				alarmNameIndex = 3;
				dialog.cancel();
			}
		});
		Button nameButton4 = (Button) view.findViewById(R.id.alarm_name4);
		nameButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name4);
				alarmNameIndex = 4;
				dialog.cancel();
			}
		});
		Button nameButton5 = (Button) view.findViewById(R.id.alarm_name5);
		nameButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name5);
				alarmNameIndex = 5;
				dialog.cancel();
			}
		});
		Button nameButton6 = (Button) view.findViewById(R.id.alarm_name6);
		nameButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name6);
				alarmNameIndex = 6;
				dialog.cancel();
			}
		});
		Button nameButton7 = (Button) view.findViewById(R.id.alarm_name7);
		nameButton7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name7);
				alarmNameIndex = 7;
				dialog.cancel();
			}
		});
		Button nameButton8 = (Button) view.findViewById(R.id.alarm_name8);
		nameButton8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name8);
				alarmNameIndex = 8;
				dialog.cancel();
			}
		});
		Button nameButton9 = (Button) view.findViewById(R.id.alarm_name9);
		nameButton9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name9);
				alarmNameIndex = 9;
				dialog.cancel();
			}
		});
		Button nameButton10 = (Button) view.findViewById(R.id.alarm_name10);
		nameButton10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name10);
				alarmNameIndex = 10;
				dialog.cancel();
			}
		});
		Button nameButton11 = (Button) view.findViewById(R.id.alarm_name11);
		nameButton11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name11);
				alarmNameIndex = 11;
				dialog.cancel();
			}
		});
		Button nameButton12 = (Button) view.findViewById(R.id.alarm_name12);
		nameButton12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmNameString = getString(R.string.alarm_name12);
				alarmNameIndex = 12;
				dialog.cancel();
			}
		});

		// 点击其他部份Dialog是否消失
		dialog.setCanceledOnTouchOutside(false);
		// With outside taps disabled just above, the dialog closes only by a name button or the
		// back key, both of which reach the cancel listener.
		dialog.show();
	}
}
