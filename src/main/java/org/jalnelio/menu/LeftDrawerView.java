/*
 * Builds a sliding menu attached to an activity and fills it with the signed-in phone number from
 * preferences, the bluetooth switch state, and one text row per watch from a JSON array, marking
 * the current watch. initSlidingMenu must run first, because every other method looks up views in
 * the menu view it inflates.
 */
package org.jalnelio.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.jalnelio.R;
import org.jalnelio.bean.BaoBeiBean;
import org.jalnelio.utils.BeanUtils;
import org.jalnelio.utils.XcmTools;

/**
 * 主界面左侧菜单：登录的账号、宝贝列表（标出当前设备）和蓝牙开关。
 */
public class LeftDrawerView {
	private final Activity activity;
	private final XcmTools tools;
	private View menuView;

	public LeftDrawerView(Activity activity) {
		this.activity = activity;
		this.tools = new XcmTools(activity);
	}

	public SlidingMenu initSlidingMenu() {
		menuView = LayoutInflater.from(activity).inflate(R.layout.left_main_menu, null);
		SlidingMenu slidingMenu = new SlidingMenu(activity);
		slidingMenu.setMenu(menuView);
		slidingMenu.attachToActivity(activity);
		return slidingMenu;
	}

	public void setBlutSwitch(boolean on) {
		((CompoundButton) menuView.findViewById(R.id.switch_id)).setChecked(on);
	}

	public void init_person_head() {
		((TextView) menuView.findViewById(R.id.user_phone_id)).setText(tools.get_login_phone());
	}

	public void init_baby_head(String babyList) {
		LinearLayout list = (LinearLayout) menuView.findViewById(R.id.lv_list);
		// Old rows are cleared first, so calling again with a new list replaces the rows instead
		// of appending to them.
		list.removeAllViews();
		String currentId = tools.get_current_device_id();
		try {
			JSONArray babyArray = new JSONArray(babyList);
			for (int i = 0; i < babyArray.length(); i++) {
				// Each element is turned back into text and parsed as an object, so fields such as
				// serie_no arrive as strings.
				BaoBeiBean baobei = BeanUtils.getBaoBei(BeanUtils.getJSONParserResult(babyArray.get(i).toString()));
				TextView row = new TextView(activity);
				String name = baobei.getName();
				// Example: with current id 123 and an element whose serie_no is 123, the row shows
				// the name, two spaces, then the current-device string.
				if (baobei.getImei().equals(currentId)) {
					name = name + "  " + activity.getString(R.string.current_device);
				}
				row.setText(name);
				list.addView(row);
			}
		} catch (JSONException e) {
			// A malformed array or element stops the loop, and rows added before it stay.
			e.printStackTrace();
		}
	}
}
