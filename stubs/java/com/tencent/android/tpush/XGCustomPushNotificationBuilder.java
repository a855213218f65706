/*
 * Stand-in for the XG push SDK's notification style (a push service, not rebuilt): it takes the
 * style's settings and shows nothing.
 */
package com.tencent.android.tpush;

import android.net.Uri;

public class XGCustomPushNotificationBuilder {

	public void setSound(Uri sound) {
	}

	public void setDefaults(int defaults) {
	}

	public void setLayoutId(int layoutId) {
	}

	public void setLayoutTextId(int textId) {
	}

	public void setLayoutTitleId(int titleId) {
	}

	public void setLayoutIconId(int iconId) {
	}

	public void setLayoutIconDrawableId(int drawableId) {
	}

	public void setIcon(Integer icon) {
	}

	public void setLayoutTimeId(int timeId) {
	}
}
