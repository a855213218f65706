/*
 * Base class for the Robolectric screen tests. Before each test it starts a BackendStub on a free
 * port, points the app at it through the HttpServerUtil system property, and writes the
 * preferences of account 1001. After each test it clears the property and stops the backend. The
 * static helpers drive the main looper while app requests run on other threads, read views, and
 * check started screens and toasts.
 */
package org.jalnelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.jalnelio.stub.BackendStub;
import org.jalnelio.utils.HttpServerUtil;
import org.jalnelio.utils.XcmTools;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh backend stand-in, signed in as the account with two watches. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String WATCH1 = "861000000000001";
	static final String WATCH2 = "861000000000002";
	protected BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the system pick any free port, so the address is read from backend.url()
		// rather than assumed.
		backend = BackendStub.start(0);
		// This is set before any screen is built, so each request the app makes during the test
		// reaches this backend. stopBackend clears it so that no test inherits another test's
		// address.
		System.setProperty(HttpServerUtil.SERVER_PROPERTY, backend.url());
		signIn("1001", "13800000001", "secret01", "");
	}

	@After
	public void stopBackend() {
		System.clearProperty(HttpServerUtil.SERVER_PROPERTY);
		backend.stop();
	}

	/** The preferences that sign-in leaves behind. */
	static void signIn(String userId, String phone, String password, String currentDevice) {
		// commit() writes synchronously, so the values are stored before the activity under test
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences(XcmTools.PREFS, Context.MODE_PRIVATE).edit()
				.putString("user_id", userId).putString("login_phone", phone).putString("user_password", password)
				.putString("current_device_id", currentDevice).commit();
	}

	static XcmTools tools() {
		return new XcmTools(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds, while the app's requests run in the background. */
	static void waitFor(BooleanSupplier condition) {
		// A condition that never holds fails the test after 15 seconds instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs work posted to the main thread, such as callbacks from background requests. The
			// test thread owns the paused main looper, so nothing else delivers that work.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The class of the screen the activity opened last, or null. */
	static String started(Activity activity) {
		// Each call consumes one queued start, so repeated calls return the starts in order and
		// then null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void waitForToast(int resId) {
		waitForToast(RuntimeEnvironment.getApplication().getString(resId));
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
