/*
 * Tests of the check-in feature, driven through the app's screens against the local server.
 * openSign signs in, opens the side menu from the main screen and builds the check-in screen from
 * the intent the menu started. It keeps that screen's controller in signScreen so a test can end
 * it. deviceFix feeds GPS fixes through the shadow LocationManager, and the tests then wait for
 * the address text and read the server store's Sign records. Other tests cover history paging, the
 * team view opened from the popup menu, and sending a location message from a chat.
 */
package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.activity.MyFriendListActivity;
import com.ralvelia.business.activity.SignActivity;
import com.ralvelia.business.activity.SignGroupActivity;
import com.ralvelia.business.map.activity.BaiduMapActivity;
import com.ralvelia.business.rongyun.activity.ChatActivity;
import com.ralvelia.business.rongyun.context.DemoContext;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Find my address, check in, my check-in history, the team check-in view, my location in a chat. */
public class CheckInTest extends AppTestBase {

	/** The device gets a GPS fix (the host's part). */
	private void deviceFix(double lat, double lng) {
		// A GPS fix with 10 m accuracy, stamped with the current time.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10f);
		fix.setTime(System.currentTimeMillis());
		// Hands the fix to the location listeners the app registered on this LocationManager.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The check-in screen openSign opened, to end it as leaving it would. */
	private ActivityController<SignActivity> signScreen;

	/** Signed in, the main screen, the side menu's check-in entry: the check-in screen. */
	private SignActivity openSign(String account) {
		signIn(account, "签到人");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the main screen", () -> main.findViewById(R.id.main_left_location_area) != null);
		// Opens the side menu; 500 ms of frames lets it finish opening before its check-in entry
		// is clicked.
		main.findViewById(R.id.common_main_beside_area).performClick();
		runFrames(main, 500);
		main.findViewById(R.id.main_left_location_area).performClick();
		Intent intent = nextStarted();
		// Fails here if the menu entry opened anything other than the check-in screen.
		assertEquals(SignActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the app's own intent, so any extras it carries reach the screen.
		signScreen = Robolectric.buildActivity(SignActivity.class, intent).setup();
		SignActivity sign = signScreen.get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return sign;
	}

	@Test
	public void locateShowsTheAddress() {
		SignActivity sign = openSign("checkin40");
		deviceFix(39.9087, 116.3975);
		sign.findViewById(R.id.address_loc).performClick();
		// The progress dialog is already up right after the click, before the fix is read.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在定位......"));
		waitFor("the address", () -> ((TextView) sign.findViewById(R.id.address_content)).length() > 0);
		// The address is the fix's latitude and longitude at five decimals: 39.9087 becomes
		// 39.90870 and 116.3975 becomes 116.39750.
		assertEquals("北纬39.90870°，东经116.39750°",
				((TextView) sign.findViewById(R.id.address_content)).getText().toString());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void leavingTheCheckInScreenStopsLocating() {
		SignActivity sign = openSign("checkin45");
		deviceFix(39.9087, 116.3975);
		sign.findViewById(R.id.address_loc).performClick();
		TextView address = sign.findViewById(R.id.address_content);
		waitFor("the address", () -> address.length() > 0);
		String here = address.getText().toString();
		// Runs the lifecycle that leaving the screen runs; after it, a second fix and 3 s of
		// looper time must leave the first address text unchanged.
		signScreen.pause().stop().destroy();
		deviceFix(31.2304, 121.4737);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(here, address.getText().toString());
	}

	/**
	 * Reads the server's store directly, counting records by user id, so only this test's account
	 * is counted.
	 */
	private static int signsOf(backend.Store.User u) {
		int n = 0;
		for (backend.Store.Sign g : server.store().signs.values()) {
			if (g.userId == u.id) {
				n++;
			}
		}
		return n;
	}

	private static ListView rows(SignActivity sign) {
		// The pull-to-refresh widget wraps the ListView that holds the rows.
		return ((PullToRefreshListView) sign.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	@Test
	public void checkInNeedsAnAddressThenStoresIt() {
		SignActivity sign = openSign("checkin41");
		backend.Store.User me = server.store().findUserByAccount("checkin41");
		// Clicked before any fix: the screen shows a toast and sends nothing, so the store still
		// holds no record.
		sign.findViewById(R.id.sign).performClick();
		assertEquals("请先定位", lastToast());
		assertEquals(0, signsOf(me));

		deviceFix(31.2304, 121.4737);
		sign.findViewById(R.id.address_loc).performClick();
		waitFor("the address", () -> ((TextView) sign.findViewById(R.id.address_content)).length() > 0);
		sign.findViewById(R.id.sign).performClick();
		waitFor("the check-in", () -> "签到成功!".equals(lastToast()));
		assertEquals(1, signsOf(me));
		backend.Store.Sign stored = server.store().signs.values().stream().filter(g -> g.userId == me.id)
				.findFirst().get();
		// The stored position is the same string the screen displayed.
		assertEquals("北纬31.23040°，东经121.47370°", stored.pos);
		waitFor("the history row", () -> rows(sign).getAdapter().getCount() > 0 && texts(sign).contains(stored.recordTime));

		// an expired session: the app signs in again by device and checks in once more
		server.store().expireSession(DEVICE_ID);
		sign.findViewById(R.id.sign).performClick();
		// Waits on the store's count rather than the toast, because the success toast text would
		// be the same as the first one.
		waitFor("the second check-in", () -> signsOf(me) == 2);
	}

	@Test
	public void historyPagesByMaxIdUntilNoMore() {
		signIn("checkin42", "签到人");
		backend.Store.User me = server.store().findUserByAccount("checkin42");
		// Seeds 25 records directly in the store. With 20 rows per page, the first page holds 20,
		// the next holds 5, and a third load brings nothing and raises the no-more toast.
		for (int i = 1; i <= 25; i++) {
			backend.Store.Sign g = new backend.Store.Sign();
			g.id = server.store().newId();
			g.userId = me.id;
			g.pos = "地点" + i;
			g.recordTime = backend.Store.now();
			server.store().signs.put(g.id, g);
		}
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		ListView list = rows(sign);
		waitFor("the first page", () -> adapterRows(list) > 0);
		runFrames(sign, 100);
		// The first page holds 20 rows, and the last-seeded record is among them.
		assertEquals(20, adapterRows(list));
		assertTrue(texts(sign).contains("地点25"));

		scrollToEnd(sign, list);
		waitFor("the next page", () -> adapterRows(list) == 25);

		scrollToEnd(sign, list);
		waitFor("no more", () -> "没有更多了!".equals(lastToast()));
		assertEquals(25, adapterRows(list));
		assertTrue(texts(sign).contains("地点1"));
	}

	/** The user drags the list up until its last row shows. */
	private static void scrollToEnd(SignActivity sign, ListView list) {
		View v = sign.findViewById(R.id.pull_refresh_list);
		// Drags from 5 px above the bottom to 5 px from the top, down the middle.
		float x = v.getWidth() / 2f, from = v.getHeight() - 5, to = 5;
		// At most 10 drags, stopping once the last visible position reaches the count minus two;
		// that count includes the header and footer views.
		for (int n = 0; n < 10 && list.getLastVisiblePosition() < list.getCount() - 2; n++) {
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int i = 1; i <= 10; i++) {
				// Ten moves 100 ms apart along a straight line; e.g. a height of 800 goes from 795
				// toward 5, and i = 5 gives y 400.
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
			}
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, to, 0));
			// Frames let the scroll settle and any load-more request start.
			runFrames(sign, 100);
		}
	}

	private static int adapterRows(ListView list) {
		// The pull-to-refresh list adds header and footer views, so these are subtracted to count
		// data rows only.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void teamCheckInViewOpensFromTheMenu() {
		SignActivity sign = openSign("checkin43");
		// Opens the popup menu that holds the team check-in entry.
		sign.findViewById(R.id.common_iv_edit_area).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.group_member).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Choosing an entry dismisses the popup.
		assertTrue(!pop.isShowing());
		Intent next = nextStarted();
		assertEquals(SignGroupActivity.class.getName(), next.getComponent().getClassName());
		// it loads nothing, so it shows its title and no result
		assertEquals(Collections.singletonList("组员签到"), texts(Robolectric.buildActivity(SignGroupActivity.class, next).setup().get()));
	}

	@Test
	public void sendMyLocationInAChat() {
		signIn("checkin74", "签到人");
		backend.Store.User friend = server.store().createUser("checkin74f", "pw123456", "好友");
		// Makes the two users friends so the friend list shows a talk row for the chat.
		server.store().makeFriends(server.store().findUserByAccount("checkin74").id, friend.id);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the main screen", () -> main.findViewById(R.id.main_left_friend_area) != null);
		main.findViewById(R.id.main_left_friend_area).performClick();
		MyFriendListActivity friends = Robolectric.buildActivity(MyFriendListActivity.class, nextStarted()).setup().get();
		waitFor("the friend row", () -> friends.findViewById(R.id.talk) != null);
		friends.findViewById(R.id.talk).performClick();
		// The controller is kept so the chat can be paused while the map covers it and resumed
		// after the send.
		ActivityController<ChatActivity> chatController = Robolectric.buildActivity(ChatActivity.class, nextStarted()).setup();
		ChatActivity chat = chatController.get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// no fix yet: nothing to send
		clickText(chat, "位置");
		Intent mapIntent = nextStarted();
		assertEquals(BaiduMapActivity.class.getName(), mapIntent.getComponent().getClassName());
		chatController.pause();
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, mapIntent).setup().get();
		// 1.5 s of frames with no fix yet, so the send that follows has no location and fails with
		// a toast.
		runFrames(map, 1500);
		map.findViewById(R.id.baidumap_location_send).performClick();
		assertEquals("发送失败", lastToast());

		deviceFix(22.5431, 114.0579);
		// After the fix, another 1.5 s of frames lets the map receive it before the second send.
		runFrames(map, 1500);
		map.findViewById(R.id.baidumap_location_send).performClick();
		assertTrue(map.isFinishing());
		// The location callback is cleared once the send has used it.
		assertNull(DemoContext.getInstance().getLastLocationCallback());
		chatController.resume();
		// After resume, the chat shows the sent location as text, with the coordinates at five
		// decimals.
		assertTrue(texts(chat).contains("[位置] 北纬22.54310°，东经114.05790°"));
		// The private conversation is keyed by the friend's id as a string; the message keeps the
		// raw coordinates, which are checked to within 1e-9.
		LocationMessage sent = (LocationMessage) RongIM.getInstance().getRongIMClient()
				.getSentMessages(Conversation.ConversationType.PRIVATE, friend.id + "").get(0);
		assertEquals(22.5431, sent.getLat(), 1e-9);
		assertEquals(114.0579, sent.getLng(), 1e-9);
	}
}
