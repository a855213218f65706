/*
 * Robolectric tests of the alarm list and editor screens, run against the backend state that
 * AppTest provides. Each test starts with the first watch current and opens the list only once the
 * adapter holds the expected number of rows. Edits go to an editor activity built from the intent
 * the list recorded, and the editor's result is handed back to the list by hand. The tests check
 * rows, server state and toasts for listing, delete, switch taps, adding, editing, name rules and
 * the twelve-alarm cap.
 */
package org.jalnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.jalnelio.bean.Alarm;
import org.jalnelio.widget.WiperSwitch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlarmTest extends AppTest {

	@Before
	public void chooseFirstWatch() {
		// Runs before each test, so the list defaults to WATCH1, which these tests expect to hold
		// two clocks.
		tools().set_current_device_id(WATCH1);
	}

	private JSONArray serverClocks() throws Exception {
		// Reads the live server-side clock array, so changing it changes what the server answers
		// next.
		return backend.state().getJSONObject("watches").getJSONObject(WATCH1).getJSONArray("clocks");
	}

	private static ActivityAlarm openList(int rows) {
		ActivityAlarm activity = Robolectric.buildActivity(ActivityAlarm.class).setup().get();
		// Loading is asynchronous, so the helper waits for the adapter count before expecting any
		// rows.
		waitFor(() -> list(activity).getAdapter().getCount() == rows);
		// Lays out the rows so that getChildAt returns views.
		shadowOf(list(activity)).populateItems();
		return activity;
	}

	private static ListView list(ActivityAlarm activity) {
		return (ListView) activity.findViewById(R.id.alarm_list);
	}

	/** The row's switch: the adapter gives it the row's position as its id. */
	private static WiperSwitch rowSwitch(View row) {
		// Relies on the switch being the third child of the row layout.
		return (WiperSwitch) ((ViewGroup) row).getChildAt(2);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The editor opened with the intent the list started, saved, and its result handed back to the list. */
	private static ActivityAlarmAdd openEditor(ActivityAlarm list) {
		// Takes the recorded intent off the queue, so tests that also need it for returnResult
		// peek at it first.
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityAlarmAdd.class, intent).setup().get();
	}

	private static void pickName(ActivityAlarmAdd editor, int button) {
		editor.findViewById(R.id.alarm_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Idling runs the posted work, so the picked name is shown before the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void returnResult(ActivityAlarm list, ActivityAlarmAdd editor, Intent started) {
		waitFor(editor::isFinishing);
		// Delivers the finished editor's result code and intent to the list, as the platform would
		// for the started intent.
		shadowOf(list).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void theListShowsTheWatchClocks() {
		ActivityAlarm activity = openList(2);
		View first = list(activity).getChildAt(0);
		assertEquals("起床", text(first, R.id.alarm_name));
		assertEquals("07:00", text(first, R.id.alarm_time));
		assertEquals("铃声", text(first, R.id.alarm_type));
		// Days stored as 2@1@2@3@4@5 are shown as 1、2、3、4、5; the editing test expects the same
		// stored text to be sent back.
		assertEquals("1、2、3、4、5", text(first, R.id.alarm_repeat));
		assertEquals("已开启", text(first, R.id.openOrClose));
		assertTrue(rowSwitch(first).isChecked());
		View second = list(activity).getChildAt(1);
		assertEquals("睡觉", text(second, R.id.alarm_name));
		assertEquals("铃声、振动", text(second, R.id.alarm_type));
		assertEquals("每天", text(second, R.id.alarm_repeat));
		assertEquals("已关闭", text(second, R.id.openOrClose));
		// Two clocks out of a cap of twelve leave ten free.
		assertEquals("10", text(activity.getWindow().getDecorView(), R.id.alarm_text1));
		// binding the switches sends nothing
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.alarm_not_add).getVisibility());
	}

	@Test
	public void aWatchWithoutClocksShowsNoneAdded() {
		tools().set_current_device_id(WATCH2);
		ActivityAlarm activity = openList(0);
		waitFor(() -> activity.findViewById(R.id.alarm_not_add).getVisibility() == View.VISIBLE);
		// With no clocks, all twelve slots are free.
		assertEquals("12", text(activity.getWindow().getDecorView(), R.id.alarm_text1));
	}

	@Test
	public void aLongPressDeletesTheClockOnceTheServerConfirms() throws Exception {
		ActivityAlarm activity = openList(2);
		// Called directly with a null view; only position 0 matters.
		list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.alarm_delete_success);
		assertEquals(1, list(activity).getAdapter().getCount());
		// The remaining row has id 2, so the first clock was the one removed.
		assertEquals("2", ((Alarm) list(activity).getAdapter().getItem(0)).getId());
		assertEquals(1, serverClocks().length());
	}

	@Test
	public void aDeleteTheServerRefusesKeepsTheRow() throws Exception {
		ActivityAlarm activity = openList(2);
		// The clock is removed on the server first, so the delete is refused and the row must
		// stay.
		serverClocks().remove(0);
		list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.alarm_delete_failed);
		assertEquals(2, list(activity).getAdapter().getCount());
	}

	/** A finger's tap on the middle of the view, through the window, then the looper idled. */
	private static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point 50 ms apart make a tap that goes through the switch's
		// real touch handling, so toggle runs as it would on a device.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void tappingASwitchSendsTheNewState() throws Exception {
		ActivityAlarm activity = openList(2);
		View row = list(activity).getChildAt(0);
		// Tapping the switch turns the first clock off.
		tap(activity, rowSwitch(row));
		waitForToast(R.string.alarm_setting_success);
		// The tap must not also count as a row click, so no editor is started.
		assertNull(started(activity));
		// A close value of "1" means off, matching the status codes in Alarm.
		assertEquals("1", serverClocks().getJSONObject(0).getString("close"));
		shadowOf(list(activity)).populateItems();
		assertEquals("已关闭", text(list(activity).getChildAt(0), R.id.openOrClose));
		// A tap on the name still opens the editor with that row's alarm, id 1.
		tap(activity, row.findViewById(R.id.alarm_name));
		Alarm edited = (Alarm) shadowOf(activity).getNextStartedActivity().getSerializableExtra("editAlarm");
		assertEquals("1", edited.getId());
	}

	@Test
	public void aNewAlarmIsSavedWithItsDaysAndTypesAndJoinsTheList() throws Exception {
		ActivityAlarm list = openList(2);
		list.findViewById(R.id.alarm_add).performClick();
		// Peeked rather than taken, so openEditor can still consume it and returnResult can match
		// it.
		Intent started = shadowOf(list).peekNextStartedActivity();
		ActivityAlarmAdd editor = openEditor(list);
		// The third name button is shown as 上学 and saved as "3".
		pickName(editor, R.id.alarm_name3);
		assertEquals("上学", text(editor.getWindow().getDecorView(), R.id.alarm_name));
		// Three day buttons and one type button. The save is expected to send days 7, 1 and 6, in
		// that order, and tip 2, ring and vibration.
		for (int day : new int[] { R.id.repeat2, R.id.repeat3, R.id.repeat8, R.id.type3 }) {
			editor.findViewById(day).performClick();
		}
		editor.findViewById(R.id.alarm_setting_button).performClick();
		waitForToast(R.string.alarm_add_success);
		JSONObject saved = serverClocks().getJSONObject(2);
		// The new clock gets the next id, 3, after the two existing ones.
		assertEquals("3", saved.getString("clockId"));
		assertEquals("3", saved.getString("name"));
		assertEquals("2@7@1@6", saved.getString("repeat"));
		assertEquals("2", saved.getString("tip"));
		returnResult(list, editor, started);
		assertEquals(3, list(list).getAdapter().getCount());
		assertEquals("3", ((Alarm) list(list).getAdapter().getItem(2)).getId());
		// Three clocks leave nine of the twelve slots free.
		assertEquals("9", text(list.getWindow().getDecorView(), R.id.alarm_text1));
	}

	@Test
	public void editingDecodesTheDaysAndSendsThemBackUnchanged() throws Exception {
		ActivityAlarm list = openList(2);
		// Clicking the first row opens the editor on that alarm.
		list(list).performItemClick(list(list).getChildAt(0), 0, 0);
		Intent started = shadowOf(list).peekNextStartedActivity();
		ActivityAlarmAdd editor = openEditor(list);
		assertEquals("起床", text(editor.getWindow().getDecorView(), R.id.alarm_name));
		editor.findViewById(R.id.alarm_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picker is found by its tag, and 8:05 is then set on its dial directly instead of by
		// dragging.
		TimePickerDialog picker = (TimePickerDialog) editor.getSupportFragmentManager()
				.findFragmentByTag(ActivityAlarmAdd.TIMEPICKER_TAG);
		((RadialPickerLayout) picker.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(8, 5);
		picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The time is shown with spaces around the colon but sent as 08:05.
		assertEquals("08 : 05", text(editor.getWindow().getDecorView(), R.id.alarm_time));
		editor.findViewById(R.id.alarm_setting_button).performClick();
		waitForToast(R.string.alarm_setting_success);
		JSONObject saved = serverClocks().getJSONObject(0);
		// The days decoded for the editor are sent back as the same text the server held.
		assertEquals("2@1@2@3@4@5", saved.getString("repeat"));
		assertEquals("1", saved.getString("tip"));
		assertEquals("08:05", saved.getString("time"));
		returnResult(list, editor, started);
		// The list takes the new time from the returned result.
		assertEquals("08:05", ((Alarm) list(list).getAdapter().getItem(0)).getTime());
	}

	@Test
	public void aNameMustBePickedAndUnique() {
		ActivityAlarm list = openList(2);
		list.findViewById(R.id.alarm_add).performClick();
		ActivityAlarmAdd editor = openEditor(list);
		editor.findViewById(R.id.alarm_name).performClick();
		// Closing the name dialog with back leaves no name picked, so saving shows the field error
		// instead of sending.
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.alarm_setting_button).performClick();
		TextView name = (TextView) editor.findViewById(R.id.alarm_name);
		assertEquals(editor.getString(R.string.alarm_name_error), name.getError().toString());
		pickName(editor, R.id.alarm_name10);
		editor.findViewById(R.id.alarm_setting_button).performClick();
		assertEquals(editor.getString(R.string.alarm_error), ShadowToast.getTextOfLatestToast());
		// The editor stays open, so no result goes back to the list.
		assertFalse(editor.isFinishing());
	}

	@Test
	public void twelveAlarmsAreTheCap() throws Exception {
		// Adds ten clocks with ids 3 to 12 to the two already there, reaching twelve.
		for (int i = 3; i <= 12; i++) {
			serverClocks().put(new JSONObject().put("clockId", "" + i).put("name", "" + i).put("time", "06:00")
					.put("repeat", "0").put("tip", "0").put("close", "0"));
		}
		ActivityAlarm list = openList(12);
		list.findViewById(R.id.alarm_add).performClick();
		assertEquals(list.getString(R.string.alarm_error2), ShadowToast.getTextOfLatestToast());
		// At the cap, the add button shows alarm_error2 and starts no editor.
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
