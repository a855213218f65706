/*
 * Logs an info message under the tag Trace.
 */
package org.jalnelio.utils;

import android.util.Log;

public class Trace {
	public static void i(String msg) {
		Log.i("Trace", msg);
	}
}
