/*
 * Tests of the settings screens and the password forms. Each test builds one activity, clicks
 * through it, and checks the started screen, toasts, field errors or the backend's state after the
 * request. The timeout case points the server property at a local socket that accepts a connection
 * but never answers.
 */
package org.jalnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;

import org.jalnelio.utils.HttpServerUtil;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	@Test
	public void eachSettingsRowOpensItsScreen() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("设置", text(activity, R.id.title_string));
		// rows and screens are parallel arrays: a click on rows[i] must start screens[i].
		int[] rows = { R.id.setting_person, R.id.setting_feedback, R.id.problemhelp, R.id.changepass, R.id.baby_about,
				R.id.baby_speak, R.id.tiaokuan, R.id.setting_about, R.id.setting_gps };
		Class<?>[] screens = { PersonInfoActivity.class, ProblemAndFeedBackActivity.class, ProvisionActivity.class,
				PasswordOld.class, ToutorialActivity.class, ActivityBearSpeak.class, Activity_privacy.class,
				AboutUsActivity.class, settingGPSActivity.class };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started(activity));
		}
	}

	@Test
	public void theUpdateRowOffersANewerVersionOrSaysThereIsNone() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.setting_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.update_alertdialog_count1),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Lowering the backend's newest version code to "1" makes the same click report that no
		// newer version exists.
		backend.state().getJSONObject("newest_version").put("apk_version_code", "1");
		activity.findViewById(R.id.setting_update).performClick();
		waitForToast(R.string.noVersion);
	}

	@Test
	public void aboutShowsTheVersionNameAndCloses() {
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("1.0", text(activity, R.id.vision));
		activity.findViewById(R.id.back_button_about_us).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theHelpTextsComeFromTheAssets() {
		ActivityBearSpeak speak = Robolectric.buildActivity(ActivityBearSpeak.class).setup().get();
		assertTrue(text(speak, R.id.provision_web1).startsWith("熊说熊话："));
		ChildProblem problem = Robolectric.buildActivity(ChildProblem.class).setup().get();
		assertTrue(text(problem, R.id.provision_web2).startsWith("儿童终端问题\n1. 手表无法开机"));
		assertEquals(View.GONE, problem.findViewById(R.id.APP).getVisibility());
		problem.findViewById(R.id.bindButton).performClick();
		// The bind button starts its screen through the application context, so the start is read
		// from the application's shadow, not the activity's.
		assertEquals(RegisterActivity.class.getName(), shadowOf(problem.getApplication()).getNextStartedActivity()
				.getComponent().getClassName());
	}

	@Test
	public void theGpsSwitchShowsAndSetsTheWatchUpload() throws Exception {
		tools().set_current_device_id(WATCH1);
		settingGPSActivity activity = Robolectric.buildActivity(settingGPSActivity.class).setup().get();
		CompoundButton upload = (CompoundButton) activity.findViewById(R.id.mCheckSwithcButton);
		// The switch turns checked once the watch's upload state arrives. Clicking it and
		// completing stores location_status "0" on the backend.
		waitFor(upload::isChecked);
		upload.performClick();
		activity.findViewById(R.id.setting_complete).performClick();
		waitForToast("GPS设置成功");
		assertEquals("0", backend.state().getJSONObject("watches").getJSONObject(WATCH1).getString("location_status"));
	}

	@Test
	public void findingTheBabyReportsWhatTheServerSays() {
		tools().set_current_device_id(WATCH2);
		Robolectric.buildActivity(FindBabyActivity.class).setup();
		waitForToast(R.string.find_success);
		tools().set_current_device_id("861000000000099");
		Robolectric.buildActivity(FindBabyActivity.class).setup();
		// An unknown watch gives find_failed, and a stopped backend gives the request-failed text.
		waitForToast(R.string.find_failed);
		backend.stop();
		Robolectric.buildActivity(FindBabyActivity.class).setup();
		waitForToast("请求失败");
	}

	private static ChangePassActivity changePass(String phone) {
		Intent intent = new Intent().putExtra("phone", phone);
		return Robolectric.buildActivity(ChangePassActivity.class, intent).setup().get();
	}

	/**
	 * Fills both password fields and presses next, which runs the form's checks.
	 */
	private static void enter(Activity activity, String first, String second) {
		((EditText) activity.findViewById(R.id.pass_first)).setText(first);
		((EditText) activity.findViewById(R.id.pass_sec)).setText(second);
		activity.findViewById(R.id.next_step).performClick();
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void theNewPasswordMustFollowTheRules() {
		ChangePassActivity activity = changePass("13800000001");
		// The checks run in order. An empty first field gives error_string3, and a wrong length
		// gives error_string5: 5 and 13 characters fail, 6 passes. Then an empty second field
		// gives error_string4, a wrong length error_string5, and a mismatch error_string6.
		enter(activity, "", "");
		assertEquals(activity.getString(R.string.error_string3), error(activity, R.id.pass_first));
		enter(activity, "12345", "");
		assertEquals(activity.getString(R.string.error_string5), error(activity, R.id.pass_first));
		enter(activity, "1234567890123", "");
		assertEquals(activity.getString(R.string.error_string5), error(activity, R.id.pass_first));
		enter(activity, "123456", "");
		assertEquals(activity.getString(R.string.error_string4), error(activity, R.id.pass_sec));
		enter(activity, "123456", "12345");
		assertEquals(activity.getString(R.string.error_string5), error(activity, R.id.pass_sec));
		enter(activity, "123456", "654321");
		assertEquals(activity.getString(R.string.error_string6), error(activity, R.id.pass_sec));
		// Lets pending work run. The absence of any toast shows that no request was sent for
		// invalid input.
		waitFor(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewPasswordIsStoredAndSignInOpens() throws Exception {
		ChangePassActivity activity = changePass("13800000001");
		enter(activity, "newpass1", "newpass1");
		waitForToast(R.string.pass);
		assertEquals(LoginActivity.class.getName(), started(activity));
		assertTrue(activity.isFinishing());
		JSONObject account = backend.state().getJSONArray("accounts").getJSONObject(0);
		assertEquals("newpass1", account.getString("password"));
	}

	@Test
	public void aRefusedPhoneAndAFailingServerShowTheirToasts() throws Exception {
		// A phone the backend does not know gives error_pass, and the form stays open.
		ChangePassActivity unknown = changePass("13900000000");
		enter(unknown, "newpass1", "newpass1");
		waitForToast(R.string.error_pass);
		assertFalse(unknown.isFinishing());

		backend.stop();
		ChangePassActivity down = changePass("13800000001");
		enter(down, "newpass1", "newpass1");
		waitForToast(R.string.exception_code);

		// The socket accepts the connection but never replies, so the request times out with
		// link_chaoshi_code. The accepted socket is held open until the toast appears.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty(HttpServerUtil.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
			ChangePassActivity slow = changePass("13800000001");
			enter(slow, "newpass1", "newpass1");
			Socket held = silent.accept();
			waitForToast(R.string.link_chaoshi_code);
			held.close();
		}
	}

	@Test
	public void theSecondFormRefusesAnUnchangedPassword() throws Exception {
		ChangepassTow activity = Robolectric.buildActivity(ChangepassTow.class).setup().get();
		// The password stored at sign-in is refused locally and the first field is cleared. A
		// different password is sent, saved on the backend, and then opens sign-in.
		enter(activity, "secret01", "secret01");
		assertEquals("密码没修改,请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(activity, R.id.pass_first));
		enter(activity, "secret02", "secret02");
		waitForToast("修改密码成功！");
		assertEquals(LoginActivity.class.getName(), started(activity));
		assertEquals("secret02", backend.state().getJSONArray("accounts").getJSONObject(0).getString("password"));
	}

	@Test
	public void theWebScreenLoadsItsPage() {
		Web activity = Robolectric.buildActivity(Web.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.my_web);
		assertEquals("http://m.iqiyi.com/dongman/20120119/ecbc323acc7eb8dd.html", shadowOf(web).getLastLoadedUrl());
		String link = "http://m.iqiyi.com/dongman/";
		// shouldOverrideUrlLoading returns true and loads the link in the same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
	}
}
