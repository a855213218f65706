/*
 * Stand-in for the SlidingMenu library, which no package registry serves: a plain side menu laid
 * over the activity's content, taking the left three quarters of the screen. showMenu shows the
 * menu view, showContent hides it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setMenu(View menu) {
		removeAllViews();
		int width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		addView(menu, new LayoutParams(width, LayoutParams.MATCH_PARENT));
	}

	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void showMenu() {
		setVisibility(VISIBLE);
	}

	public void showContent() {
		setVisibility(GONE);
	}
}
