/*
 * Holds a mutable network flag shared across the process, plus helpers for the screen's pixel
 * width and a timestamp text used in photo file names.
 */
package org.jalnelio.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Constants {
	/** 当前宝贝的网络是否开启 */
	public static boolean IS_OPEN_NETWORK = true;

	public static int getWinWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/** 照片文件名用的时间文本，例如 20141231235959 */
	public static String getCurrentTime(long time) {
		// Locale.US keeps the digits ASCII; the time is formatted in the device's default time
		// zone.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
	}
}
