/*
 * Starts the app as a user would, under Robolectric: the backend stand-in, then the preferences that
 * sign-in (not part of this code) leaves behind, then MainActivity opened by the launcher's intent. It
 * prints what the screen shows, view by view, and the toasts and screens it opened. Run:
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Duser_id=1002 -Dphone=13800000002]
 */
package org.jalnelio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.jalnelio.MainActivity;
import org.jalnelio.utils.HttpServerUtil;
import org.jalnelio.utils.XcmTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendStub backend = BackendStub.start(0);
		System.setProperty(HttpServerUtil.SERVER_PROPERTY, backend.url());
		RuntimeEnvironment.getApplication().getSharedPreferences(XcmTools.PREFS, Context.MODE_PRIVATE).edit()
				.putString("user_id", System.getProperty("user_id", "1001"))
				.putString("login_phone", System.getProperty("phone", "13800000001"))
				.putString("user_password", System.getProperty("password", "secret01")).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("== " + activity.getTitle() + " (backend stand-in at " + backend.url() + ")");
		print(activity.getWindow().getDecorView(), "");
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("opened: " + started.getComponent().getShortClassName());
		}
		backend.stop();
	}

	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (android.content.res.Resources.NotFoundException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof CompoundButton) {
			line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
		}
		if (view.getContentDescription() != null) {
			line.append(" (").append(view.getContentDescription()).append(')');
		}
		if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) {
			line.append(" shows ").append(((android.widget.ImageView) view).getDrawable().getClass().getSimpleName());
		}
		if (view.getVisibility() != View.VISIBLE) {
			line.append(view.getVisibility() == View.GONE ? " hidden" : " invisible");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
