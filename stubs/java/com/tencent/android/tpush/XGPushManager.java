/*
 * Stand-in for the XG push SDK (a push service, not rebuilt): it registers nothing and shows no
 * notification. A notification click reaches the app as the activity's intent carrying the
 * extra CUSTOM_CONTENT; onActivityStarted hands that content over, else null.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
	public static final String CUSTOM_CONTENT = "com.tencent.android.tpush.CUSTOM_CONTENT";

	public static void registerPush(Context context, String account) {
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String content = activity.getIntent().getStringExtra(CUSTOM_CONTENT);
		return content == null ? null : new XGPushClickedResult(content);
	}

	public static void onActivityStoped(Activity activity) {
	}

	public static void setPushNotificationBuilder(Context context, int id, XGCustomPushNotificationBuilder builder) {
	}
}
