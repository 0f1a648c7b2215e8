/*
 * Drives the friend features of the app through its screens under Robolectric, with the server's
 * store seeded directly: each test creates users, friendships or requests in the store, clicks its
 * way through the screens, then checks both what the screens show and what the store holds
 * afterwards. The navigation helpers chain (openMenu, openFriends, openSearch, openRequests,
 * openRequest), and every hop to a new screen goes through start. start takes the next started
 * intent, asserts its target class, builds that activity and keeps the intent in started, so that
 * a later receiveResult can hand a result code back to the launching list. Several tests expire
 * the device's session or make a server path fail, to check that screens renew the login, report
 * the problem or give up without finishing. Each test passes its own job number, so account names
 * never collide within the store.
 */
package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bk.bk_mainactivity;
import com.ralvelia.business.activity.FriendActivity;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.activity.MyFriendListActivity;
import com.ralvelia.business.activity.OtherPersonActivity;
import com.ralvelia.business.activity.OtherProfileActivity;
import com.ralvelia.business.activity.RequestFriendActivity;
import com.ralvelia.business.activity.SearchMemberActivity;
import com.ralvelia.business.rongyun.activity.ChatActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import backend.Store;

/** Friends, two users on the server, the app signed in as one of them. */
public class FriendsTest extends AppTestBase {

	/**
	 * Intent of the screen most recently opened by start; tests hand it to receiveResult so the
	 * friend list receives the returned code as the answer to that launch.
	 */
	private Intent started;

	/** The app's main screen with its side menu opened. */
	private MainActivity openMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View beside = main.findViewById(R.id.common_main_beside_area);
		// The main screen attaches the listener only once it has loaded, and a click made earlier
		// would do nothing.
		waitFor("the main screen", beside::hasOnClickListeners);
		beside.performClick();
		// Gives the side menu's opening animation time to finish before any of its items is
		// clicked.
		runFrames(main, 500);
		return main;
	}

	/** Side menu → my friends. */
	private MyFriendListActivity openFriends() {
		openMenu().findViewById(R.id.main_left_friend_area).performClick();
		return start(MyFriendListActivity.class);
	}

	/** The next screen the app started, checked and brought up. */
	private <T extends Activity> T start(Class<T> type) {
		// Stored in the field as well, because the friend list's result tests need the intent
		// after the child screen has finished.
		Intent intent = started = nextStarted();
		// Explicit intents name their component; implicit ones are resolved through the package
		// manager, so either kind of launch is checked against the expected class.
		assertEquals(type.getName(), intent.getComponent() != null ? intent.getComponent().getClassName()
				: app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		T a = Robolectric.buildActivity(type, intent).setup().get();
		runFrames(a, 300);
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.refreshlistview);
	}

	private static View row(ListView list, int i) {
		// A ListView holds children only for visible positions, and header positions count too, so
		// the data index is shifted. Example: one header, first visible position 0, i = 0 gives
		// child 1.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Two users; the app signed in as the first. */
	private Store.User[] users(String job, String otherName) {
		// Accounts follow "f" + job + "a" or "b", e.g. job "57" gives "f57a" for the signed-in
		// user and "f57b" for the other.
		Store.User me = signIn("f" + job + "a", "我" + job);
		Store.User other = server.store().createUser("f" + job + "b", "pw123456", otherName);
		// For job "57" the phone is "13800000057", which the friend row is expected to show and
		// dial.
		other.phone = "138000000" + job;
		return new Store.User[] { me, other };
	}

	/**
	 * Writes an incoming or outgoing request straight into the store and leaves status at its
	 * default, which is the 0 that the other tests treat as not yet answered.
	 */
	private void request(Store.User from, Store.User to, String msg) {
		Store.FriendRequest q = new Store.FriendRequest();
		q.id = server.store().newId();
		q.fromUserId = from.id;
		q.toUserId = to.id;
		q.msg = msg;
		q.recordTime = Store.now();
		server.store().friendRequests.put(q.id, q);
	}

	@Test
	public void myFriendsListedAndRefreshed() {
		Store.User[] u = users("57", "张三丰大侠客");
		server.store().makeFriends(u[0].id, u[1].id);
		MyFriendListActivity a = openFriends();
		ListView list = list(a);
		View row = friendRow(a);
		// The list shortens the six-character name to its first two characters plus an ellipsis,
		// while the phone is shown in full.
		assertEquals("张三...", text(row, R.id.member_name));
		assertEquals("13800000057", text(row, R.id.text_phone));
		assertEquals(View.VISIBLE, row.findViewById(R.id.talk).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.phone).getVisibility());

		// The third friend is added after the list has loaded, so only a refresh can bring it in.
		Store.User third = server.store().createUser("f57c", "pw123456", "李四");
		server.store().makeFriends(u[0].id, third.id);
		long t = SystemClock.uptimeMillis();
		// One finger: DOWN at y 10, MOVEs from 40 to 400 in steps of 30, then UP at 400. That pull
		// is long enough to trigger the list's refresh header.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		// As in friendRow, the adapter counts two entries beside the friends, so 4 means both
		// friends are now loaded.
		waitFor("the refreshed list", () -> list.getAdapter().getCount() == 4);
		runFrames(a, 300);
		// The friend added later appears in the second data row.
		assertEquals("李四", text(row(list, 1), R.id.member_name));
	}

	/** My friends → add → the search screen. */
	private SearchMemberActivity openSearch() {
		openFriends().findViewById(R.id.my_action_iv_add).performClick();
		return start(SearchMemberActivity.class);
	}

	private void search(SearchMemberActivity s, String account) {
		((EditText) s.findViewById(R.id.member_et_account)).setText(account);
		s.findViewById(R.id.member_ib_serach).performClick();
	}

	@Test
	public void findUserByAccount() {
		users("58", "王五");
		SearchMemberActivity s = openSearch();
		View result = s.findViewById(R.id.member_re_main);
		// The empty account and the user's own account are refused on the spot, so their toasts
		// are asserted without waiting; the unknown account needs the server's reply.
		search(s, "");
		assertEquals("请输入账号", lastToast());
		search(s, "f58a");
		assertEquals("不能邀请自己", lastToast());
		search(s, "nobody58");
		waitFor("no such user", () -> "没有该用户，请确定填写正确".equals(lastToast()));
		// A miss leaves the result row hidden.
		assertTrue(result.getVisibility() != View.VISIBLE);
		search(s, "f58b");
		waitFor("the found user", () -> result.getVisibility() == View.VISIBLE);
		assertEquals("王五", text(result, R.id.member_name));
		assertEquals("f58b", text(result, R.id.member_account));
	}

	@Test
	public void sendFriendRequest() {
		Store.User[] u = users("59", "赵六");
		SearchMemberActivity s = openSearch();
		search(s, "f59b");
		View result = s.findViewById(R.id.member_re_main);
		waitFor("the found user", () -> result.getVisibility() == View.VISIBLE);
		result.performClick();
		OtherPersonActivity p = start(OtherPersonActivity.class);
		// The profile title is built from the account, not from the display name.
		assertEquals("f59b的资料", text(p.getWindow().getDecorView(), R.id.common_title_content));
		((EditText) p.findViewById(R.id.add_content)).setText("我是同事");
		p.findViewById(R.id.other_profile_bt_add_friend).performClick();
		// The profile screen finishes only after the server has accepted the request.
		waitFor("the request sent", p::isFinishing);
		assertEquals("提出申请成功", lastToast());
		// Scans every stored request, because the store is keyed by generated id and not by the
		// pair of users.
		Store.FriendRequest q = null;
		for (Store.FriendRequest r : server.store().friendRequests.values()) {
			if (r.fromUserId == u[0].id && r.toUserId == u[1].id) {
				q = r;
			}
		}
		assertEquals("我是同事", q.msg);
		// A freshly sent request has the same status 0 that the request helper leaves by default.
		assertEquals(0, q.status);
	}

	/** My friends → the request tab, its rows loaded. */
	private ListView openRequests(MyFriendListActivity a) {
		a.findViewById(R.id.title_my_request).performClick();
		runFrames(a, 300);
		// A one-slot array, because the lambda cannot assign a local variable.
		ListView[] found = new ListView[1];
		// The request tab builds its view lazily, so this waits until the view exists and its
		// adapter holds more than the two extra entries, that is, at least one request row.
		waitFor("the request list", () -> (found[0] = requestList(a)) != null && found[0].getAdapter().getCount() > 2);
		runFrames(a, 300);
		return found[0];
	}

	private static ListView requestList(MyFriendListActivity a) {
		// The request tab is the second fragment in the manager; it, or its view, is null until
		// the tab has been created.
		android.support.v4.app.Fragment f = a.getSupportFragmentManager().getFragments().get(1);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.refreshlistview);
	}

	@Test
	public void incomingRequestsAndBadge() {
		Store.User[] u = users("60", "孙七");
		request(u[1], u[0], "加个好友");
		MainActivity main = openMenu();
		View menu = main.findViewById(R.id.main_left_friend_area);
		// Climbs to the view directly under SlidingMenu, so the badge is searched for across the
		// whole side-menu layout.
		while (!(menu.getParent() instanceof SlidingMenu)) {
			menu = (View) menu.getParent();
		}
		TextView badge = (TextView) menu.findViewById(R.id.de_num);
		// One seeded incoming request gives the badge "1".
		waitFor("the badge", () -> "1".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		main.findViewById(R.id.main_left_friend_area).performClick();
		MyFriendListActivity a = start(MyFriendListActivity.class);
		View row = row(openRequests(a), 0);
		assertEquals("孙七", text(row, R.id.member_name));
		assertEquals("等待验证", text(row, R.id.member_account_value));
		// no chat or phone on a request row: neither icon nor its word
		assertEquals(Arrays.asList("孙七", "等待验证"), texts(row));
	}

	/** The request list → the first request's screen. */
	private RequestFriendActivity openRequest(MyFriendListActivity a) {
		row(openRequests(a), 0).findViewById(R.id.member_re).performClick();
		return start(RequestFriendActivity.class);
	}

	@Test
	public void acceptRequest() {
		Store.User[] u = users("61", "周八");
		request(u[1], u[0], "你好");
		MyFriendListActivity a = openFriends();
		RequestFriendActivity r = openRequest(a);
		assertTrue(texts(r).contains("你好"));
		// The static count is read before accepting, because accepting is expected to lower it by
		// exactly one.
		int count = bk_mainactivity.count;
		r.findViewById(R.id.my_profile_query).performClick();
		waitFor("accepted", r::isFinishing);
		// Accepting finishes with result code 1013 and rejecting with 1014; the same codes are
		// then fed to the friend list through receiveResult.
		assertEquals(1013, shadowOf(r).getResultCode());
		assertEquals(count - 1, bk_mainactivity.count);
		assertTrue(server.store().friendsOf(u[0].id).contains(u[1].id));
		assertTrue(server.store().friendsOf(u[1].id).contains(u[0].id));
		// Passes back the request screen's intent with its code, so the list can reload both tabs.
		shadowOf(a).receiveResult(started, 1013, null);
		a.findViewById(R.id.title_my_friend).performClick();
		assertEquals("周八", text(friendRow(a), R.id.member_name));
	}

	@Test
	public void rejectRequest() {
		Store.User[] u = users("62", "吴九");
		// A request without a message must still open and be answerable.
		request(u[1], u[0], null);
		MyFriendListActivity a = openFriends();
		RequestFriendActivity r = openRequest(a);
		r.findViewById(R.id.my_profile_cancel).performClick();
		waitFor("rejected", r::isFinishing);
		assertEquals(1014, shadowOf(r).getResultCode());
		assertFalse(server.store().friendsOf(u[0].id).contains(u[1].id));
		for (Store.FriendRequest q : server.store().friendRequests.values()) {
			// After a rejection, no request to this user is left with status 0.
			assertFalse(q.toUserId == u[0].id && q.status == 0);
		}
		shadowOf(a).receiveResult(started, 1014, null);
		runFrames(a, 300);
		// With the only request gone, the list is left with just its two non-request children.
		assertEquals(2, requestList(a).getChildCount());
	}

	/** My friends with one friend, its row. */
	private View friendRow(MyFriendListActivity a) {
		ListView list = list(a);
		// More than two entries means at least one friend row beside the list's two extra entries.
		waitFor("the friend list", () -> list.getAdapter().getCount() > 2);
		runFrames(a, 300);
		return row(list, 0);
	}

	private FriendActivity openFriend(String job, String name) {
		Store.User[] u = users(job, name);
		server.store().makeFriends(u[0].id, u[1].id);
		friendRow(openFriends()).findViewById(R.id.member_re).performClick();
		return start(FriendActivity.class);
	}

	@Test
	public void friendProfile() {
		FriendActivity f = openFriend("63", "郑十");
		// This screen's title uses the comment_title_content id, unlike common_title_content on
		// the other profile screen.
		assertEquals("郑十的资料", text(f.getWindow().getDecorView(), R.id.comment_title_content));
		assertEquals("郑十", text(f.getWindow().getDecorView(), R.id.other_profile_update_tv_name_value));
		// On this screen my_action_iv_add is the button that opens the delete confirmation (see
		// deleteFriend).
		assertEquals(View.VISIBLE, f.findViewById(R.id.my_action_iv_add).getVisibility());
	}

	@Test
	public void deleteFriend() {
		Store.User[] u = users("64", "钱一");
		server.store().makeFriends(u[0].id, u[1].id);
		MyFriendListActivity a = openFriends();
		friendRow(a).findViewById(R.id.member_re).performClick();
		FriendActivity f = start(FriendActivity.class);
		f.findViewById(R.id.my_action_iv_add).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", f::isFinishing);
		assertEquals("删除成功", lastToast());
		assertFalse(server.store().friendsOf(u[0].id).contains(u[1].id));
		// Hands the list whatever code the friend screen finished with, so its reload follows the
		// real answer.
		shadowOf(a).receiveResult(started, shadowOf(f).getResultCode(), null);
		runFrames(a, 300);
		// Only the two non-friend children remain once the only friend is gone.
		assertEquals(2, list(a).getChildCount());
	}

	@Test
	public void chatWithFriend() {
		Store.User[] u = users("65", "孔二");
		server.store().makeFriends(u[0].id, u[1].id);
		friendRow(openFriends()).findViewById(R.id.talk).performClick();
		ChatActivity chat = start(ChatActivity.class);
		// The chat screen lists the conversation kind, its title and an id equal to the friend's
		// user id, joined by newlines.
		assertTrue(texts(chat).contains("单聊会话\n孔二\n会话ID：" + u[1].id));
	}

	@Test
	public void phoneFriend() {
		Store.User[] u = users("66", "冯三");
		server.store().makeFriends(u[0].id, u[1].id);
		MyFriendListActivity a = openFriends();
		View row = friendRow(a);
		row.findViewById(R.id.phone).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Both the icon and the number text open the dialer with the number filled in, rather than
		// placing a call.
		assertEquals("tel:13800000066", dial.getDataString());
		row.findViewById(R.id.text_phone).performClick();
		assertEquals("tel:13800000066", nextStarted().getDataString());
	}

	@Test
	public void customerService() {
		users("67", "陈四");
		openFriends().findViewById(R.id.kefu).performClick();
		ChatActivity chat = start(ChatActivity.class);
		// The screen's texts are passed as the failure message, so a mismatch shows what the
		// screen held.
		assertTrue(texts(chat).toString(), texts(chat).contains("客服会话\n邦邦客服\n会话ID：KEFU144712280033086"));
	}

	@Test
	public void sendRefusedThenResentAfterSessionExpiry() {
		Store.User[] u = users("71", "褚五");
		server.store().makeFriends(u[0].id, u[1].id);
		SearchMemberActivity s = openSearch();
		search(s, "f71b");
		View result = s.findViewById(R.id.member_re_main);
		waitFor("the found user", () -> result.getVisibility() == View.VISIBLE);
		result.performClick();
		OtherPersonActivity p = start(OtherPersonActivity.class);
		p.findViewById(R.id.other_profile_bt_add_friend).performClick();
		// An add to an existing friend is refused with the server's code and message joined by a
		// colon, and the profile screen stays open.
		waitFor("the refusal", () -> "1000:你们已经是好友".equals(lastToast()));
		assertFalse(p.isFinishing());

		// Friendship is removed in both directions, matching the two-way link that makeFriends
		// sets up.
		server.store().friendsOf(u[0].id).remove(u[1].id);
		server.store().friendsOf(u[1].id).remove(u[0].id);
		// Pressing the same button again must first renew the expired session and then send the
		// request.
		server.store().expireSession(DEVICE_ID);
		p.findViewById(R.id.other_profile_bt_add_friend).performClick();
		waitFor("the request resent", p::isFinishing);
		assertEquals("提出申请成功", lastToast());
		boolean sent = false;
		for (Store.FriendRequest q : server.store().friendRequests.values()) {
			// The message box was never filled on this screen, so the request is stored with a
			// null msg.
			sent |= q.fromUserId == u[0].id && q.toUserId == u[1].id && q.msg == null;
		}
		assertTrue(sent);
	}

	@Test
	public void deleteAsksFirstAndRetriesAfterSessionExpiry() {
		Store.User[] u = users("72", "卫六");
		server.store().makeFriends(u[0].id, u[1].id);
		friendRow(openFriends()).findViewById(R.id.member_re).performClick();
		FriendActivity f = start(FriendActivity.class);
		f.findViewById(R.id.my_action_iv_add).performClick();
		// The negative button cancels: nothing is sent and the friendship stays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runFrames(f, 500);
		assertFalse(f.isFinishing());
		assertTrue(server.store().friendsOf(u[0].id).contains(u[1].id));

		// Confirming with an expired session must still delete after the login is renewed.
		server.store().expireSession(DEVICE_ID);
		f.findViewById(R.id.my_action_iv_add).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", f::isFinishing);
		assertEquals("删除成功", lastToast());
		assertFalse(server.store().friendsOf(u[1].id).contains(u[0].id));
	}

	@Test
	public void listsLoadAfterANewLoginAndEndRefreshesThatFail() {
		Store.User[] u = users("73", "蒋七");
		server.store().makeFriends(u[0].id, u[1].id);
		Store.User third = server.store().createUser("f73c", "pw123456", "沈八");
		request(third, u[0], null);
		server.store().expireSession(DEVICE_ID);
		// Opened directly, with the session already expired, so the very first load of both tabs
		// has to go through a renewal.
		MyFriendListActivity a = Robolectric.buildActivity(MyFriendListActivity.class).setup().get();
		assertEquals("蒋七", text(friendRow(a), R.id.member_name));
		ListView friends = list(a);
		ListView requests = openRequests(a);

		// The friend list gets a reply that reports an error code in its body, and the request
		// list gets a 502. Each refresh must show its running label and then return to its idle
		// label.
		server.fail("user/getFriendList", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		server.fail("user/getFriendRequest", 502, CUT_OFF);
		for (ListView list : new ListView[] { friends, requests }) {
			pull(list);
			assertTrue(texts(list).contains("正在刷新..."));
			waitFor("the refresh to end", () -> texts(list).contains("下拉刷新"));
		}

		// a new login that meets a broken network
		server.heal();
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 502, CUT_OFF);
		pull(friends);
		pull(requests);
		// After the failed renewal, the request list still holds the rows it had loaded earlier.
		settle();
		assertTrue(texts(requests).contains("沈八"));
	}

	@Test
	public void searchAndFriendRequestSurviveFailuresWithoutABody() {
		users("77", "蒋七");
		SearchMemberActivity s = openSearch();
		View result = s.findViewById(R.id.member_re_main);
		// Expired session and failing renewal: the search must end without showing a result row.
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 502, CUT_OFF);
		search(s, "f77b");
		settle();
		assertFalse(result.getVisibility() == View.VISIBLE);
		server.heal();
		search(s, "f77b");
		waitFor("the found user", () -> result.getVisibility() == View.VISIBLE);
		result.performClick();
		OtherPersonActivity p = start(OtherPersonActivity.class);
		// A send that fails, and then a send whose renewal fails, both leave the profile screen
		// open.
		server.fail("user/sendFriendRequest", 502, CUT_OFF);
		p.findViewById(R.id.other_profile_bt_add_friend).performClick();
		settle();
		server.heal();
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 502, CUT_OFF);
		p.findViewById(R.id.other_profile_bt_add_friend).performClick();
		settle();
		assertFalse(p.isFinishing());

		// the same user's page in its other form: the renewal's loading dialog closes
		server.heal();
		server.store().expireSession(DEVICE_ID);
		// Built without an intent; with a healed server and an expired session it must renew, send
		// and finish, and the loading dialog shown for the renewal must be closed.
		OtherProfileActivity other = Robolectric.buildActivity(OtherProfileActivity.class).setup().get();
		other.findViewById(R.id.other_profile_bt_add_friend).performClick();
		waitFor("the request sent", other::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void requestAnswerSurvivesARenewalWithoutABody() {
		Store.User[] u = users("74", "沈八");
		request(u[1], u[0], "你好");
		RequestFriendActivity r = openRequest(openFriends());
		server.store().expireSession(DEVICE_ID);
		// Accepting while the renewal fails leaves the request screen open.
		server.fail("site/loginByUUID", 502, CUT_OFF);
		r.findViewById(R.id.my_profile_query).performClick();
		settle();
		assertFalse(r.isFinishing());
	}

	@Test
	public void deleteFailuresAreNotRetriedForever() {
		FriendActivity f = openFriend("75", "韩九");
		// The first delete meets a failing removeFriend; the second meets a renewal that answers
		// 500 with a message.
		server.fail("user/removeFriend", 502, CUT_OFF);
		f.findViewById(R.id.my_action_iv_add).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		server.heal();
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 500, "{\"code\":500,\"msg\":\"续期失败\",\"data\":\"\"}");
		f.findViewById(R.id.my_action_iv_add).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(f.isFinishing());
		// The renewal's failure is logged once under "TAG", so the delete is not retried over and
		// over.
		assertEquals(1, ShadowLog.getLogsForTag("TAG").stream().filter(l -> "500:续期失败".equals(l.msg)).count());
	}

	@Test
	public void groupPickerMovesTheSelection() {
		Store.User me = server.store().createUser("f76a", "pw123456", "我76");
		Store.User friend = server.store().createUser("f76b", "pw123456", "杨十");
		friend.phone = "13800000076";
		server.store().makeFriends(me.id, friend.id);
		Store.UserGroup a = server.store().createGroup(me.id, "甲队", "");
		Store.UserGroup b = server.store().createGroup(me.id, "乙队", "");
		// Signs in only after the groups exist, because the screens show the login's data; the
		// name argument is null here.
		signIn("f76a", null);
		friendRow(openFriends()).findViewById(R.id.member_re).performClick();
		FriendActivity f = start(FriendActivity.class);
		f.findViewById(R.id.invite).performClick();
		ListView groups = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The dialog's list is measured and laid out by hand at 1080×1920, so its rows exist as
		// children before they are clicked.
		groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		groups.layout(0, 0, 1080, 1920);
		// Ticks the first row and then the second; only the last one ticked stays selected.
		groups.getChildAt(0).findViewById(R.id.group_re_item).performClick();
		groups.getChildAt(1).findViewById(R.id.group_re_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.query).performClick();
		waitFor("invited", f::isFinishing);
		// Row order is not fixed, so the second row's label decides which group is expected to
		// hold the friend.
		String second = text(groups.getChildAt(1), R.id.textView);
		Store.UserGroup chosen = second.equals("甲队") ? a : b, other = chosen == a ? b : a;
		assertTrue(chosen.members.containsKey(friend.id));
		assertFalse(other.members.containsKey(friend.id));
	}
}
