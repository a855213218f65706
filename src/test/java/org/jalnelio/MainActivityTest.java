package org.jalnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jalnelio.server.MessServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

	private MainActivity open() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		return controller.get();
	}

	@Test
	public void openingLoadsTheWatchesAndMakesTheFirstCurrent() {
		MainActivity activity = open();
		waitFor(() -> !tools().get_babyList().isEmpty());
		assertEquals(WATCH1, tools().get_current_device_id());
		assertEquals(MessServer.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		LinearLayout babies = (LinearLayout) activity.findViewById(R.id.lv_list);
		waitFor(() -> babies.getChildCount() == 2);
		assertEquals("小明  （当前）", ((TextView) babies.getChildAt(0)).getText().toString());
		assertEquals("小红", ((TextView) babies.getChildAt(1)).getText().toString());
		assertEquals("13800000001", ((TextView) activity.findViewById(R.id.user_phone_id)).getText().toString());
		ImageView head = (ImageView) activity.findViewById(R.id.user_head);
		waitFor(() -> head.getDrawable() != null);
	}
}
