/*
 * Smoke tests for the listed activities and fragments and for the com.bk classes, run under
 * Robolectric against the test server. The first test seeds a user, team, goal and action, signs
 * in and lets MainActivity connect the IM client. It fills the BaseApplication statics those
 * screens read, then starts every listed activity and hosts every listed fragment, collecting
 * failures instead of stopping at the first. Each other test sets up data and makes a named server
 * call fail, either with an error code in a 200 body or with a 502 cut-off. It then acts on one
 * screen, heals the server and checks that the screen recovers. Expiring the session while
 * loginByUUID is cut off is the recurring way to force a failed re-login.
 */
package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.widget.LinearLayout;
import android.view.ViewGroup;

import com.bk.DayRemindActivity;
import com.bk.UserSessionManager_v0;
import com.bk.WarningActivity;
import com.bk.bk_addtargetactivity;
import com.bk.bk_groupprotarget;
import com.bk.bk_loginactivity;
import com.bk.bk_messageactionfragment;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.activity.MyProfileUpdateActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.Device;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.bk.bk_groupactivity;
import com.bk.bk_targetupdateactivity;
import com.bk.bkchatactivity;
import com.bk.bkgroupfragment;

import backend.Store;
import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screens from other versions are built and declared, and run when started.
 */
public class OtherVersionsTest extends AppTestBase {

	/**
	 * Activity class names, loaded by reflection so each one can be started with the same intent.
	 * A class that is missing or crashes is recorded, not fatal.
	 */
	private static final String[] SCREENS = {
			"com.ralvelia.business.activity.CityselectActivity", "com.ralvelia.business.activity.CommonAlbumActivity",
			"com.ralvelia.business.activity.GroupActivity", "com.ralvelia.business.activity.GroupListMessage",
			"com.ralvelia.business.activity.MyActionActivity", "com.ralvelia.business.activity.MyProfileActivity",
			"com.ralvelia.business.activity.MyProfileUpdateActivity",
			"com.ralvelia.business.activity.OtherProfileActivity",
			"com.ralvelia.business.activity.PersonDetialActivity", "com.ralvelia.business.activity.WarningActivity",
			"com.ralvelia.business.adapter.MessageActionAdapter", "com.ralvelia.business.im.rongyun.ChatActivity",
			"com.ralvelia.business.im.rongyun.GroupActivity", "com.ralvelia.business.map.activity.BaiduMapActivity",
			"com.sina.weibo.share.weiboShareActivity", "com.bk.DayRemindActivity", "com.bk.WarningActivity",
			"com.bk.CommonAlbumActivity", "com.bk.bk_addtargetactivity", "com.bk.bk_groupactivity",
			"com.bk.bk_loginactivity", "com.bk.bk_myactionactivity",
			"com.bk.bk_mytargetactivity", "com.bk.bk_targetupdateactivity", "com.bk.bk_userprofileupdateactivity",
			"com.bk.bkchatactivity", "com.bk.bk_mainactivity" };

	/**
	 * Fragment classes, each created through its no-argument constructor and hosted in a bare
	 * FragmentActivity whose intent carries the group chat URI.
	 */
	private static final String[] FRAGMENTS = {
			"com.ralvelia.business.fragment.MyActioningFragment", "com.ralvelia.business.fragment.MyActionedFragment",
			"com.ralvelia.business.fragment.MyFriendFragment", "com.ralvelia.business.fragment.MyFriendRequestFragment",
			"com.ralvelia.business.im.rongyun.GroupTalkFragment",
			"com.ralvelia.business.rongyun.fragment.GroupTalkFragment", "com.bk.bkgroupfragment",
			"com.bk.bk_groupprotarget", "com.bk.bk_messageactionfragment" };

	@Test
	public void everyOtherVersionScreenStarts() throws Exception {
		// What the app holds when these screens open: a team, a goal and an action in the session, the IM
		// connected by the main screen, the member list and the searched user as the chat and search screens
		// leave them, the current goal as the goal screen leaves it.
		Store.User me = server.store().createUser("other01", "pw123456", "旧版");
		Store.UserGroup group = server.store().createGroup(me.id, "旧版小组", null);
		// The goal is linked to the team and the action to the goal, so the team, goal and action
		// screens all find their data through these ids.
		Store.Target target = server.store().createTarget(me.id, 0, "旧版目标", "2026-12-01 00:00:00", "2026-12-31 23:59:59",
				Collections.singletonList(group.id));
		Store.Action action = server.store().createAction(me.id, 0, "旧版行动", "2026-12-16 09:00:00",
				"2026-12-16 10:00:00", target.id, 1, 5);
		signIn("other01", "旧版");
		// MainActivity is built only so that it connects the IM client; the wait below checks that
		// the RongIM client exists.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the IM connection", () -> RongIM.getInstance().getRongIMClient() != null);
		User user = BaseApplication.getUserSessionManager().getUser();
		// The searched user and the member list are both set to the signed-in user, so screens
		// that read these statics find one known entry instead of null.
		BaseApplication.searchUser = user;
		BaseApplication.userList = new ArrayList<>(Collections.singletonList(user));
		BaseApplication.getTargetGroupSessionManager().setCurrentActionTargetGroup(
				BaseApplication.getTargetGroupSessionManager().getTargetById(target.id));
		// Every MediaPlayer source gets media info with a 1000 ms duration, so screens that play a
		// sound can prepare without real audio files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// One URI serves every screen: its targetId parameter is the group id, which the chat and
		// team screens read from the intent data.
		Uri chat = Uri.parse("rong://com.ralvelia.business/conversation/group?targetId=" + group.id + "&title=t");

		List<String> failed = new ArrayList<>();
		for (String name : SCREENS) {
			// Every screen gets the same extras; actionId and person_detial_id are only read by
			// the screens that need them.
			Intent intent = new Intent(app, Class.forName(name)).setData(chat).putExtra("actionId", action.id)
					.putExtra("person_detial_id", String.valueOf(me.id));
			try {
				Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
						.setup().get();
				runFrames(a, 200);
			} catch (Throwable e) {
				failed.add(name + ": " + e);
			}
		}
		for (String name : FRAGMENTS) {
			try {
				FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class,
						new Intent(Intent.ACTION_VIEW, chat)).setup().get();
				host.getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, (Fragment) Class.forName(name).newInstance()).commit();
				host.getSupportFragmentManager().executePendingTransactions();
				runFrames(host, 200);
			} catch (Throwable e) {
				failed.add(name + ": " + e);
			}
		}
		// Comparing against an empty string makes a failure message list every broken class, one
		// per line.
		assertEquals("", String.join("\n", failed));
	}

	/** Pulls a pull-to-refresh list down from its top, lets go, and waits until it stops refreshing. */
	private static void pullAndWait(ListView list) {
		pull(list);
		// The refreshing label must appear at once after the pull. The idle label must then
		// return, which holds only if the request, failing or not, ends the refresh.
		assertTrue(texts(list).contains("正在刷新..."));
		waitFor("the refresh stopped", () -> texts(list).contains("下拉刷新"));
	}

	@Test
	public void oldSessionManagerKeepsGuestAndReadsCity() {
		Store.User me = server.store().createUser("other02", "pw123456", "旧版");
		// The city id is set on the server record before sign-in, so the signed-in user carries it
		// into createUserLoginSession below.
		me.cityId = 12;
		signIn("other02", "旧版");
		UserSessionManager_v0 v0 = new UserSessionManager_v0(app);
		v0.createGuestLoginSession(new Device("guest-uuid", 1, "", 0, "", ""));
		// The guest uuid is read straight from the business_user_session preferences to confirm
		// that createGuestLoginSession wrote it there.
		assertEquals("guest-uuid", app.getSharedPreferences("business_user_session", 0)
				.getString(UserSessionManager_v0.KEY_GUEST_UUID, null));
		v0.createUserLoginSession(true, BaseApplication.getUserSessionManager().getUser());
		assertEquals(12, v0.getCityId());
	}

	@Test
	public void oldAddTargetSurvivesFailedReLoginAndSharesToQq() {
		signIn("other03", "旧版");
		bk_addtargetactivity add = Robolectric.buildActivity(bk_addtargetactivity.class).setup().get();
		((EditText) add.findViewById(R.id.action_et_target_name)).setText("旧版新目标");
		((TextView) add.findViewById(R.id.action_tv_addbegintime_value)).setText("2026-12-01");
		((TextView) add.findViewById(R.id.action_tv_addendtime_value)).setText("2026-12-31");
		// With the session expired and loginByUUID cut off, the add request's re-login fails and
		// the screen must stay open rather than finish.
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 502, CUT_OFF);
		add.findViewById(R.id.action_bt_add_target).performClick();
		settle();
		assertFalse(add.isFinishing());

		// After healing, the same click goes through and the share dialog appears. Tapping query
		// and then the qq button completes the share, after which the screen finishes.
		server.heal();
		add.findViewById(R.id.action_bt_add_target).performClick();
		waitFor("the share question", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.query) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.query).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qq).performClick();
		waitFor("the QQ share", add::isFinishing);
	}

	@Test
	public void oldLoginWithQq() {
		bk_loginactivity login = Robolectric.buildActivity(bk_loginactivity.class).setup().get();
		login.findViewById(R.id.bt_qq).performClick();
		waitFor("qq login", login::isFinishing);
		// Success is judged by the name the session holds after the login screen finishes.
		assertEquals("QQ用户", BaseApplication.getUserSessionManager().getUser().name);
	}

	@Test
	public void oldWarningStopsItsSoundWhenClosed() {
		Store.User me = server.store().createUser("other04", "pw123456", "旧版");
		Store.Action action = server.store().createAction(me.id, 0, "旧版行动", "2026-12-16 09:00:00",
				"2026-12-16 10:00:00", 0, 1, 5);
		signIn("other04", "旧版");
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Players are recorded in creation order, so index 0 belongs to WarningActivity and index
		// 1 to DayRemindActivity.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<WarningActivity> warning = Robolectric.buildActivity(WarningActivity.class,
				new Intent(app, WarningActivity.class).putExtra("actionId", action.id)).setup();
		warning.get().findViewById(R.id.cancel).performClick();
		// The full pause, stop and destroy sequence runs after cancel, and the player must then be
		// in the END state, the state a released player reaches.
		warning.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		ActivityController<DayRemindActivity> day = Robolectric.buildActivity(DayRemindActivity.class).setup();
		day.get().findViewById(R.id.cancel).performClick();
		day.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	public void oldTeamTargetsSurviveFailedReLoginAndUnreadEndTime() {
		Store.User me = server.store().createUser("other05", "pw123456", "旧版");
		Store.UserGroup group = server.store().createGroup(me.id, "旧版小组", null);
		// This end time has no time-of-day part, so the list must still render a goal whose end
		// time cannot be read in the full format.
		server.store().createTarget(me.id, 0, "无结束时间", "2026-12-01 00:00:00", "2026-12-31",
				Collections.singletonList(group.id));
		signIn("other05", "旧版");
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 502, CUT_OFF);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("rong://com.ralvelia.business/conversation/group?targetId=" + group.id))).setup().get();
		bk_groupprotarget targets = new bk_groupprotarget();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, targets).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// With the re-login cut off, the first load fails, and settle lets that failure play out
		// before the server is healed.
		settle();

		server.heal();
		targets.refreshTarget();
		waitFor("the targets", () -> texts(host).contains("无结束时间"));
		// The next pull's list request is cut off, and the pull must still end its refresh.
		server.fail("userGroup/listGroupTarget", 502, CUT_OFF);
		pullAndWait(host.findViewById(R.id.refreshlistview));
	}

	@Test
	public void oldMessagesStopRefreshingWhenPraisesFail() {
		signIn("other06", "旧版");
		// Praises are cut off from the start, so both the first load and the first pull meet a
		// failure.
		server.fail("user/getActionPraises", 502, CUT_OFF);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new bk_messageactionfragment())
				.commit();
		host.getSupportFragmentManager().executePendingTransactions();
		runFrames(host, 200);
		pullAndWait(host.findViewById(R.id.list));

		// Here fail serves a successful body: one praise from a user the store does not hold, with
		// null userInfo. The list must still show the praise text.
		server.fail("user/getActionPraises", 200, "{\"code\":200,\"msg\":\"\",\"data\":{\"praiseList\":"
				+ "[{\"id\":1,\"userId\":99999,\"name\":\"读书\",\"recordTime\":\"2026-12-16 09:00:00\"}],\"userInfo\":null}}");
		pullAndWait(host.findViewById(R.id.list));
		waitFor("the praise", () -> texts(host).contains("有人给您的这个行动点了赞"));
	}

	@Test
	public void oldGoalEditScreenDeletesAndSavesAndOutlivesFailures() {
		Store.User me = server.store().createUser("other12", "pw123456", "旧版");
		Store.Target target = server.store().createTarget(me.id, 0, "旧目标", "2026-12-01 00:00:00", "2026-12-31 23:59:59",
				Collections.emptyList());
		signIn("other12", "旧版");
		TargetGroupSessionManager goals = BaseApplication.getTargetGroupSessionManager();
		goals.setCurrentActionTargetGroup(goals.getTargetById(target.id));
		// The edit screen must cope with a null team list.
		goals.setCurrentGroupList(null); // no team list stored for it
		Activity edit = Robolectric.buildActivity(bk_targetupdateactivity.class).setup().get();
		View delete = edit.findViewById(R.id.my_action_iv_add);
		assertEquals(View.VISIBLE, delete.getVisibility()); // its creator may delete it

		// The delete is refused in the body. The toast must show the code and message joined as
		// 500:x, and the loading dialog must close afterwards.
		server.fail("user/deleteTargetGroup", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.query).performClick();
		waitFor("the refusal", () -> "500:x".equals(lastToast()));
		// After the confirm tap, the latest dialog is the loading one opened by the delete
		// request.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("the loading dialog gone", () -> !loading.isShowing());

		server.heal();
		// The first save meets a cut-off re-login and must not finish the screen. The second save,
		// after healing, finishes it with the success toast.
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 502, CUT_OFF);
		edit.findViewById(R.id.action_bt_add_target).performClick();
		settle();
		server.heal();
		edit.findViewById(R.id.action_bt_add_target).performClick();
		waitFor("saved", edit::isFinishing);
		assertEquals("修改成功", lastToast());
	}

	@Test
	public void oldTeamScreensOutliveFailures() {
		Store.User me = server.store().createUser("other13", "pw123456", "旧版");
		Store.UserGroup group = server.store().createGroup(me.id, "旧组", null);
		signIn("other13", "旧版");
		Intent push = new Intent(app, bk_groupactivity.class).setData(Uri.parse(
				"rong://com.ralvelia.business/conversation/group?targetId=" + group.id + "&title=t&push=true"));
		// from a push, with a token the IM server refuses
		server.fail("site/getRongYunToken", 200, "{\"code\":200,\"msg\":\"\",\"data\":{\"token\":\"\"}}");
		// Opened from a push with a token the IM refuses, the team's tabs must still appear, along
		// with the IM error toast.
		FragmentActivity refused = Robolectric.buildActivity(bk_groupactivity.class, push).setup().get();
		waitFor("the team's tabs", () -> refused.getSupportFragmentManager()
				.findFragmentById(R.id.main_fragment_container) != null);
		assertEquals("融云服务器出现异常,请尝试重新登录", lastToast());
		// from a push, taps before the IM connection
		server.fail("site/getRongYunToken", 502, CUT_OFF);
		Activity waiting = Robolectric.buildActivity(bk_groupactivity.class, push).setup().get();
		LinearLayout members = (LinearLayout) waiting.findViewById(R.id.id_gallery);
		waitFor("the members", () -> members.getChildCount() == 1);
		// The member tap and back press happen while the token request is cut off, so the IM never
		// connects, and the screen must still finish.
		members.getChildAt(0).performClick();
		waiting.findViewById(R.id.common_ib_back).performClick();
		assertTrue(waiting.isFinishing());

		// the chat screen: the first member list refused, then a refresh from the team settings
		server.fail("userGroup/listUserMember", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		Activity chat = Robolectric.buildActivity(bkchatactivity.class, new Intent(push).setClass(app, bkchatactivity.class))
				.setup().get();
		waitFor("the refusal", () -> "500:x".equals(lastToast()));
		server.heal();
		chat.findViewById(R.id.common_iv_delete).performClick();
		// The settings screen's result comes back with request code 1062, after which the member
		// strip must fill with the one member, now served normally.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, 1062, null);
		LinearLayout strip = (LinearLayout) chat.findViewById(R.id.id_gallery);
		waitFor("the members", () -> strip.getChildCount() == 1);

		// the team list: a pull whose new login gets no answer
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new bkgroupfragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		runFrames(host, 200);
		ListView list = (ListView) host.findViewById(R.id.list);
		// The team list's pull meets an expired session and a cut-off login, and its refresh must
		// still end.
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 502, CUT_OFF);
		pull(list);
		assertTrue(texts(list).contains("正在刷新..."));
		waitFor("the refresh over", () -> texts(list).contains("下拉刷新"));
		settle();
	}

	@Test
	public void oldListsLoadAfterANewLoginEndFailedRefreshesAndOutliveAFailedLogin() throws Exception {
		Store.User me = signIn("other22", "旧版二");
		server.store().makeFriends(me.id, server.store().createUser("other23", "pw123456", "旧友").id);
		// friendList is cleared so MyFriendFragment has to fetch the friends itself after the
		// forced new login.
		BaseApplication.friendList = null;
		String[][] lists = { { "MyFriendFragment", "user/getFriendList" },
				{ "MyFriendRequestFragment", "user/getFriendRequest" },
				{ "MyActioningFragment", "user/SearchTargetActions" }, { "MyActionedFragment", "user/SearchTargetActions" } };
		for (String[] l : lists) {
			// Each fragment starts with an expired session, so its first load needs a new login.
			server.store().expireSession(DEVICE_ID);
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
					(Fragment) Class.forName("com.ralvelia.business.fragment." + l[0]).newInstance()).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			runFrames(host, 200);
			ListView list = host.findViewById(R.id.refreshlistview);
			if (l[0].equals("MyFriendFragment")) {
				// Only a friendship was seeded, so only the friend list is waited on; its count
				// reaching 3 shows that the load after the new login finished.
				waitFor("the friends after a new login", () -> list.getAdapter().getCount() == 3);
			}

			// Each list's own request is then refused in the body, and its pull must still return
			// to the idle label.
			server.fail(l[1], 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
			pull(list);
			assertTrue(texts(list).contains("正在刷新..."));
			waitFor("the refresh to end", () -> texts(list).contains("下拉刷新"));
			// The load-more footer only shows on some lists. When it does, clicking it must go
			// from the loading label back to its idle label despite the refusal.
			if (texts(list).contains("查看更多")) {
				clickText(host, "查看更多");
				assertTrue(texts(list).contains("正在加载..."));
				waitFor("the load to end", () -> texts(list).contains("查看更多"));
			}

			// a new login that meets a broken network
			server.heal();
			server.store().expireSession(DEVICE_ID);
			// Last, a pull whose new login is cut off. Settle lets it fail, and healing resets the
			// server for the next fragment.
			server.fail("site/loginByUUID", 502, CUT_OFF);
			pull(list);
			settle();
			server.heal();
		}
	}

	@Test
	public void oldTeamScreenFromAPushAnswersTapsBeforeTheImConnects() {
		Store.User me = server.store().createUser("other32", "pw123456", "旧版");
		Store.UserGroup group = server.store().createGroup(me.id, "推送小组", null);
		signIn("other32", "旧版");
		// The token is refused in the body, so the member tap and back press below happen while
		// the IM is not connected.
		server.fail("site/getRongYunToken", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		Intent push = new Intent(app, com.ralvelia.business.im.rongyun.GroupActivity.class).setData(Uri.parse(
				"rong://com.ralvelia.business/conversation/group?targetId=" + group.id + "&push=true"));
		Activity team = Robolectric.buildActivity(com.ralvelia.business.im.rongyun.GroupActivity.class, push)
				.setup().get();
		ViewGroup gallery = team.findViewById(R.id.id_gallery);
		// The member strip fills from the team request alone, even without the IM connection.
		waitFor("the members", () -> gallery.getChildCount() > 0);
		runFrames(team, 200);
		gallery.getChildAt(0).performClick();
		team.findViewById(R.id.common_ib_back).performClick();
		assertTrue(team.isFinishing());

		// with a token the IM server refuses
		server.fail("site/getRongYunToken", 200, "{\"code\":200,\"msg\":\"\",\"data\":{\"token\":\"\"}}");
		// A token the IM refuses still lets the team's tabs appear, with the IM error toast.
		FragmentActivity refused = Robolectric.buildActivity(com.ralvelia.business.im.rongyun.GroupActivity.class, push)
				.setup().get();
		waitFor("the team's tabs", () -> refused.getSupportFragmentManager()
				.findFragmentById(R.id.main_fragment_container) != null);
		assertEquals("融云服务器出现异常,请尝试重新登录", lastToast());
	}

	@Test
	public void oldProfileUploadsASmallPhotoWithoutTheCrop() throws Exception {
		Store.User me = server.store().createUser("other41", "pw123456", "旧版");
		me.phone = "13800138000";
		signIn("other41", "旧版");
		Activity update = Robolectric.buildActivity(MyProfileUpdateActivity.class).setup().get();
		update.findViewById(R.id.my_profile_update_photo).performClick();
		// The album choice is taken from the photo dialog, which starts the picker whose result is
		// fed back below.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_album).performClick();
		File picture = smallPicture();
		// The album result with request code 1001 returns a small picture's path, which the screen
		// should upload directly without a crop step.
		shadowOf(update).receiveResult(nextStarted(), 1001, new Intent().putExtra("image_url", picture.getPath()));
		update.findViewById(R.id.my_profile_update_bt_que).performClick();
		waitFor("the refreshed profile", update::isFinishing);
		// The stored photo's byte count must equal the file's length, so the picture was uploaded
		// with its size unchanged.
		assertEquals(picture.length(), server.store().photos.get("user/" + me.photo).bytes.length);
	}
}
