package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.net.User;

import backend.Store;
import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Issue 11: the screens from other versions are built and declared, and run when started. (com.bk.bk_mainactivity
 * is built and declared but never looks up three of its views, so it stops when started; see README.)
 */
public class OtherVersionsTest extends AppTestBase {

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
			"com.bk.bkchatactivity" };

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
		me.phone = "13800138000"; // the old profile screens take a phone as given (their server sent 未命名 for none)
		Store.UserGroup group = server.store().createGroup(me.id, "旧版小组", null);
		Store.Target target = server.store().createTarget(me.id, 0, "旧版目标", "2026-12-01 00:00:00", "2026-12-31 23:59:59",
				Collections.singletonList(group.id));
		Store.Action action = server.store().createAction(me.id, 0, "旧版行动", "2026-12-16 09:00:00",
				"2026-12-16 10:00:00", target.id, 1, 5);
		signIn("other01", "旧版");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the IM connection", () -> RongIM.getInstance().getRongIMClient() != null);
		User user = BaseApplication.getUserSessionManager().getUser();
		BaseApplication.searchUser = user;
		BaseApplication.userList = new ArrayList<>(Collections.singletonList(user));
		BaseApplication.getTargetGroupSessionManager().setCurrentActionTargetGroup(
				BaseApplication.getTargetGroupSessionManager().getTargetById(target.id));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Uri chat = Uri.parse("rong://com.ralvelia.business/conversation/group?targetId=" + group.id + "&title=t");

		List<String> failed = new ArrayList<>();
		for (String name : SCREENS) {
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
		assertEquals("", String.join("\n", failed));
	}

	@Test
	public void oldTeamScreenFromAPushAnswersTapsBeforeTheImConnects() {
		Store.User me = server.store().createUser("other02", "pw123456", "旧版");
		Store.UserGroup group = server.store().createGroup(me.id, "推送小组", null);
		signIn("other02", "旧版");
		server.fail("site/getRongYunToken", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		Intent push = new Intent(app, com.ralvelia.business.im.rongyun.GroupActivity.class).setData(Uri.parse(
				"rong://com.ralvelia.business/conversation/group?targetId=" + group.id + "&push=true"));
		Activity team = Robolectric.buildActivity(com.ralvelia.business.im.rongyun.GroupActivity.class, push)
				.setup().get();
		ViewGroup gallery = team.findViewById(R.id.id_gallery);
		waitFor("the members", () -> gallery.getChildCount() > 0);
		runFrames(team, 200);
		gallery.getChildAt(0).performClick();
		team.findViewById(R.id.common_ib_back).performClick();
		assertTrue(team.isFinishing());
	}
}
