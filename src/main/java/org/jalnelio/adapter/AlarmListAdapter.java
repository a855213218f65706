/*
 * Binds a list of Alarm beans to list rows and relays switch changes back to the hosting alarm
 * activity. getView inflates a row once, caches its child views in a ViewHolder stored as the
 * row's tag, then fills name, type, time, repeat and status. When a row's switch changes, its
 * listener rewrites that alarm's status in the shared list, hands the alarm to the activity and
 * calls openOrClose, then redraws. The switch's view id carries the row position, which is how the
 * listener finds its alarm.
 */
package org.jalnelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.jalnelio.ActivityAlarm;
import org.jalnelio.R;
import org.jalnelio.bean.Alarm;
import org.jalnelio.widget.WiperSwitch;

public class AlarmListAdapter extends BaseAdapter {
	private Context cx;
	/**
	 * Held by reference: the switch listener writes status changes straight into these Alarm
	 * objects.
	 */
	private ArrayList<Alarm> alarmList;
	private ActivityAlarm    activity;
	public AlarmListAdapter(Context cx,ActivityAlarm activity, ArrayList<Alarm> alarmList) {
		super();
		this.cx = cx;
		this.alarmList = alarmList;
		this.activity = activity;
	}
	public int getCount() {

		return alarmList.size();    
	}

	public Object getItem(int position) {

		return alarmList.get(position);    //返回与此适配器关联的数据
	}

	public long getItemId(int position) {

		// The position doubles as the row id; no id from the Alarm is used.
		return position;
	}
	
	public class ViewHolder {
		public TextView alarm_time;       //闹钟时间
		public TextView alarm_repeat;       //闹钟重复(一次,每天,@xxx@yyy)
		public TextView alarm_name;
		public TextView alarm_type;
		public WiperSwitch alarm_switch;//状态(0开启/1关闭)
		public TextView openOrClose;
		
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(cx).inflate(R.layout.alarm_item, null);
	        holder = new ViewHolder(); 
		holder.alarm_time = (TextView) convertView
				.findViewById(R.id.alarm_time);
		holder.alarm_repeat = (TextView) convertView
				.findViewById(R.id.alarm_repeat);
		holder.alarm_switch = (WiperSwitch) convertView.findViewById(R.id.alarm_switch);
		holder.openOrClose = (TextView) convertView.findViewById(R.id.openOrClose);
		holder.alarm_name = (TextView) convertView.findViewById(R.id.alarm_name);
		holder.alarm_type = (TextView) convertView.findViewById(R.id.alarm_type);
		// The listener is attached only when a row is inflated, so it cannot capture position; it
		// reads wiperSwitch.getId() instead, which each bind resets.
		holder.alarm_switch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				// Checked stores status "0" and unchecked stores "1", the same codes the status
				// block below maps to opened and closed.
				if(checkState){
					 alarmList.get(wiperSwitch.getId()).setStatus("0");
					 // The activity's alarm field must be set before openOrClose, which is called
					 // with no arguments.
					 activity.alarm = alarmList.get(wiperSwitch.getId());
	            	 activity.openOrClose();
				}else{
					 alarmList.get(wiperSwitch.getId()).setStatus("1");
					 activity.alarm = alarmList.get(wiperSwitch.getId());
	            	 activity.openOrClose();
				}
				AlarmListAdapter.this.notifyDataSetChanged();
			}
		});
		convertView.setTag(holder);
	} else {
			holder = (ViewHolder) convertView.getTag();
	}
	Alarm alarm = alarmList.get(position);
	String alarmName = alarm.getName();
	// The name must be a numeric string; parseInt throws NumberFormatException otherwise.
	int  id = Integer.parseInt(alarmName);
	holder.alarm_name.setText(initName(id));
	String type = alarm.getType();
	// Type codes: "0" vibration, "1" bell, "2" both, joined with "、".
	if("0".equals(type)){
    	holder.alarm_type.setText(cx.getString(R.string.zhendong));
    }else if("1".equals(type)){
    	holder.alarm_type.setText(cx.getString(R.string.bell));
    }else if("2".equals(type)){
    	holder.alarm_type.setText(cx.getString(R.string.bell)+"、"+cx.getString(R.string.zhendong));
    }
	
	holder.alarm_time.setText(alarm.getTime());
	String repeat = alarm.getRepeat();
	// Repeat codes: "0" once, "1" every day, anything else an '@'-separated list.
	if("0".equals(repeat)){
		holder.alarm_repeat.setText("一次");
	}else if("1".equals(repeat)){
		holder.alarm_repeat.setText("每天");
	}else {
		/**
		 * @yyy@yyy@yyy：以"、"连接第一个"@"之后的各项
		 */
		String[] repeatIndex = null;
		if(repeat.contains("@")){
			// For example, "@a@b" splits to ["", "a", "b"], and the loop from index 1 yields
			// "a、b".
			repeatIndex = repeat.split("@");
			String repeatStr = "";
			for (int i = 1; i < repeatIndex.length; i++) {
				String repeatString = repeatIndex[i];
				if(i==1){
					repeatStr = repeatString;
				}else{
					repeatStr = repeatStr + "、" + repeatString;
				}
			}
			holder.alarm_repeat.setText(repeatStr);
		}		
	}
	// Status "1" means closed and "0" means opened.
	if("1".equals(alarm.getStatus())){
		holder.alarm_switch.setChecked(false);
		holder.openOrClose.setText(cx.getString(R.string.closed));
	}else if("0".equals(alarm.getStatus())){
		holder.alarm_switch.setChecked(true);
		holder.openOrClose.setText(cx.getString(R.string.opened));
	}
	// Runs on every bind, so a recycled row's switch id always points at the row it now shows.
	holder.alarm_switch.setId(position);
	return convertView;
	}
	
	/**
	 * Maps ids 1 to 12 to their name resources; any other id gives an empty string.
	 */
	public String initName(int id) {
		String name="";
		switch (id) {
		case 1:
			name=cx.getString(R.string.alarm_name1);
			break;
		case 2:
			name=cx.getString(R.string.alarm_name2);
			break;
		case 3:
			name=cx.getString(R.string.alarm_name3);
			break;
		case 4:
			name=cx.getString(R.string.alarm_name4);
			break;case 5:
				name=cx.getString(R.string.alarm_name5);
				break;
			case 6:
				name=cx.getString(R.string.alarm_name6);
				break;
			case 7:
				name=cx.getString(R.string.alarm_name7);
				break;
			case 8:
				name=cx.getString(R.string.alarm_name8);
				break;
			case 9:
				name=cx.getString(R.string.alarm_name9);
				break;
			case 10:
				name=cx.getString(R.string.alarm_name10);
				break;
			case 11:
				name=cx.getString(R.string.alarm_name11);
				break;
			case 12:
				name=cx.getString(R.string.alarm_name12);
				break;
		
		
		}
		return name;
	}

}
