/*
 * Wraps the private preferences file named xcm. It reads the account fields with an empty default,
 * reads and writes the current watch id and the cached watch list, and reads the bluetooth flag.
 * Every instance opens the same file, so a value written through one instance is seen by all of
 * them.
 */
package org.jalnelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录账号和当前设备的本地保存。登录（不在本代码中）写入 user_id、login_phone、user_password。
 */
public class XcmTools {
	public static final String PREFS = "xcm";
	private final SharedPreferences prefs;

	public XcmTools(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String get_user_id() {
		return prefs.getString("user_id", "");
	}

	public String get_login_phone() {
		return prefs.getString("login_phone", "");
	}

	public String get_user_password() {
		return prefs.getString("user_password", "");
	}

	public String get_current_device_id() {
		return prefs.getString("current_device_id", "");
	}

	public void set_current_device_id(String id) {
		// commit writes synchronously, so the value is stored before the call returns.
		prefs.edit().putString("current_device_id", id).commit();
	}

	public String get_babyList() {
		return prefs.getString("babyList", "");
	}

	public void set_babyList(String babyList) {
		prefs.edit().putString("babyList", babyList).commit();
	}

	public boolean get_bluetooth_switch() {
		// False until something stores the flag.
		return prefs.getBoolean("bluetooth_switch", false);
	}
}
