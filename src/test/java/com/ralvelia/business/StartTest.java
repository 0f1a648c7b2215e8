/*
 * Checks where SplashActivity leads under different server answers and session states, and which
 * alarm it sets. launch builds the splash, plays its frames and returns the first Intent the
 * splash starts; each test then compares that intent's target or action. The Store's upgrade
 * record decides whether an update dialog or the browser comes first, so it is put back after
 * every test.
 */
package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralvelia.business.activity.FirstActivity;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.activity.SplashActivity;
import com.ralvelia.business.activity.WelcomeActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.receiver.DayReceiver;
import com.ralvelia.business.session.UserSessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** What the launcher does on start. */
public class StartTest extends AppTestBase {

	@After
	public void noUpgrade() {
		// Version 2.0, flag 0 and no link are restored after each test, so an upgrade set by one
		// test never reaches another.
		server.store().setUpgrade(2.0f, 0, null);
	}

	/** Starts the launcher and lets it run until it opens another screen. */
	private Intent launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runFrames(splash, 2500);
		// A one-element array lets the waitFor lambda keep the intent it found, since a lambda can
		// only capture locals that are effectively final.
		Intent[] next = new Intent[1];
		waitFor("the next screen", () -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	@Test
	public void freshInstallDownloadsResourcesAndOpensFirstScreen() {
		Intent next = launch();
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		UserSessionManager session = BaseApplication.getUserSessionManager();
		// A fresh install stores the service text and the constant version from the server's
		// answers in the session.
		assertEquals(server.store().serviceText, session.getHint());
		assertEquals(server.store().constVer, session.getConstVer());
	}

	@Test
	public void failedOrOddChecksStillOpenTheFirstScreen() {
		// Three launches with broken checks: the upgrade check cut off; an upgrade answer without
		// data together with a resource answer of code 500; and, after heal, an upgrade answer of
		// code 500 with a resource answer whose data object is empty. Each one still reaches
		// FirstActivity.
		server.fail("site/checkUpgrade", 502, CUT_OFF);
		assertEquals(FirstActivity.class.getName(), launch().getComponent().getClassName());
		server.fail("site/checkUpgrade", 200, "{\"code\":200,\"msg\":\"x\"}");
		server.fail("site/checkResource", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		assertEquals(FirstActivity.class.getName(), launch().getComponent().getClassName());
		server.heal();
		server.fail("site/checkUpgrade", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		server.fail("site/checkResource", 200, "{\"code\":200,\"msg\":\"x\",\"data\":{}}");
		assertEquals(FirstActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void loggedInUserGoesToMainAndLoggedOutToWelcome() {
		UserSessionManager session = BaseApplication.getUserSessionManager();
		// The stored constant version matches the server's. With hasLogin set but not isLogin, the
		// launch goes to WelcomeActivity.
		session.setConstVer(server.store().constVer);
		session.setHasLogin(true);
		assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());

		// With isLogin set and a user stored, the next launch goes to MainActivity.
		session.setIsLogin(true);
		session.setUser(new com.ralvelia.business.model.net.User());
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void dailyReminderIsArmedForFivePm() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) splash.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The alarm repeats every 86,400,000 ms (24 hours) and fires at hour 17 local time; its
		// trigger time may lie at most 60000 ms, one minute, before the check.
		assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() - 60000);
		assertEquals(DayReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void newerVersionAsksAndOpensTheBrowser() {
		// A newer version with flag 0 asks first; confirming the dialog finishes the splash and
		// opens the link with ACTION_VIEW.
		server.store().setUpgrade(3.0f, 0, "http://127.0.0.1/app.apk");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runFrames(splash, 2500);
		waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否更新?", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.findViewById(R.id.query).performClick();
		waitFor("the browser", splash::isFinishing);
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/app.apk", browser.getDataString());
	}

	@Test
	public void forcedUpgradeOpensTheBrowserAtOnce() {
		// Flag 1 skips the dialog: the first intent launch returns is already the browser view of
		// the link.
		server.store().setUpgrade(3.0f, 1, "http://127.0.0.1/app.apk");
		Intent next = launch();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://127.0.0.1/app.apk", next.getDataString());
	}
}
