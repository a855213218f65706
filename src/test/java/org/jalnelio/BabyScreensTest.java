/*
 * Screen tests for the baby photo picker, the height and weight screens, and the media list. The
 * photo tests build AddBaobeiPhotoActivity with a generated red PNG passed as Base64. They check
 * the cover image, the returned image, and the camera, crop and gallery result flows. The
 * media-list tests edit the backend's JSON state before opening ChildrenActivity. They then read
 * the list rows, the toasts and the retry runnable pending on reHandler.
 */
package org.jalnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.jalnelio.utils.Constants;
import org.jalnelio.utils.Utils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BabyScreensTest extends AppTest {

	/**
	 * Fills a 40×40 bitmap with one colour and encodes it as lossless PNG, so any pixel read back
	 * from the decoded image equals that colour.
	 */
	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static AddBaobeiPhotoActivity photoScreen(String type) {
		// image_type picks the title and whether the image_titile view shows. "person" hides it
		// and "baby" shows it, as the first test checks.
		Intent intent = new Intent().putExtra("image_code", Base64.encodeToString(png(Color.RED), Base64.DEFAULT))
				.putExtra("image_type", type);
		return Robolectric.buildActivity(AddBaobeiPhotoActivity.class, intent).setup().get();
	}

	private static Bitmap cover(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_cover)).getDrawable()).getBitmap();
	}

	@Test
	public void thePhotoScreenShowsThePassedPictureAndReturnsTheChosenOne() {
		AddBaobeiPhotoActivity activity = photoScreen("person");
		assertEquals(Color.RED, cover(activity).getPixel(20, 20));
		assertEquals(activity.getString(R.string.set_baobei_photo2), text(activity, R.id.title_string));
		assertEquals(View.GONE, activity.findViewById(R.id.image_titile).getVisibility());
		activity.findViewById(R.id.image3).performClick();
		activity.findViewById(R.id.photo_confirm).performClick();
		String returned = shadowOf(activity).getResultIntent().getStringExtra("bitmapUrl");
		// The result extra is an encoded bitmap that Utils.stringtoBitmap decodes. Its width of 96
		// / 5, which is 19 in integer division, and its pixel colour show that the returned image
		// is the one behind image3, not the passed red one.
		Bitmap chosen = Utils.stringtoBitmap(returned);
		assertEquals(96 / 5, chosen.getWidth());
		assertEquals(Color.rgb(0xFF, 0xD5, 0x4F), chosen.getPixel(5, 5));
		assertTrue(activity.isFinishing());

		AddBaobeiPhotoActivity baby = photoScreen("baby");
		assertEquals(baby.getString(R.string.set_baobei_photo1), text(baby, R.id.title_string));
		assertEquals(View.VISIBLE, baby.findViewById(R.id.image_titile).getVisibility());
		baby.findViewById(R.id.back_button).performClick();
		// Pressing back returns the literal "no" in place of an image string.
		assertEquals("no", shadowOf(baby).getResultIntent().getStringExtra("bitmapUrl"));
	}

	/** The platform's media scanner, which a camera intent with a file uri goes through: it keeps the file uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * For any method name it returns the path given in arg, wrapped as a file uri under
		 * EXTRA_STREAM. The other overrides answer nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aTakenPhotoIsCroppedAndShown() throws Exception {
		// The provider must be registered for the media store authority before take_photo is
		// clicked, so that any call the app makes to it while building the capture intent gets an
		// answer.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		AddBaobeiPhotoActivity activity = photoScreen("baby");
		activity.findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is started for a result with request code 128. The gallery pick below uses
		// 129.
		assertEquals(128, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a blue PNG at the capture's EXTRA_OUTPUT path, as a camera would. After the crop,
		// the cover must change from the initial red to blue.
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			out.write(png(Color.BLUE));
		}
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// An OK camera result leads to a crop request that writes back to the same output uri. The
		// second OK result finishes the crop, and the cover is then loaded from that file.
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(output, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals(Color.BLUE, cover(activity).getPixel(20, 20));
	}

	@Test
	public void aCancelledOrEmptyPickShowsItsToast() {
		AddBaobeiPhotoActivity activity = photoScreen("baby");
		activity.findViewById(R.id.choose_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals(129, pick.requestCode);
		// A cancelled result and an OK result with null data each give their own toast.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.photo_huoqu_cancle), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertEquals(activity.getString(R.string.photo_huoqu_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void heightAndWeightScreensShowTheirTitles() {
		Activity height = Robolectric.buildActivity(AddBaobeiHeightActivity.class).setup().get();
		assertEquals(height.getString(R.string.set_baobei_height), text(height, R.id.title_string));
		assertNotNull(height.findViewById(R.id.tv_height));
		Activity weight = Robolectric.buildActivity(AddBaobeiWeightActivity.class).setup().get();
		assertEquals(weight.getString(R.string.set_baobei_weight), text(weight, R.id.title_string));
		assertNotNull(weight.findViewById(R.id.tv_weight));
	}

	/**
	 * init_type selects the media category that ChildrenActivity loads. These tests use "1" to
	 * "4".
	 */
	private static ActivityController<ChildrenActivity> childrenScreen(String type) {
		Intent intent = new Intent().putExtra("init_type", type);
		return Robolectric.buildActivity(ChildrenActivity.class, intent).setup();
	}

	private static ChildrenActivity children(String type) {
		return childrenScreen(type).get();
	}

	private static ListView list(ChildrenActivity activity) {
		return (ListView) activity.findViewById(R.id.children_list);
	}

	@Test
	public void theMediaListOfItsTypeIsShownAndATapPlaysIt() throws Exception {
		tools().set_current_device_id(WATCH1);
		// a program without a name shows no row, and the rows keep their positions
		JSONObject media = backend.state().getJSONObject("watches").getJSONObject(WATCH1).getJSONObject("media");
		JSONArray two = media.getJSONArray("2");
		media.put("2", new JSONArray().put(new JSONObject().put("id", "20").put("name", "")).put(two.get(0)).put(two.get(1)));
		ChildrenActivity activity = children("2");
		assertEquals("班级园地", text(activity, R.id.title_string));
		assertEquals("班级园地", text(activity, R.id.children_title));
		waitForToast(R.string.children_text1);
		assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
		// populateItems lays out the ListView's children, so getChildCount and getChildAt reflect
		// the adapter's rows.
		shadowOf(list(activity)).populateItems();
		assertEquals(2, list(activity).getChildCount());
		assertEquals("猴子捞月", ((TextView) list(activity).getChildAt(0).findViewById(R.id.children_list_text)).getText().toString());
		list(activity).performItemClick(list(activity).getChildAt(1), 1, 1);
		waitForToast(R.string.children_text2);
		assertEquals("2@22", backend.state().getJSONObject("watches").getJSONObject(WATCH1).getString("playing"));
		shadowOf(list(activity)).populateItems();
		TextView played = (TextView) list(activity).getChildAt(1).findViewById(R.id.children_list_text);
		// After the tap, the played row's text takes the jianting_text2_color colour.
		assertEquals(activity.getResources().getColor(R.color.jianting_text2_color), played.getCurrentTextColor());

		activity.findViewById(R.id.list_update).performClick();
		waitForToast(R.string.children_text4);
	}

	@Test
	public void anUnansweredUpdateIsRetriedEveryEightSeconds() {
		// The backend does not know this watch id. The first load gives children_error1, and
		// updates are never answered, which drives the retry path.
		tools().set_current_device_id("861000000000099");
		ActivityController<ChildrenActivity> screen = childrenScreen("1");
		ChildrenActivity activity = screen.get();
		waitForToast(R.string.children_error1);
		activity.findViewById(R.id.list_update).performClick();
		View progress = activity.findViewById(R.id.progress_bar);
		waitFor(() -> progress.getVisibility() == View.GONE);
		ShadowToast.reset();
		// Each 8-second idle fires the pending runnable r. For six periods in a row the update is
		// still unanswered, r is posted again and no toast appears.
		for (int retry = 1; retry <= 6; retry++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			waitFor(() -> progress.getVisibility() == View.GONE);
			assertTrue(activity.reHandler.hasCallbacks(activity.r));
		}
		assertEquals(0, ShadowToast.shownToastCount());
		// Within 24 more seconds, which is three more periods, retrying ends: the progress bar
		// stays hidden and exactly one failure toast shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("更新播放列表失败", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// A fresh click restarts retrying from zero. After one period there is still no toast and
		// a retry is pending.
		activity.findViewById(R.id.list_update).performClick();
		waitFor(() -> progress.getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(activity.reHandler.hasCallbacks(activity.r));
		// Destroying the activity must remove the pending retry so that r does not run after the
		// screen is gone.
		screen.destroy();
		assertFalse(activity.reHandler.hasCallbacks(activity.r));
	}

	@Test
	public void anUpdateAnsweredAtARetryAsksNoMore() throws Exception {
		tools().set_current_device_id(WATCH1);
		JSONArray watches = backend.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("watches");
		ChildrenActivity activity = children("1");
		waitForToast(R.string.children_text1);
		// With the watch removed from account 1001, the next update goes unanswered. Putting it
		// back before the first 8-second retry lets that retry succeed.
		watches.remove(0);
		activity.findViewById(R.id.list_update).performClick();
		View progress = activity.findViewById(R.id.progress_bar);
		waitFor(() -> progress.getVisibility() == View.GONE);
		watches.put(WATCH1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		waitForToast(R.string.children_text4);
		int toasts = ShadowToast.shownToastCount();
		// Eight more periods without a new toast show that a successful retry stops the retries.
		for (int step = 0; step < 8; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			waitFor(() -> progress.getVisibility() == View.GONE);
		}
		assertEquals(toasts, ShadowToast.shownToastCount());

		// The account starts with two watches, so the WATCH1 appended above sits at index 1.
		// Removing it again leaves the next update unanswered, with a retry pending.
		watches.remove(1);
		activity.findViewById(R.id.list_update).performClick();
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertTrue(activity.reHandler.hasCallbacks(activity.r));
	}

	@Test
	public void aTypeWithoutProgramsShowsNoRow() throws Exception {
		tools().set_current_device_id(WATCH1);
		JSONObject media = backend.state().getJSONObject("watches").getJSONObject(WATCH1).getJSONObject("media");
		// Category "3" is missing and category "4" is an empty array. Each must still load with
		// the usual toast and an adapter that holds no rows.
		media.remove("3");
		media.put("4", new JSONArray());
		for (String type : new String[] { "3", "4" }) {
			ShadowToast.reset();
			ChildrenActivity empty = children(type);
			waitForToast(R.string.children_text1);
			assertEquals(0, list(empty).getAdapter().getCount());
		}
	}

	@Test
	public void withTheWatchNetworkOffNothingIsAsked() {
		// IS_OPEN_NETWORK is a shared static flag, so it is restored in finally. Otherwise the
		// false value would carry into later tests in the same JVM.
		Constants.IS_OPEN_NETWORK = false;
		try {
			children("1");
			assertEquals(ShadowToast.getTextOfLatestToast(), "网络不可用，请检查网络");
		} finally {
			Constants.IS_OPEN_NETWORK = true;
		}
	}
}
