/*
 * Base for the Robolectric tests: before each test it sets up the host side, granting permissions,
 * giving the shadow phone a fixed device id and calling heal on the shared server. Its helpers
 * reach app state only through the app's own screens. signIn and enterAsGuest click through the
 * login and welcome screens, and waitFor spins the main looper until a condition holds. settle is
 * built on waitFor, and the rest simulate frames and touches or read back toasts, started intents
 * and visible text. The static server is the same instance in every test, while app is set again
 * per test.
 */
package com.ralvelia.business;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvelia.business.activity.LoginActivity;
import com.ralvelia.business.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.AppTestRunner;
import backend.BackendServer;
import backend.Store;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: the server replacement on this machine, the app pointed at it, a device id,
 * the permissions granted at install, and a main looper idled while the app's own flow runs.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Set on the shadow TelephonyManager before each test; enterAsGuest also removes the store's
	 * device entry keyed by this id.
	 */
	public static final String DEVICE_ID = "860000000000001";
	/**
	 * Taken from the runner, so every test class talks to one server and one store; tests use
	 * their own account names so their records don't mix.
	 */
	protected static final BackendServer server = AppTestRunner.server;
	/** A reply cut off before its JSON ends, as a broken network leaves it: loopj hands the app a null JSONObject. */
	protected static final String CUT_OFF = "{\"code\":";

	protected Application app;

	@Before
	public void setUpHost() {
		// Set again before each test, so nextStarted and the shadows read the current test's
		// application.
		app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		// Granted at setup so the app meets no runtime permission prompt on the phone, location,
		// camera or storage paths.
		shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(DEVICE_ID);
		server.heal();
	}

	/**
	 * A user on the server, signed in on this device through the app's own login screen (site/loginByAccount),
	 * so the session holds what the app stores on login. Returns the server's user.
	 */
	protected Store.User signIn(String account, String name) {
		// An account that already exists is reused rather than duplicated; a new one gets the
		// fixed password the form types below.
		Store.User user = server.store().findUserByAccount(account);
		if (user == null) {
			user = server.store().createUser(account, "pw123456", name);
		}
		// setup() runs create, start and resume, so the form's views exist before they are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_number)).setText(account);
		((EditText) login.findViewById(R.id.login_et_password)).setText("pw123456");
		login.findViewById(R.id.login_bt_login).performClick();
		// The login screen finishing marks success; waitFor idles the looper so the HTTP reply's
		// callbacks can run.
		waitFor("login", () -> login.isFinishing());
		// Drains the started-activity queue so a later nextStarted returns only what the test's
		// own clicks open.
		while (nextStarted() != null) {
			// the screens login opened are not needed
		}
		return user;
	}

	/** A new guest on an unused device, through the welcome screen (welcome_visitor, site/guestRegist): the intent it started. */
	protected Intent enterAsGuest() {
		// Removed under the store's lock so the server sees this device as unused and the visitor
		// click registers a new guest.
		synchronized (server.store()) {
			server.store().devices.remove(DEVICE_ID);
		}
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.welcome_visitor).performClick();
		waitFor("guest entry", welcome::isFinishing);
		// The first intent the welcome flow started, or null if it started none.
		return nextStarted();
	}

	/** Idles the main looper (and the app's background HTTP) until the condition holds; fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Deadline in wall-clock time, because the app's HTTP runs off the main looper, whose
		// clock idle() does not move.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so one that holds on the last pass
			// still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the screen run for the given time as a device would: the clock moves on and each frame is drawn. */
	public static void runFrames(Activity activity, long millis) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = null;
		// Steps of 50 ms; e.g. millis 500 gives 10 steps, and millis 120 gives steps at 0, 50 and
		// 100, so 150 ms pass.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The canvas is made once, when the decor first has a nonzero size; until then the
			// steps only move the clock.
			if (canvas == null && decor.getWidth() > 0 && decor.getHeight() > 0) {
				canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
			}
			if (canvas != null) {
				decor.draw(canvas);
			}
		}
	}

	/** Pulls a pull-to-refresh list down from its top and lets go. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to y 400, up there: a 390-pixel downward drag fed straight to the
		// list's onTouchEvent, skipping dispatch and interception.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Lets the app's requests to the server, and their answers, run to their end. */
	public static void settle() {
		long end = System.currentTimeMillis() + 1500;
		// The condition ignores app state, so this always idles for about 1.5 s of wall time.
		waitFor("the requests", () -> System.currentTimeMillis() > end);
	}

	/** A picture too small for the crop step, in the app's cache. */
	protected File smallPicture() throws IOException {
		// Fixed name, so each call overwrites the same file.
		File picture = new File(app.getCacheDir(), "small.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// 300×200 pixels, written as JPEG at quality 90.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return picture;
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the touchable text (a button, a tab) that reads so. */
	public static void clickText(Activity a, String text) {
		// getTouchables holds only visible touchable views; the first whose text matches wins, and
		// contentEquals compares characters without spans.
		for (View v : a.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Every visible text under a view, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	/**
	 * Depth-first, a parent's text before its children's; a view that is not VISIBLE drops its
	 * whole subtree, and empty texts are skipped.
	 */
	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/**
	 * Only the activity's own window; dialogs and popups have their own windows, so their text is
	 * not included.
	 */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
