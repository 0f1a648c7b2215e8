/*
 * Covers the home dashboard and goals: seeded goals and actions on the home tab, creating,
 * checking, editing, assigning, deleting and sharing goals, the paged goal list and the custom
 * ring views. Each test first sets me via user() and seeds the store, then signs in; main() opens
 * the home screen and waits for its tiles, openGoal clicks a tile and uses start to build the goal
 * screen from the next started intent, and menu drives that screen's popup. pickDate and pickTeams
 * work the date and team dialogs, drag and scrollToEnd synthesise finger gestures, and stored
 * reads goals back from the store to check what the app sent.
 */
package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralvelia.business.activity.AddTargetActivity;
import com.ralvelia.business.activity.AddTargetLeaderActivity;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.activity.MyTargetActivity;
import com.ralvelia.business.activity.TargetActivity;
import com.ralvelia.business.activity.TargetUpdateActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.fragment.ActionFragment;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.rongyun.activity.ChatActivity;
import com.ralvelia.business.ui.view.CirclePercentView;
import com.ralvelia.business.ui.view.CircleProgressView;
import com.ralvelia.business.ui.view.TextViewPoint;
import com.ralvelia.business.ui.view.TouchPaintView;
import com.ralvelia.business.ui.view.dialog.CommonSelect;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.share.weiboShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import backend.Store;

/** The home dashboard and goals. */
public class GoalsTest extends AppTestBase {
	/**
	 * An end time far ahead, so seeded goals stay running.
	 */
	private static final String FAR = "2099-12-31 23:59:59";

	/**
	 * Set by each test before goal, main or stored is used, since those read its id and account.
	 */
	private Store.User me;

	/** A user who signs in on this device; seed the server before, as the home screen shows the login's data. */
	private Store.User user() {
		// The account is "138" plus 10000000 + a fresh store id; e.g. id 5 gives "13810000005",
		// which stays unique for each store id.
		return server.store().createUser("138" + (10000000 + server.store().newId()), "pw123456", "小明");
	}

	private Store.Target goal(String name, int percent) {
		// Runs from 2020 to FAR with no groups. percent is set on the store's object after
		// creation, so later server answers include it.
		Store.Target t = server.store().createTarget(me.id, 0, name, "2020-01-01 00:00:00", FAR, null);
		t.percent = percent;
		return t;
	}

	private MainActivity main() {
		signIn(me.account, me.name);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the home fragment exists and its tile container has at least one child,
		// which means the first load has arrived.
		waitFor("the home screen", () -> home(main) != null
				&& ((ViewGroup) home(main).findViewById(R.id.item_target)).getChildCount() > 0);
		return main;
	}

	/** The home tab (ActionFragment) of the main screen, whose ids other tabs may share. */
	private static View home(MainActivity main) {
		List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
		// getFragments may return null before any fragment is attached, so that case is treated as
		// empty.
		for (Fragment f : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
			if (f instanceof ActionFragment) {
				return f.getView();
			}
		}
		return null;
	}

	private <T extends Activity> T start(Class<T> cls) {
		Intent next = nextStarted();
		// Unlike the friend tests, this assumes the next launch is an explicit intent with a
		// component.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The goal screen opened from its home tile, loaded. */
	private TargetActivity openGoal(MainActivity main, String name) {
		ViewGroup tiles = home(main).findViewById(R.id.item_target);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			// Clicks every tile whose texts include the name; seeded names are distinct, so
			// exactly one matches.
			if (texts(tiles.getChildAt(i)).contains(name)) {
				tiles.getChildAt(i).performClick();
			}
		}
		TargetActivity target = start(TargetActivity.class);
		// The screen fills in the name asynchronously; waiting for it means its load has finished.
		waitFor("the goal", () -> name.equals(text(target, R.id.target_tv_name)));
		return target;
	}

	/** Each share tile, icon and label, lies whole inside the window ShareDialog sizes. */
	private static void assertWhole(Dialog share) {
		View window = share.getWindow().getDecorView();
		// Waits for a first layout, since positions and sizes are 0 before it.
		waitFor("the dialog laid out", () -> window.getHeight() > 0);
		for (int id : new int[] {R.id.qq, R.id.weixin, R.id.weibo}) {
			ViewGroup tile = share.findViewById(id);
			// Checks the tile and its first child (the icon): left and top at least 0, right and
			// bottom within the window's width and height.
			for (View v : new View[] {tile, tile.getChildAt(0)}) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				assertTrue(texts(tile) + " cut off", at[0] >= 0 && at[1] >= 0
						&& at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
			}
		}
		// Besides fitting, the three labels must appear in this order.
		assertEquals(Arrays.asList("QQ", "微信", "微博"), texts(window));
	}

	/** The goal screen's menu (edit icon), then one of its items. */
	private void menu(TargetActivity target, int item) {
		target.findViewById(R.id.common_iv_edit_area).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(item).performClick();
		// Runs the work the click posted to the main looper before the caller looks at results.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the date picker from the row and picks the day. */
	private static void pickDate(Activity a, int row, int y, int m, int d) {
		a.findViewById(row).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so March (3) is passed as 2.
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Ticks the rows of the team picker dialog whose names are given, then confirms. */
	private static void pickTeams(Activity a, String... names) {
		// Gives the dialog's list frames in which to create its rows, since only existing children
		// can be scanned.
		runFrames(a, 100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Children without a textView, such as non-group rows, are skipped.
			if (row.findViewById(R.id.textView) != null
					&& Arrays.asList(names).contains(((TextView) row.findViewById(R.id.textView)).getText().toString())) {
				row.findViewById(R.id.group_re_item).performClick();
			}
		}
		dialog.findViewById(R.id.query).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the view itself if it matches, otherwise the first match
	 * among its descendants in child order, or null.
	 */
	private static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** A finger pulling the view down by the distance (or up, when negative), step by step. */
	private static void drag(View v, int from, int distance) {
		long t = SystemClock.uptimeMillis();
		// distance must be a nonzero multiple of 20; the loop ends when d steps past distance, so
		// the last event lands exactly on it. Example: 600 gives DOWN at 0, MOVEs 20 to 580, UP at
		// 600, each 20 ms apart.
		int step = distance > 0 ? 20 : -20;
		for (int d = 0; d != distance + step; d += step) {
			int action = d == 0 ? MotionEvent.ACTION_DOWN : d == distance ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + Math.abs(d), action, 50, from + d, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Swipes the list up until its last row shows. */
	private static void scrollToEnd(Activity a, ListView list) {
		// At most ten swipes, each moving 300 up from y 400, with a second of frames after each so
		// a page load can arrive.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, 400, -300);
			runFrames(a, 1000);
		}
	}

	private Store.Target stored(String name) {
		for (Store.Target t : server.store().targets.values()) {
			// Matches goals the user owns or leads, so goals assigned to others by this leader are
			// found too.
			if (t.name.equals(name) && (t.userId == me.id || t.leaderId == me.id)) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void homeShowsGoalsAndActionsAndRefreshesOnPull() {
		me = user();
		goal("读十本书", 30);
		// One action is dated today, so it falls in the running list, and the other is long past.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		server.store().createAction(me.id, 0, "晨读", today + " 07:00:00", today + " 08:00:00", 0, 1, 0);
		server.store().createAction(me.id, 0, "写总结", "2020-01-02 20:00:00", "2020-01-02 21:00:00", 0, 1, 0);
		MainActivity main = main();
		View home = home(main);
		ViewGroup tiles = home.findViewById(R.id.item_target);
		assertEquals("( 1 )", text(home, R.id.target_number));
		assertTrue(texts(tiles).containsAll(Arrays.asList("30%", "读十本书")));
		assertEquals("( 1 )", text(home, R.id.action_tv_action_number));
		// Each of the two actions lands in one of the two counters, so both show one.
		assertEquals("( 1 )", text(home, R.id.action_tv_dev_number));
		assertTrue(texts(home.findViewById(R.id.actioning_list)).contains("晨读"));

		goal("跑步", 0);
		// A drag of 600 down from y 20 on the scroll view triggers the home refresh.
		drag(home.findViewById(R.id.pull_refresh_scrollview), 20, 600);
		waitFor("the refresh", () -> texts(tiles).contains("跑步"));
		assertEquals("( 2 )", text(home, R.id.target_number));
	}

	@Test
	public void homePullAfterANewLoginEndsAndLeavingDuringARefreshKeepsItsAnswer() {
		me = user();
		signIn(me.account, me.name);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		waitFor("the home screen", () -> home(main) != null);
		PullToRefreshScrollView pull = home(main).findViewById(R.id.pull_refresh_scrollview);
		// The first renewal on this pull is refused with code 101; the refresh must still complete
		// after a fresh login and show the new goal.
		server.failOnce("site/loginByUUID", 200, "{\"code\":101,\"msg\":\"下线通知\",\"data\":\"\"}");
		goal("跑步", 0);
		drag(pull, 20, 600);
		waitFor("the refresh after a new login", () -> texts(home(main)).contains("跑步"));
		drag(pull, 20, 600);
		// A pull shows its refreshing state at once and must clear it when the answer comes.
		assertTrue(pull.isRefreshing());
		waitFor("the next pull to end", () -> !pull.isRefreshing());

		// a new login the server refuses is reported once, and the next pull ends
		server.fail("site/loginByUUID", 200, "{\"code\":101,\"msg\":\"下线通知\",\"data\":\"\"}");
		drag(pull, 20, 600);
		waitFor("the refused login", () -> "网络状态异常".equals(lastToast()));
		server.heal();
		drag(pull, 20, 600);
		waitFor("the next pull to end", () -> !pull.isRefreshing());

		// the answer comes after the screen is gone
		synchronized (server.store()) {
			goal("游泳", 0);
			drag(pull, 20, 600);
			screen.pause().stop().destroy();
		}
		waitFor("the answer stored", () -> {
			for (ActionTargetGroup t : BaseApplication.getTargetGroupSessionManager().getTargetList()) {
				if ("游泳".equals(t.getName())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void createGoalFromThePlusPopupWithTeams() {
		me = user();
		Store.UserGroup a = server.store().createGroup(me.id, "读书会", null);
		server.store().createGroup(me.id, "跑团", null);
		MainActivity main = main();
		main.findViewById(R.id.common_main_add_area).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.action_ib_addtarget).performClick();
		// Keeps the for-result intent so the creation's result can be fed back to the home screen
		// at the end.
		Intent opened = shadowOf(main).peekNextStartedActivityForResult().intent;
		AddTargetActivity add = start(AddTargetActivity.class);

		((EditText) add.findViewById(R.id.action_et_target_name)).setText("考研");
		// The start day is stored at 00:00:00 and the end day at 23:59:59, as asserted below.
		pickDate(add, R.id.action_re_addbegintime, 2030, 3, 1);
		pickDate(add, R.id.action_re_addendtime, 2030, 12, 20);
		add.findViewById(R.id.action_re_group).performClick();
		pickTeams(add, "读书会");
		// Group names are shown each followed by a semicolon.
		assertEquals("读书会;", text(add, R.id.action_tv_group_value));
		add.findViewById(R.id.action_bt_add_target).performClick();
		waitFor("the share question", () -> ShadowDialog.getLatestDialog() instanceof CommonSelect);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否要分享?", ((TextView) ask.findViewById(R.id.content)).getText().toString());
		// Declining the share question still closes the form once the goal has been created.
		ask.findViewById(R.id.cancel).performClick();
		waitFor("the screen to close", add::isFinishing);

		Store.Target t = stored("考研");
		assertEquals(me.id, t.userId);
		assertEquals("2030-03-01 00:00:00", t.startTime);
		assertEquals("2030-12-20 23:59:59", t.endTime);
		assertEquals(Collections.singleton(a.id), t.userGroupIds);

		shadowOf(main).receiveResult(opened, shadowOf(add).getResultCode(), null);
		waitFor("the new goal at home", () -> texts(home(main).findViewById(R.id.item_target)).contains("考研"));
	}

	@Test
	public void goalFormsCheckTheirInput() {
		me = user();
		Store.UserGroup g = server.store().createGroup(me.id, "读书会", null);
		goal("旧名", 0);
		signIn(me.account, me.name);
		AddTargetActivity add = Robolectric.buildActivity(AddTargetActivity.class).setup().get();
		// The end is before the start. With no name the form first reports missing input; once a
		// name is set, it reports the bad dates.
		pickDate(add, R.id.action_re_addbegintime, 2030, 5, 2);
		pickDate(add, R.id.action_re_addendtime, 2030, 5, 1);
		add.findViewById(R.id.action_bt_add_target).performClick();
		assertEquals("请填写完整信息！", lastToast());
		((EditText) add.findViewById(R.id.action_et_target_name)).setText("考研");
		add.findViewById(R.id.action_bt_add_target).performClick();
		assertEquals("日期设置有误，请重新设置！", lastToast());

		// The leader's form takes user, group and leader ids as extras; here the leader assigns to
		// themselves.
		Intent leader = new Intent(app, AddTargetLeaderActivity.class).putExtra("userId", me.id)
				.putExtra("groupId", g.id).putExtra("leaderId", me.id);
		AddTargetLeaderActivity assign = Robolectric.buildActivity(AddTargetLeaderActivity.class, leader).setup().get();
		assign.findViewById(R.id.action_bt_add_target).performClick();
		assertEquals("请填写完整信息！", lastToast());
		((EditText) assign.findViewById(R.id.action_et_target_name)).setText("考研");
		pickDate(assign, R.id.action_re_addbegintime, 2030, 5, 2);
		pickDate(assign, R.id.action_re_addendtime, 2030, 5, 1);
		assign.findViewById(R.id.action_bt_add_target).performClick();
		assertEquals("日期设置有误，请重新设置！", lastToast());

		Intent edit = new Intent(app, TargetUpdateActivity.class).putExtra("targetId", stored("旧名").id);
		TargetUpdateActivity update = Robolectric.buildActivity(TargetUpdateActivity.class, edit).setup().get();
		waitFor("the form", () -> "旧名".equals(text(update, R.id.action_et_target_name)));
		((EditText) update.findViewById(R.id.action_et_target_name)).setText("");
		// Clearing the name is refused locally and the stored name stays unchanged.
		update.findViewById(R.id.action_bt_add_target).performClick();
		assertEquals("请填写完整信息！", lastToast());
		assertEquals("旧名", stored("旧名").name);
		// A failing update call ends with a network-error toast rather than a silent stop.
		server.fail("user/updateTargetGroup", 502, CUT_OFF);
		((EditText) update.findViewById(R.id.action_et_target_name)).setText("新名");
		update.findViewById(R.id.action_bt_add_target).performClick();
		waitFor("the failure shown", () -> "网络状态出现异常".equals(lastToast()));
	}

	@Test
	public void teamsTickedButLeftWithBackAreNotSent() {
		me = user();
		server.store().createGroup(me.id, "读书会", null);
		signIn(me.account, me.name);
		AddTargetActivity add = Robolectric.buildActivity(AddTargetActivity.class).setup().get();
		((EditText) add.findViewById(R.id.action_et_target_name)).setText("考研");
		pickDate(add, R.id.action_re_addbegintime, 2030, 3, 1);
		pickDate(add, R.id.action_re_addendtime, 2030, 12, 20);
		add.findViewById(R.id.action_re_group).performClick();
		runFrames(add, 100);
		Dialog teams = ShadowDialog.getLatestDialog();
		((ListView) teams.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.group_re_item).performClick();
		// Back dismisses the picker, and rows ticked in it are not applied.
		teams.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", text(add, R.id.action_tv_group_value));
		add.findViewById(R.id.action_bt_add_target).performClick();
		waitFor("the share question", () -> ShadowDialog.getLatestDialog() instanceof CommonSelect);
		// The goal is still created, with an empty group set.
		assertTrue(stored("考研").userGroupIds.isEmpty());
	}

	@Test
	public void leaderAssignsGoalToMemberFromTheTeamPanel() {
		me = user();
		Store.User member = server.store().createUser("13900000002", "pw123456", "小红");
		Store.UserGroup g = server.store().createGroup(me.id, "读书会", null);
		g.members.put(member.id, Store.now());
		// The member's goal is linked to the group, so it appears in the team panel.
		server.store().createTarget(member.id, 0, "早起", "2020-01-01 00:00:00", FAR, Collections.singletonList(g.id));
		signIn(me.account, me.name);
		// The group chat is opened with the group id as a string target and type "group".
		Intent chat = new Intent(app, ChatActivity.class).putExtra("targetId", g.id + "").putExtra("type", "group")
				.putExtra("title", g.name);
		ChatActivity team = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		ViewGroup gallery = team.findViewById(R.id.id_gallery);
		// Two gallery entries: the leader and the member.
		waitFor("the members", () -> gallery.getChildCount() == 2);
		runFrames(team, 300);
		ListView goals = ((PullToRefreshListView) team.findViewById(R.id.refreshlistview)).getRefreshableView();
		waitFor("the team's goals", () -> texts(goals).contains("早起"));
		// Selecting the member shows the add button for assigning a goal.
		gallery.getChildAt(1).performClick();
		View add = team.findViewById(R.id.add_target);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		AddTargetLeaderActivity assign = start(AddTargetLeaderActivity.class);
		assertEquals("读书会", text(assign, R.id.action_tv_group_value));
		((EditText) assign.findViewById(R.id.action_et_target_name)).setText("每周读一本");
		pickDate(assign, R.id.action_re_addbegintime, 2030, 1, 1);
		pickDate(assign, R.id.action_re_addendtime, 2030, 6, 30);
		// The session expires before submitting; the form must renew and still finish.
		server.store().expireSession(DEVICE_ID);
		assign.findViewById(R.id.action_bt_add_target).performClick();
		waitFor("the screen to close", assign::isFinishing);

		Store.Target t = stored("每周读一本");
		// The goal belongs to the member, with this user recorded as its leader.
		assertEquals(member.id, t.userId);
		assertEquals(me.id, t.leaderId);
		assertEquals(Collections.singleton(g.id), t.userGroupIds);
	}

	@Test
	public void viewGoalFromHomeTileEvenAfterTheSessionExpired() {
		me = user();
		Store.Target t = goal("读十本书", 30);
		server.store().createAction(me.id, 0, "读《围城》", "2030-01-02 20:00:00", "2030-01-02 21:00:00", t.id, 1, 0);
		MainActivity main = main();
		// Expiring after the home screen has loaded means the goal screen's own load must renew
		// the login.
		server.store().expireSession(DEVICE_ID);
		TargetActivity target = openGoal(main, "读十本书");
		assertEquals("读十本书", text(target, R.id.common_title_content));
		assertEquals("(30%)", text(target, R.id.target_tv_percent));
		// Shows only the dates of start and end, joined by a slash.
		assertEquals("2020-01-01/2099-12-31", text(target, R.id.target_tv_time));
		assertEquals("当前目标有1个行动", text(target, R.id.target_tv_myaction));
		assertTrue(texts(target.findViewById(R.id.list)).contains("读《围城》"));
		assertEquals(View.VISIBLE, target.findViewById(R.id.common_iv_edit_area).getVisibility());
	}

	@Test
	public void updateGoalProgressWithTheSeekBar() {
		me = user();
		Store.Target t = goal("读十本书", 30);
		TargetActivity target = openGoal(main(), "读十本书");
		((SeekBar) target.findViewById(R.id.seekBar)).setProgress(60);
		assertEquals("(60%)", text(target, R.id.target_tv_percent));
		target.findViewById(R.id.target_bt_query).performClick();
		waitFor("the answer", () -> "更改成功".equals(lastToast()));
		assertEquals(60, t.percent);
		// A saved change finishes with result code 1032; delete (below) uses 1031.
		assertEquals(1032, shadowOf(target).getResultCode());
	}

	@Test
	public void editGoalNameDatesAndTeams() {
		me = user();
		Store.UserGroup a = server.store().createGroup(me.id, "读书会", null);
		Store.UserGroup b = server.store().createGroup(me.id, "跑团", null);
		Store.Target t = server.store().createTarget(me.id, 0, "读十本书", "2020-01-01 00:00:00", FAR,
				Collections.singletonList(a.id));
		TargetActivity target = openGoal(main(), "读十本书");
		menu(target, R.id.target_update);
		TargetUpdateActivity update = start(TargetUpdateActivity.class);
		// The form loads asynchronously; waiting for the group text means every field has been
		// filled.
		waitFor("the form", () -> "读书会;".equals(text(update, R.id.action_tv_group_value)));
		assertEquals("2020-01-01", text(update, R.id.action_tv_addbegintime_value));
		((EditText) update.findViewById(R.id.action_et_target_name)).setText("读二十本书");
		pickDate(update, R.id.action_re_addendtime, 2031, 12, 31);
		update.findViewById(R.id.action_re_group).performClick();
		pickTeams(update, "跑团");
		// Picking adds to the groups already held rather than replacing them.
		assertEquals("读书会;跑团;", text(update, R.id.action_tv_group_value));
		update.findViewById(R.id.action_bt_add_target).performClick();
		waitFor("the answer", () -> "修改成功".equals(lastToast()));
		assertEquals("读二十本书", t.name);
		assertEquals("2031-12-31 23:59:59", t.endTime);
		assertEquals(new HashSet<>(Arrays.asList(a.id, b.id)), t.userGroupIds);

		// Feeds the update's code back to the goal screen, which must reload and show the new
		// name.
		shadowOf(target).receiveResult(shadowOf(target).getNextStartedActivityForResult().intent,
				shadowOf(update).getResultCode(), null);
		waitFor("the goal reloaded", () -> "读二十本书".equals(text(target, R.id.target_tv_name)));
	}

	@Test
	public void deleteGoalAfterConfirming() {
		me = user();
		goal("读十本书", 30);
		TargetActivity target = openGoal(main(), "读十本书");
		// The first delete fails and leaves the screen open; the second, after healing and with an
		// expired session, must succeed.
		server.fail("user/deleteTargetGroup", 502, CUT_OFF);
		menu(target, R.id.target_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.query).performClick();
		waitFor("the failure shown", () -> "网络状态出现异常".equals(lastToast()));
		assertFalse(target.isFinishing());
		server.heal();
		server.store().expireSession(DEVICE_ID);
		menu(target, R.id.target_delete);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定删除吗", ((TextView) ask.findViewById(R.id.content)).getText().toString());
		ask.findViewById(R.id.query).performClick();
		waitFor("the screen to close", target::isFinishing);
		assertEquals(1031, shadowOf(target).getResultCode());
		assertNull(stored("读十本书"));
	}

	@Test
	public void shareGoalToQqWeChatAndWeibo() {
		me = user();
		goal("读十本书", 30);
		TargetActivity target = openGoal(main(), "读十本书");
		File shot = new File(Environment.getExternalStorageDirectory(), "bangbang/target.jpg");
		// Deleted first, so its appearance proves the QQ branch wrote the screenshot.
		shot.delete();
		menu(target, R.id.target_share);
		assertWhole(ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.qq).performClick();
		waitFor("the screenshot for QQ", shot::exists);

		menu(target, R.id.target_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
		// With no WeChat installed, choosing it only shows a toast.
		waitFor("the WeChat check", () -> "您未安装微信".equals(lastToast()));

		menu(target, R.id.target_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.weibo).performClick();
		Intent[] back = new Intent[1];
		// The weibo branch starts an intent that resolves to weiboShareActivity; it is captured
		// and built to check that the answer screen closes itself.
		waitFor("Weibo's answer", () -> (back[0] = nextStarted()) != null);
		assertEquals(weiboShareActivity.class.getName(),
				app.getPackageManager().resolveActivity(back[0], 0).activityInfo.name);
		weiboShareActivity answer = Robolectric.buildActivity(weiboShareActivity.class, back[0]).setup().get();
		waitFor("the answer screen to close", answer::isFinishing);
		weiboShareActivity cancelled = Robolectric.buildActivity(weiboShareActivity.class).setup().get();
		BaseResponse cancel = new BaseResponse();
		cancel.errCode = 1; // cancelled in Weibo
		// A cancelled response also finishes the answer screen.
		cancelled.onResponse(cancel);
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void twoStopsAtTheEndOfMyGoalsLoadTheNextPageOnce() {
		me = user();
		// 21 goals against a first page of at least 20, so a second page brings exactly one more.
		for (int i = 1; i <= 21; i++) {
			goal("目标" + i, i);
		}
		signIn(me.account, me.name);
		MyTargetActivity mine = Robolectric.buildActivity(MyTargetActivity.class).setup().get();
		PullToRefreshListView pull = mine.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		waitFor("the first page", () -> list.getAdapter().getCount() >= 20);
		int firstPage = list.getAdapter().getCount();
		// Up to twenty scrolls of 300 pixels, until the last row is visible.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(300);
			runFrames(mine, 50);
		}
		// Two idle notifications at the end of the list; only one page load may follow, hence
		// firstPage + 1 exactly.
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the next page", () -> list.getAdapter().getCount() > firstPage);
		settle();
		assertEquals(firstPage + 1, list.getAdapter().getCount());
	}

	@Test
	public void listAllMyGoalsPagedFromTheSideMenu() {
		me = user();
		for (int i = 1; i <= 21; i++) {
			goal("目标" + i, i);
		}
		MainActivity main = main();
		main.findViewById(R.id.common_main_beside_area).performClick();
		runFrames(main, 500);
		main.findViewById(R.id.main_left_target_area).performClick();
		MyTargetActivity mine = start(MyTargetActivity.class);
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("the first page", () -> list.getAdapter().getCount() >= 20);
		// The first page holds the highest-numbered goal with its percent and running label; goal
		// 1 arrives on a later page.
		assertTrue(texts(list).containsAll(Arrays.asList("目标21", "21%", "进行中")));
		int firstPage = list.getAdapter().getCount();
		scrollToEnd(mine, list);
		waitFor("the next page", () -> list.getAdapter().getCount() > firstPage);
		scrollToEnd(mine, list);
		// Scrolling to the end once more after the last page gives the no-more toast.
		waitFor("the end", () -> "没有更多了!".equals(lastToast()));
		assertTrue(texts(list).contains("目标1"));
	}

	private static Bitmap drawn(View v) {
		// A fixed 100×100 bitmap; each view draws into it from its own origin.
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void goalRingsDrawInTheirOwnBoxAndTheDragRingCountsLaps() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CircleProgressView tile = new CircleProgressView(a);
		tile.initView(50);
		CirclePercentView row = new CirclePercentView(a);
		row.initView(50, 0, true);
		for (View ring : new View[] {tile, row}) {
			ring.layout(100, 100, 200, 200); // as in a tile, away from its parent's corner
			// Pixel (75, 25) lies in the right half, which a 50% ring must have filled even though
			// the view sits at offset 100.
			assertTrue(drawn(ring).getPixel(75, 25) != 0); // the right half is filled
		}
		TouchPaintView drag = new TouchPaintView(a);
		drag.layout(0, 0, 100, 100);
		drag.setViewSize(100, 100);
		long t = SystemClock.uptimeMillis();
		// a finger from just past 12 o'clock clockwise once round and on to 3 o'clock
		for (int deg = 10; deg <= 450; deg += 20) {
			// Points on a circle of radius 45 around (50, 50), with angles measured clockwise from
			// 12 o'clock. Steps from 10° to 450° by 20 give 23 events, ending at 3 o'clock.
			double r = Math.toRadians(deg);
			drag.dispatchTouchEvent(MotionEvent.obtain(t, t + deg, deg == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					(float) (50 + 45 * Math.sin(r)), (float) (50 - 45 * Math.cos(r)), 0));
			// Drawn after every event, so the view's painting keeps up with the finger.
			drawn(drag);
		}
		assertTrue(drawn(drag).getPixel(25, 50) != 0); // a full turn and a quarter: the left half too
		TextViewPoint name = new TextViewPoint(a);
		// A null text ends up as an empty string, so callers can read it without a null check.
		name.setText(null);
		assertEquals("", name.getText().toString());
	}

	@Test
	public void myGoalsReportAReloginTheServerRefuses() {
		me = user();
		signIn(me.account, me.name);
		server.store().expireSession(DEVICE_ID);
		// A renewal refused with code 102 must still be reported by a toast when the goal list
		// opens.
		server.fail("site/loginByUUID", 200, "{\"code\":102,\"msg\":\"账号不存在，请重新登录\",\"data\":\"\"}");
		Robolectric.buildActivity(MyTargetActivity.class).setup();
		waitFor("the failed login", () -> "网络状态异常".equals(lastToast()));
	}
}
