/*
 * Tests of the main screen and of the message service against the backend. Most tests open
 * MainActivity as the launcher does and wait for the background load to fill the drawer. They then
 * check the stored current watch, the drawer rows, the screens each button opens, the back-key
 * sequence, the update download and the failure path. The last test runs MessServer directly and
 * counts its notifications and timer threads.
 */
package org.jalnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.jalnelio.server.MessServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	static MainActivity open(Intent launcher) {
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** The main screen opened the way the launcher opens it. */
	static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
				.setup();
	}

	static MainActivity open() {
		return launch().get();
	}

	/**
	 * Reads the drawer as the text of each child of lv_list. The current watch's row carries the
	 * suffix checked in the assertions.
	 */
	private static List<String> drawerRows(MainActivity activity) {
		LinearLayout babies = (LinearLayout) activity.findViewById(R.id.lv_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < babies.getChildCount(); i++) {
			rows.add(((TextView) babies.getChildAt(i)).getText().toString());
		}
		return rows;
	}

	@Test
	public void openingLoadsTheWatchesAndMakesTheFirstCurrent() {
		MainActivity activity = open();
		// Opening the screen starts the MessServer service.
		assertEquals(MessServer.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		waitFor(() -> drawerRows(activity).size() == 2);
		// With no current watch stored, the first watch in the account's list becomes current.
		assertEquals(WATCH1, tools().get_current_device_id());
		assertTrue(tools().get_babyList().contains(WATCH2));
		assertEquals("[小明  （当前）, 小红]", drawerRows(activity).toString());
		assertEquals("13800000001", ((TextView) activity.findViewById(R.id.user_phone_id)).getText().toString());
		ImageView head = (ImageView) activity.findViewById(R.id.user_head);
		waitFor(() -> head.getDrawable() != null);
	}

	@Test
	public void aListedCurrentWatchStaysAndAnUnlistedOneGivesWayToTheFirst() {
		signIn("1001", "13800000001", "secret01", WATCH2);
		MainActivity activity = open();
		waitFor(() -> drawerRows(activity).size() == 2);
		assertEquals(WATCH2, tools().get_current_device_id());
		assertEquals("[小明, 小红  （当前）]", drawerRows(activity).toString());

		// A stored id that the account does not list is replaced by the first watch.
		signIn("1001", "13800000001", "secret01", "861000000000099");
		open();
		waitFor(() -> WATCH1.equals(tools().get_current_device_id()));
	}

	@Test
	public void anAccountWithNoWatchIsSentToBondADevice() {
		// Account 1002 has no watch. The app shows no_device, opens BondDeviceActivity and clears
		// the current id, and the fence button then leads there too.
		signIn("1002", "13800000002", "secret02", WATCH1);
		MainActivity activity = open();
		waitForToast(R.string.no_device);
		assertEquals(BondDeviceActivity.class.getName(), started(activity));
		assertEquals("", tools().get_current_device_id());
		activity.findViewById(R.id.fence).performClick();
		assertEquals(BondDeviceActivity.class.getName(), started(activity));
	}

	@Test
	public void buttonsOpenTheirScreensAndTheHeadTogglesTheDrawer() {
		MainActivity activity = open();
		waitFor(() -> drawerRows(activity).size() == 2);
		// Drops the starts queued while loading, so each click below is matched only to the screen
		// it opens.
		shadowOf(activity).clearNextStartedActivities();
		int[] buttons = { R.id.setting_button_id, R.id.msg_main, R.id.search_bb_btn, R.id.baobei_dingwei_btn, R.id.fence,
				R.id.hudong_btn };
		Class<?>[] screens = { SettingActivity.class, Mess_Attention_Activity.class, FindBabyActivity.class,
				LocationActivity.class, FenceActivity.class, InterationActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(activity));
		}
		activity.findViewById(R.id.user_head).performClick();
		assertTrue(activity.findViewById(R.id.lv_list).isShown());
		activity.findViewById(R.id.user_head).performClick();
		assertFalse(activity.findViewById(R.id.lv_list).isShown());
	}

	@Test
	public void backClosesTheDrawerThenAsksForASecondPress() {
		ActivityController<MainActivity> screen = launch();
		MainActivity activity = screen.get();
		activity.findViewById(R.id.user_head).performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With the drawer open, the first back press only closes it. The second shows click_again
		// and the third finishes the activity. After destroy, no receiver for "baby.image.change"
		// may remain.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.findViewById(R.id.lv_list).isShown());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.click_again), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
		screen.destroy();
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent("baby.image.change")).isEmpty());
	}

	@Test
	public void theUpdateDialogHandsTheNewVersionToTheDownloadManager() {
		MainActivity activity = open();
		// The backend reports a newer version, so opening the screen shows the update dialog
		// without any click.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_alertdialog_title), shadowOf(dialog).getTitle().toString());
		// Accepting the dialog queues exactly one DownloadManager request. Its uri is under the
		// backend's address and its destination is under the app's download folder.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager downloads = activity.getSystemService(DownloadManager.class);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		assertEquals(backend.url() + "/download/jalnelio-2.apk", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/jf504/download/2宝贝守护.apk"));
	}

	@Test
	public void aPushClickOpensTheMessages() {
		// A launch intent that carries push custom content opens the messages screen at once.
		Intent click = new Intent(Intent.ACTION_MAIN).putExtra(XGPushManager.CUSTOM_CONTENT, "{\"key1\":\"abc\"}");
		MainActivity activity = open(click);
		assertEquals(Mess_Attention_Activity.class.getName(), started(activity));
	}

	@Test
	public void withTheServerDownNothingIsStoredAndTheFailureShows() {
		// With the backend stopped, loading fails: the exception_code toast shows, the baby list
		// stays empty and no screen is started.
		backend.stop();
		MainActivity activity = open();
		waitForToast(R.string.exception_code);
		assertEquals("", tools().get_babyList());
		assertNull(started(activity));
	}

	private static long timers() {
		// Counts live threads named "Timer-", the default name of java.util.Timer threads, to see
		// when the service's timer starts and ends.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void theMessageServiceNotifiesEachKeptMessageOnce() throws Exception {
		long before = timers();
		ServiceController<MessServer> service = Robolectric.buildService(MessServer.class).create().startCommand(0, 1);
		NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
		// A second start command must neither repeat the notifications nor start another timer.
		// The sleep gives a duplicate time to appear.
		service.startCommand(0, 2);
		Thread.sleep(1500);
		List<String> texts = new ArrayList<String>();
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(R.drawable.ic_launcher, notification.icon);
		}
		assertEquals(2, texts.size());
		assertTrue(texts.contains(WATCH1 + " 进入了 学校"));
		assertTrue(texts.contains(WATCH2 + " 离开了 家"));
		// While the service runs, exactly one new timer thread exists, and destroying the service
		// ends it.
		waitFor(() -> timers() == before + 1);
		service.destroy();
		waitFor(() -> timers() == before);
	}
}
