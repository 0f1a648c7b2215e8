/*
 * Drives the app's action screens and reminders end to end through Robolectric: each test seeds
 * users, goals, teams and actions in the test server's store, signs in, then taps through the home
 * list, add and edit forms, pickers, calendars and menus as a user would. It then checks both the
 * server's records and the device side, meaning toasts, result codes, the locally kept actions,
 * alarms scheduled with the AlarmManager shadow, and notifications posted by the push service. The
 * helpers above the tests turn screen positions into touch events, find the newest dialog or
 * popup, and deliver alarm broadcasts by hand. Tests share the server and the app's session state,
 * so each one creates its own uniquely named user first.
 */
package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.activity.ActionUpdateActivity;
import com.ralvelia.business.activity.AddActionActivity;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.activity.MyActionTabActivity;
import com.ralvelia.business.activity.SettingActivity;
import com.ralvelia.business.activity.SettingRemindActivity;
import com.ralvelia.business.activity.SplashActivity;
import com.ralvelia.business.receiver.DayReceiver;
import com.ralvelia.business.service.PushService;
import com.ralvelia.business.session.SettingSessionManager;
import com.ralvelia.business.activity.TargetActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.receiver.ActionReceiver;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.ui.view.FzxCalendarView;
import com.ralvelia.business.ui.view.FzxCalendarView_back;
import com.ralvelia.business.util.ui.DialogUtilImportantWeightPick;
import com.ralvelia.business.util.helper.DateUtil;
import com.ralvelia.business.util.helper.SystemUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import kankan.wheel.widget.WheelView;

import backend.Store;

/** Actions and reminders. */
public class ActionsTest extends AppTestBase {

	/**
	 * Fails unless a screen was started and its component is exactly this class, then builds that
	 * activity from the same intent through Robolectric's full setup (create, start, resume,
	 * visible).
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent started) {
		assertNotNull("no screen started", started);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	private static Dialog dialog() {
		// Only the most recent dialog is returned, so a caller that needs an outer dialog again
		// after an inner one closes must keep its own reference, as fillSlot does with the
		// calendar.
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// The condition is always true, so waitFor returns at its first check; the call is kept
		// only for what waitFor does before that check.
		waitFor("dialog", () -> true);
	}

	/** Taps a day of the month the calendar shows (shown = that month) as a finger would. */
	private static void tapDay(FzxCalendarView cal, Calendar shown, int day) {
		// Converts the day to a grid cell with cellOf, then taps that cell's centre.
		tapCell(cal, cellOf(shown, day));
	}

	/** The grid cell (0-41) of a day of the shown month; the 1st follows the days of the month before. */
	private static int cellOf(Calendar shown, int day) {
		// A clone, so the caller's calendar keeps its own day.
		Calendar first = (Calendar) shown.clone();
		first.set(Calendar.DATE, 1);
		// Columns start on Sunday; a month whose 1st is a Sunday (DAY_OF_WEEK 1) gets 7 rather
		// than 0, so the first row is always days of the month before. For example, a 1st on
		// Wednesday (4) gives begin 3 and day 10 lands in cell 12, while a 1st on Sunday gives
		// begin 7 and day 10 lands in cell 16.
		int begin = first.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : first.get(Calendar.DAY_OF_WEEK) - 1;
		return begin + day - 1;
	}

	private static void tapCell(FzxCalendarView cal, int index) {
		// Draws once onto an offscreen bitmap of the view's own width and height before the touch,
		// and reads the cell and header sizes from the view's fields. Cell 16, for example, is
		// column 2 and row 2, so it is touched at 2.5 cell widths across and the week header's
		// height plus 2.5 cell heights down.
		cal.draw(new Canvas(Bitmap.createBitmap(cal.width, cal.height, Bitmap.Config.ARGB_8888)));
		touch(cal, (index % 7 + 0.5f) * cal.cellWidth, cal.weekHeight + (index / 7 + 0.5f) * cal.cellHeight);
	}

	private static void tapCell(FzxCalendarView_back cal, int index) {
		// Same geometry as the FzxCalendarView overload, for the range calendar class.
		cal.draw(new Canvas(Bitmap.createBitmap(cal.width, cal.height, Bitmap.Config.ARGB_8888)));
		touch(cal, (index % 7 + 0.5f) * cal.cellWidth, cal.weekHeight + (index / 7 + 0.5f) * cal.cellHeight);
	}

	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down then an up at the same point, with the up stamped 50 ms later, so the view sees a
		// short tap rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The server's action of that name. */
	/** The newest action of that name on the server. */
	private static Store.Action stored(String name) {
		// Picks the match with the largest id, so when a test adds several actions of one name the
		// last created wins; finding none fails the test.
		Store.Action found = null;
		for (Store.Action a : server.store().actions.values()) {
			if (a.name.equals(name) && (found == null || a.id > found.id)) {
				found = a;
			}
		}
		if (found == null) {
			throw new AssertionError("no action " + name);
		}
		return found;
	}

	/** The home screen once it is shown (after the IM connection). */
	private static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pager gets its adapter only once the home screen has finished loading, so tests wait
		// for that before touching its lists.
		waitFor("home", () -> ((ViewPager) main.findViewById(R.id.main_viewPager)).getAdapter() != null);
		return main;
	}

	/** Fills the name and one slot: day 10 of next month, 09:00-10:00, through the calendar and time dialogs. */
	private void fillSlot(AddActionActivity add, String name) {
		((TextView) add.findViewById(R.id.action_et_name)).setText(name);
		// The begin-time field opens the calendar dialog; the right arrow moves it to next month,
		// which is the month tapDay is given below.
		add.findViewById(R.id.action_tv_begintime).performClick();
		Dialog cal = dialog();
		click(cal, R.id.calendarRight);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		tapDay((FzxCalendarView) cal.findViewById(R.id.calendar), next, 10);
		// The calendar's confirm opens the time dialog; after the times are applied, the same
		// calendar dialog is confirmed again to close it, which is why its reference is kept.
		click(cal, R.id.query);
		Dialog time = dialog();
		TimePicker begin = time.findViewById(R.id.timepicker_begin), end = time.findViewById(R.id.timepicker_end);
		begin.setCurrentHour(9);
		begin.setCurrentMinute(0);
		end.setCurrentHour(10);
		end.setCurrentMinute(0);
		click(time, R.id.timepicker_query);
		click(cal, R.id.query);
		// The field shows a count of slots rather than a date, so one chosen day with one time
		// range reads as one slot.
		assertEquals("1个时间段", ((TextView) add.findViewById(R.id.action_tv_begintime)).getText().toString());
	}

	@Test
	public void addActionFromThePlusMenuStoresItAndSetsItsReminder() {
		// The goal is created before sign-in so it is among the goals the goal picker lists.
		Store.User me = server.store().createUser("act25", "pw123456", "小明");
		Store.Target goal = server.store().createTarget(me.id, 0, "读书", "2020-01-01 00:00:00", "2099-01-01 00:00:00", null);
		signIn("act25", "小明");
		MainActivity main = home();
		main.findViewById(R.id.common_main_add_area).performClick();
		// The plus area opens a popup window; its add-action button starts the add form.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.action_ib_addaction).performClick();
		AddActionActivity add = open(AddActionActivity.class, nextStarted());
		fillSlot(add, "晨读");
		add.findViewById(R.id.action_tv_warningtime).performClick();
		// Applying the reminder picker unchanged gives the 5 minutes checked below as remaindTime.
		click(dialog(), R.id.apply);
		add.findViewById(R.id.action_tv_important_2).performClick();
		ListView list = (ListView) dialog().findViewById(R.id.list);
		// Item 1 of the importance list becomes weight 1 on the server.
		list.performItemClick(null, 1, 1);
		add.findViewById(R.id.action_tv_suoshu_2).performClick();
		Dialog goals = dialog();
		list = (ListView) goals.findViewById(R.id.list);
		waitFor("rows", () -> true);
		// Picks the first goal row; this user has only the one goal created above.
		list.getChildAt(0).findViewById(R.id.target_re_item).performClick();
		click(goals, R.id.query);
		add.findViewById(R.id.action_bt_add).performClick();
		waitFor("added", add::isFinishing);

		Store.Action a = stored("晨读");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, 1);
		day.set(Calendar.DATE, 10);
		// The start is compared up to the minute as date plus " 09:00"; only the clock part of the
		// end is compared, from character 11 to 16.
		assertEquals(DateUtil.dateToStr(day.getTime()) + " 09:00", a.startTime.substring(0, 16));
		assertEquals("10:00", a.endTime.substring(11, 16));
		assertEquals(1, a.weight);
		assertEquals(5, a.remaindTime);
		assertEquals(goal.id, a.actTarGroupId);
		// The add form reports success to its caller with result code 1041.
		assertEquals(1041, shadowOf(add).getResultCode());
		assertEquals("晨读", BaseApplication.getActionGroupSessionManager().getTheActionById(a.id).name);
		// The reminder fires remaindTime minutes before the start: a 09:00 start with 5 minutes
		// gives an alarm at 08:55.
		assertEquals(DateUtil.strToDateLong(a.startTime).getTime() - 5 * 60000, reminderOf(a).triggerAtTime);
	}

	@Test
	public void leaderAssignsAnActionOnAMembersGoal() {
		Store.User member = server.store().createUser("act26m", "pw123456", "小红");
		Store.User leader = signIn("act26", "组长");
		Store.UserGroup team = server.store().createGroup(leader.id, "战队", "");
		// Adds the member to the team with a join time, making the goal created next visible to
		// the team's owner.
		team.members.put(member.id, Store.now());
		Store.Target goal = server.store().createTarget(member.id, 0, "跑步", "2020-01-01 00:00:00", "2099-01-01 00:00:00",
				Arrays.asList(team.id));
		// the team panel's goal row opens the goal with the team owner as leaderId (GroupProTargetAdapter)
		Intent i = new Intent(app, TargetActivity.class).putExtra("id", goal.id).putExtra("leaderId", team.userId);
		TargetActivity target = Robolectric.buildActivity(TargetActivity.class, i).setup().get();
		waitFor("goal", () -> texts(target).contains("跑步"));
		target.findViewById(R.id.add_action).performClick();
		AddActionActivity add = open(AddActionActivity.class, nextStarted());
		TextView goalLabel = add.findViewById(R.id.action_tv_suoshu_2);
		assertEquals("跑步", goalLabel.getText().toString());
		// With a leader set, the form fixes the goal and the reminder; tapping either only shows a
		// refusal toast.
		goalLabel.performClick();
		assertEquals("不能更改", lastToast());
		add.findViewById(R.id.action_tv_warningtime).performClick();
		assertEquals("不能修改", lastToast());
		fillSlot(add, "组长派的晨跑");
		add.findViewById(R.id.action_tv_important_2).performClick();
		ListView list = (ListView) dialog().findViewById(R.id.list);
		// Item 0 of the importance list, giving weight 0 below.
		list.performItemClick(null, 0, 0);
		add.findViewById(R.id.action_bt_add).performClick();
		waitFor("assigned", add::isFinishing);

		Store.Action a = stored("组长派的晨跑");
		// The action is stored under the member while the leader is recorded as leaderId.
		assertEquals(member.id, a.userId);
		assertEquals(leader.id, a.leaderId);
		assertEquals(goal.id, a.actTarGroupId);
		assertEquals(0, a.weight);
		assertEquals(1041, shadowOf(add).getResultCode());
		// The leader's device keeps no local copy of an action that belongs to someone else.
		assertEquals(null, BaseApplication.getActionGroupSessionManager().getTheActionById(a.id));
	}

	@Test
	public void markAnActionDoneFromTheHomeList() {
		Store.User me = server.store().createUser("act27", "pw123456", "小明");
		Store.Action a = server.store().createAction(me.id, 0, "背单词", DateUtil.getStringDateShort() + " 08:00:00",
				DateUtil.getStringDateShort() + " 09:00:00", 0, 0, 0);
		signIn("act27", "小明");
		MainActivity main = home();
		ListView rows = main.findViewById(R.id.actioning_list);
		// Waits for more than one child in the list before tapping child 0, the seeded action.
		waitFor("row", () -> rows.getChildCount() > 1);
		rows.getChildAt(0).findViewById(R.id.item_action_radio).performClick();
		Dialog ask = dialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("是否确认完成？"));
		click(ask, R.id.query);
		// Reads the store's own object, so the server-side status change shows up directly.
		waitFor("done", () -> a.status == 1);
		// A finished row's content text gets the strike-through paint flag.
		waitFor("row struck through", () -> (((TextView) rows.getChildAt(0).findViewById(R.id.item_action_content))
				.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}

	@Test
	public void markingDoneReportsANewLoginTheServerRefuses() {
		Store.User me = server.store().createUser("act38", "pw123456", "小明");
		todays(me, "背单词", 0);
		signIn("act38", "小明");
		ListView rows = home().findViewById(R.id.actioning_list);
		waitFor("row", () -> rows.getChildCount() > 1);
		// Expires this device's session so the next request must log in again by device id; that
		// login is then answered with an application error code inside a 200 reply.
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 200, "{\"code\":102,\"msg\":\"账号不存在，请重新登录\",\"data\":\"\"}");
		rows.getChildAt(0).findViewById(R.id.item_action_radio).performClick();
		click(dialog(), R.id.query);
		// The refused re-login surfaces only as the generic network-state toast.
		waitFor("the failed login", () -> "网络状态异常".equals(lastToast()));
	}

	/** An action of mine starting today, on the server before I sign in. */
	private Store.Action todays(Store.User me, String name, int target) {
		String day = DateUtil.getStringDateShort();
		// The target argument is passed as the action's goal id, where 0 means no goal.
		return server.store().createAction(me.id, 0, name, day + " 08:00:00", day + " 09:00:00", target, 0, 0);
	}

	/** The action screen as the home list rows open it. */
	private ActionActivity actionScreen(Store.Action a) {
		Intent i = new Intent(app, ActionActivity.class).putExtra("actionId", a.id);
		ActionActivity screen = Robolectric.buildActivity(ActionActivity.class, i).setup().get();
		// The screen's title is the action's name followed by a fixed suffix, so waiting for it
		// means the action has loaded.
		waitFor("action", () -> texts(screen).contains(a.name + "的资料"));
		return screen;
	}

	@Test
	public void viewAnActionFromTheHomeList() {
		Store.User me = server.store().createUser("act28", "pw123456", "小明");
		Store.User friend = server.store().createUser("act28f", "pw123456", "小刚");
		Store.UserGroup team = server.store().createGroup(me.id, "早起队", "");
		Store.Target goal = server.store().createTarget(me.id, 0, "英语", "2020-01-01 00:00:00", "2099-01-01 00:00:00",
				Arrays.asList(team.id));
		Store.Action a = todays(me, "听力", goal.id);
		// A type-1 discuss record counts as a praise (see praises), here given by another user so
		// the praise panel has one entry.
		Store.Discuss praise = new Store.Discuss();
		praise.id = server.store().newId();
		praise.actTarId = a.id;
		praise.userId = friend.id;
		praise.type = 1;
		server.store().discusses.put(praise.id, praise);
		signIn("act28", "小明");
		MainActivity main = home();
		ListView rows = main.findViewById(R.id.actioning_list);
		waitFor("row", () -> rows.getChildCount() > 1);
		rows.getChildAt(0).findViewById(R.id.item_action_content).performClick();
		ActionActivity screen = open(ActionActivity.class, nextStarted());
		waitFor("action", () -> texts(screen).contains("听力的资料"));
		String day = DateUtil.getStringDateShort();
		// The time row joins start and end with "/", each formatted by DateUtil.dateToStrM; the
		// team's name is shown followed by a semicolon.
		assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList(
				DateUtil.dateToStrM(DateUtil.strToDateLong(a.startTime)) + "/" + DateUtil.dateToStrM(DateUtil.strToDateLong(a.endTime)),
				"英语", "早起队;")));
		// For a viewed action the rows reuse form ids under other labels, so the goal sits in the
		// row labelled for the goal and the team in the row labelled for the team.
		assertEquals("所属目标", label(screen, R.id.action_tv_warningtime));
		assertEquals("所属小组", label(screen, R.id.action_tv_important_2));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.action_juede).getVisibility());
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.action_ll_target_list)).getChildCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.common_iv_edit).getVisibility());
	}

	@Test
	public void praiseAndUnpraise() {
		Store.User me = server.store().createUser("act29", "pw123456", "小明");
		Store.Action a = todays(me, "跳绳", 0);
		signIn("act29", "小明");
		ActionActivity screen = actionScreen(a);
		// With no praise yet the praise marker stays INVISIBLE, keeping its space.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.action_juede).getVisibility());
		assertTrue(texts(screen).containsAll(Arrays.asList("返回", "更多", "点赞", "评论", "送礼")));
		// The first praise is sent with a real touch on the word; the second press uses the
		// button's id and removes the praise.
		tap(screen, "点赞");
		ViewGroup praisers = screen.findViewById(R.id.action_ll_target_list);
		waitFor("praised", () -> praisers.getChildCount() == 1);
		// Counts the praise records on the server, not only the rows on screen.
		assertEquals(1, praises(a));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.action_juede).getVisibility());
		screen.findViewById(R.id.bt_dianzan).performClick();
		waitFor("unpraised", () -> praisers.getChildCount() == 0);
		assertEquals(0, praises(a));
	}

	/** The label at the start of the row that shows the given value. */
	private static String label(Activity screen, int value) {
		// Works only when the value's view sits in a row whose first child is the label.
		return ((TextView) ((ViewGroup) screen.findViewById(value).getParent()).getChildAt(0)).getText().toString();
	}

	/** A finger's tap on the middle of the word shown on screen (not on the view the code looks up). */
	private static void tap(Activity screen, String word) {
		View decor = screen.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<>();
		// Matches views whose text contains the word, ignoring case, and takes the first one
		// found, so the word must appear on screen; get(0) throws when none does.
		decor.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		int[] at = new int[2];
		found.get(0).getLocationInWindow(at);
		// The centre of that view in window coordinates, which the decor view uses for dispatch.
		float x = at[0] + found.get(0).getWidth() / 2f, y = at[1] + found.get(0).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int praises(Store.Action a) {
		int n = 0;
		for (Store.Discuss d : server.store().discusses.values()) {
			// Only type 1 records count; comments on the same action do not.
			if (d.actTarId == a.id && d.type == 1) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void commentAndAnEmptyCommentIsRefused() {
		Store.User me = server.store().createUser("act30", "pw123456", "小明");
		Store.Action a = todays(me, "写日记", 0);
		signIn("act30", "小明");
		ActionActivity screen = actionScreen(a);
		View box = screen.findViewById(R.id.edit_comment);
		screen.findViewById(R.id.action_comment).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		// Sending with the box still empty is refused by a toast and nothing is posted.
		screen.findViewById(R.id.send_comment).performClick();
		assertEquals("内容不能为空", lastToast());
		EditText text = screen.findViewById(R.id.comment_edit_text);
		text.setText("加油");
		screen.findViewById(R.id.send_comment).performClick();
		// A posted comment is shown prefixed by the sender's name and a colon; the input is
		// cleared afterwards.
		waitFor("comment shown", () -> texts(screen).contains("小明:"));
		assertTrue(texts(screen).contains("加油"));
		assertEquals("", text.getText().toString());
	}

	@Test
	public void giftIsNotOpenYet() {
		Store.User me = server.store().createUser("act31", "pw123456", "小明");
		Store.Action a = todays(me, "练琴", 0);
		signIn("act31", "小明");
		// The gift button has no function yet beyond a toast.
		actionScreen(a).findViewById(R.id.action_gift).performClick();
		assertEquals("该功能暂时未开放", lastToast());
	}

	/** The owner's edit menu on the action screen: edit or delete. */
	private void menu(ActionActivity screen, int item) {
		screen.findViewById(R.id.common_iv_edit_area).performClick();
		// The edit area opens a popup window; the item is found in the latest popup's content, so
		// the call must follow the click.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		waitFor("menu", () -> true);
	}

	private ShadowAlarmManager.ScheduledAlarm reminderOf(Store.Action a) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm al : alarms.getScheduledAlarms()) {
			// Each alarm's operation is a PendingIntent; its saved intent shows which receiver it
			// targets and which action it carries.
			Intent i = shadowOf(al.operation).getSavedIntent();
			// getIntExtra defaults to 0, so an intent without actionId would match only an action
			// whose id is 0.
			if (ActionReceiver.class.getName().equals(i.getComponent().getClassName())
					&& i.getIntExtra("actionId", 0) == a.id) {
				return al;
			}
		}
		// Null means no reminder is scheduled for that action.
		return null;
	}

	@Test
	public void editAnActionSetsItsReminderAgain() {
		Store.User me = server.store().createUser("act32", "pw123456", "小明");
		Store.Action a = todays(me, "慢跑", 0);
		signIn("act32", "小明");
		ActionActivity screen = actionScreen(a);
		menu(screen, R.id.target_update);
		ActionUpdateActivity edit = open(ActionUpdateActivity.class, nextStarted());
		// An update with nothing changed is refused by a toast, without a save.
		edit.findViewById(R.id.action_bt_update).performClick();
		waitFor("unchanged", () -> "您并未修改".equals(lastToast()));
		((EditText) edit.findViewById(R.id.action_et_name)).setText("");
		// An empty name is refused at once, before any request.
		edit.findViewById(R.id.action_bt_update).performClick();
		assertEquals("请资料填写完成", lastToast());

		edit.findViewById(R.id.action_tv_begintime).performClick();
		Dialog time = dialog();
		((TimePicker) time.findViewById(R.id.timepicker_begin)).setCurrentHour(20);
		((TimePicker) time.findViewById(R.id.timepicker_end)).setCurrentHour(21);
		click(time, R.id.timepicker_query);
		// the time dialog refills the form from the action, so the name is typed after it
		((EditText) edit.findViewById(R.id.action_et_name)).setText("夜跑");
		edit.findViewById(R.id.action_tv_warningtime).performClick();
		click(dialog(), R.id.apply);
		edit.findViewById(R.id.action_tv_important_2).performClick();
		((ListView) dialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
		edit.findViewById(R.id.action_bt_update).performClick();
		waitFor("updated", edit::isFinishing);
		assertEquals("修改成功", lastToast());
		// A successful edit returns result code 1042 and closes the form.
		assertEquals(1042, shadowOf(edit).getResultCode());
		assertEquals("夜跑", a.name);
		assertEquals(DateUtil.getStringDateShort() + " 20:00:00", a.startTime);
		assertEquals(5, a.remaindTime);
		assertEquals(1, a.weight);
		// The reminder is scheduled again from the new start: 20:00 minus 5 minutes gives 19:55.
		assertEquals(DateUtil.strToDateLong(a.startTime).getTime() - 5 * 60000, reminderOf(a).triggerAtTime);
	}

	/** Taps the goal picker's row of that name. */
	private static void tapGoal(Dialog goals, String name) {
		ListView list = goals.findViewById(R.id.list);
		// Rows are looked up by the text in each row's goal label; the first exact match is
		// clicked, otherwise the test fails.
		waitFor("rows", () -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView row = list.getChildAt(i).findViewById(R.id.textView_target);
			if (row != null && name.contentEquals(row.getText())) {
				list.getChildAt(i).findViewById(R.id.target_re_item).performClick();
				return;
			}
		}
		throw new AssertionError("no goal " + name);
	}

	/** The back key on a dialog. */
	private static void back(Dialog d) {
		// Closes the dialog the way the back key does, without pressing its confirm or cancel.
		d.onBackPressed();
		waitFor("dialog", () -> true);
	}

	@Test
	public void editFormSendsTheGoalItShowsAndTheActionScreenShowsItsRemoval() {
		Store.User me = server.store().createUser("act55", "pw123456", "小明");
		Store.Target english = server.store().createTarget(me.id, 0, "英语", "2020-01-01 00:00:00", "2099-01-01 00:00:00", null);
		server.store().createTarget(me.id, 0, "数学", "2020-01-01 00:00:00", "2099-01-01 00:00:00", null);
		Store.Action a = todays(me, "听力", english.id);
		signIn("act55", "小明");
		ActionActivity screen = actionScreen(a);
		TextView shown = screen.findViewById(R.id.action_tv_warningtime);
		assertEquals("英语", shown.getText().toString());
		menu(screen, R.id.target_update);
		ActionUpdateActivity edit = open(ActionUpdateActivity.class, nextStarted());
		TextView goal = edit.findViewById(R.id.action_tv_suoshu_2);
		goal.performClick();
		tapGoal(dialog(), "数学");
		// The same dialog is both the goal picker and the one confirmed, since no other dialog
		// opened in between.
		click(dialog(), R.id.query);
		assertEquals("数学;", goal.getText().toString());
		edit.findViewById(R.id.action_tv_begintime).performClick();
		// Applying the time dialog unchanged resets the form's goal to the action's own,
		// overriding the pick above, so the next update counts as unchanged.
		click(dialog(), R.id.timepicker_query);
		// the time dialog refills the form from the action, its goal too
		assertEquals("英语;", goal.getText().toString());
		edit.findViewById(R.id.action_bt_update).performClick();
		waitFor("unchanged", () -> "您并未修改".equals(lastToast()));

		goal.performClick();
		tapGoal(dialog(), "数学");
		// Leaving the picker with back after a tap clears the goal, so the field reads as none and
		// the update sends goal 0.
		back(dialog());
		assertEquals("无", goal.getText().toString());
		edit.findViewById(R.id.action_bt_update).performClick();
		waitFor("updated", edit::isFinishing);
		assertEquals(0, a.actTarGroupId);
		// Hands the edit form's result to the action screen for the request it started, so the
		// screen reloads and shows the goal as none.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				shadowOf(edit).getResultCode(), null);
		waitFor("the action without its goal", () -> "无".equals(shown.getText().toString()));
	}

	@Test
	public void addFormGoalPickerKeepsLabelRowsAndChoiceTogether() {
		Store.User me = server.store().createUser("act10", "pw123456", "小明");
		server.store().createTarget(me.id, 0, "读书", "2020-01-01 00:00:00", "2099-01-01 00:00:00", null);
		signIn("act10", "小明");
		AddActionActivity add = Robolectric.buildActivity(AddActionActivity.class).setup().get();
		TextView goal = add.findViewById(R.id.action_tv_suoshu_2);
		goal.performClick();
		tapGoal(dialog(), "读书");
		// A confirmed pick is shown as the goal's name followed by a semicolon.
		click(dialog(), R.id.query);
		assertEquals("读书;", goal.getText().toString());
		goal.performClick();
		// Cancel clears the field rather than keeping the earlier pick.
		click(dialog(), R.id.cancel);
		assertEquals("", goal.getText().toString());

		goal.performClick();
		Dialog goals = dialog();
		tapGoal(goals, "读书");
		// The picker's add button starts another screen for a result; here result code 1002 is
		// delivered straight back.
		goals.findViewById(R.id.add).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 1002, null);
		// The goal is tapped again after the result comes back, and that choice is what the
		// confirm applies.
		tapGoal(goals, "读书");
		click(goals, R.id.query);
		assertEquals("读书;", goal.getText().toString());

		goal.performClick();
		tapGoal(dialog(), "读书");
		// Back after a tap again leaves the field empty.
		back(dialog());
		assertEquals("", goal.getText().toString());
	}

	@Test
	public void failuresWithoutAnAnswerLeaveTheActionFormsOpen() {
		Store.User me = server.store().createUser("act56", "pw123456", "小明");
		Store.Action a = todays(me, "慢跑", 0);
		signIn("act56", "小明");
		AddActionActivity add = Robolectric.buildActivity(AddActionActivity.class).setup().get();
		fillSlot(add, "冥想");
		add.findViewById(R.id.action_tv_important_2).performClick();
		((ListView) dialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
		server.store().expireSession(DEVICE_ID);
		// The re-login is cut off with a 502 and no usable body, so the add request never gets an
		// answer.
		server.fail("site/loginByUUID", 502, CUT_OFF);
		add.findViewById(R.id.action_bt_add).performClick();
		settle();
		// Without an answer the form stays open, keeping what the user typed.
		assertFalse(add.isFinishing());

		// Restores normal replies so the action screen can load.
		server.heal();
		ActionActivity screen = actionScreen(a);
		menu(screen, R.id.target_update);
		ActionUpdateActivity edit = open(ActionUpdateActivity.class, nextStarted());
		((EditText) edit.findViewById(R.id.action_et_name)).setText("夜跑");
		// First the update itself is cut off; after healing, a second try fails at the forced
		// re-login instead, so both paths are covered.
		server.fail("user/updateAction", 502, CUT_OFF);
		edit.findViewById(R.id.action_bt_update).performClick();
		settle();
		server.heal();
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 502, CUT_OFF);
		edit.findViewById(R.id.action_bt_update).performClick();
		settle();
		assertFalse(edit.isFinishing());
		// Neither try reached the store, so the server still has the old name.
		assertEquals("慢跑", a.name);
	}

	@Test
	public void deleteAnActionCancelsItsReminder() {
		Store.User me = server.store().createUser("act33", "pw123456", "小明");
		Store.Action a = todays(me, "游泳", 0);
		signIn("act33", "小明");
		// Schedules a reminder by hand at 23:59 today with 5 minutes, so there is one to cancel.
		SystemUtil.addActionAlarm(app, a.id, 5, Arrays.asList(DateUtil.getStringDateShort() + " 23:59:00"));
		assertNotNull(reminderOf(a));
		ActionActivity screen = actionScreen(a);
		menu(screen, R.id.target_delete);
		Dialog ask = dialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("确定删除吗"));
		click(ask, R.id.query);
		waitFor("deleted", screen::isFinishing);
		assertEquals("删除成功", lastToast());
		// A deletion closes the action screen with result code 1043.
		assertEquals(1043, shadowOf(screen).getResultCode());
		assertEquals(null, server.store().actions.get(a.id));
		assertEquals(null, reminderOf(a));
	}

	/** Opens the home side menu and taps one of its rows. */
	private void sideMenu(int row) {
		MainActivity main = home();
		main.findViewById(R.id.common_main_beside_area).performClick();
		// Runs frames so the side menu has opened before the row is tapped.
		runFrames(main, 500);
		main.findViewById(row).performClick();
	}

	@Test
	public void browseMyActionsByDayAndMonth() {
		Store.User me = server.store().createUser("act34", "pw123456", "小明");
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		next.set(Calendar.DATE, 3);
		// DateUtil.dateToStr gives the day part, which the action's start and end extend with a
		// time.
		String nextDay = DateUtil.dateToStr(next.getTime());
		todays(me, "拉伸", 0);
		server.store().createAction(me.id, 0, "爬山", nextDay + " 07:00:00", nextDay + " 09:00:00", 0, 0, 0);
		signIn("act34", "小明");
		sideMenu(R.id.main_left_action_area);
		MyActionTabActivity tab = open(MyActionTabActivity.class, nextStarted());
		ListView list = tab.findViewById(R.id.list_action);
		// The list opens on today, where only the action seeded for today sits.
		waitFor("today's actions", () -> list.getChildCount() == 1);
		assertTrue(texts(list).contains("拉伸"));
		ViewGroup days = tab.findViewById(R.id.items_tab);
		// One tab per day of the shown month.
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DATE), days.getChildCount());

		tab.findViewById(R.id.tab_month_right).performClick();
		TextView label = tab.findViewById(R.id.tab_month_content);
		// The month label is the next month's first day: the first 8 characters of a yyyy-MM-dd
		// day, that is "yyyy-MM-", followed by "01".
		assertEquals(nextDay.substring(0, 8) + "01", label.getText().toString());
		assertEquals(next.getActualMaximum(Calendar.DATE), days.getChildCount());
		// The first tab is the 1st, a day with no action, which shows the empty-list sign.
		days.getChildAt(0).performClick();
		waitFor("an empty day", () -> tab.findViewById(R.id.list_action_sign).getVisibility() == View.VISIBLE);
		// The third tab is the 3rd, the day the next-month action was put on.
		days.getChildAt(2).performClick();
		waitFor("the day's action", () -> texts(list).contains("爬山"));
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.list_action_sign).getVisibility());
		// After a day is picked, the label shows that day followed by a space and more text.
		assertTrue(label.getText().toString().startsWith(nextDay + " "));
	}

	@Test
	public void reminderSwitchesAreStoredAndObeyed() {
		signIn("act35", "小明");
		sideMenu(R.id.setting_area);
		SettingActivity settings = open(SettingActivity.class, nextStarted());
		settings.findViewById(R.id.setting_remaind).performClick();
		SettingRemindActivity remind = open(SettingRemindActivity.class, nextStarted());
		// Both switches start on; one click each turns them off, as the asserts below show.
		remind.findViewById(R.id.remaind_day).performClick();
		remind.findViewById(R.id.remaind_action).performClick();
		SettingSessionManager setting = BaseApplication.settingSessionManager;
		assertFalse(setting.getDayRemaind());
		assertFalse(setting.getActionRemaind());
		// The day receiver is called directly; with the day reminder off, the service it starts
		// posts nothing.
		new DayReceiver().onReceive(app, new Intent(app, DayReceiver.class));
		runService();
		assertEquals(0, shadowOf(notifications()).size());

		remind.findViewById(R.id.remaind_day).performClick();
		assertTrue(setting.getDayRemaind());
		new DayReceiver().onReceive(app, new Intent(app, DayReceiver.class));
		runService();
		// Once the day switch is back on, the same broadcast leads to one notification.
		assertEquals(1, shadowOf(notifications()).size());
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The service the app started, run as the system would. */
	private void runService() {
		// Takes the next service the app asked to start, which must be the push service, and runs
		// it with start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void dailyAlarmPostsTheDailyReminder() {
		signIn("act36", "小明");
		// Setting up the splash screen schedules the daily alarm; the next scheduled alarm must
		// target the day receiver.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		fire(alarms.getNextScheduledAlarm(), DayReceiver.class);
		runService();
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("邦邦提醒 ", shadowOf(n).getContentTitle().toString());
		assertEquals("今天的作业完成了吗？", shadowOf(n).getContentText().toString());
		assertEquals(AudioManager.STREAM_MUSIC, n.audioStreamType); // the stream the service turns up
		opensMain(n);
		// restarted by the system without an intent: nothing to post
		Robolectric.setupService(PushService.class).onStartCommand(null, 0, 2);
		assertEquals(1, shadowOf(notifications()).size());
	}

	/** Delivers an alarm's broadcast to the receiver it names. */
	private void fire(ShadowAlarmManager.ScheduledAlarm alarm, Class<? extends BroadcastReceiver> receiver) {
		Intent i = shadowOf(alarm.operation).getSavedIntent();
		// Fails if the alarm targets another receiver, then runs a new instance of it with the
		// alarm's own intent.
		assertEquals(receiver.getName(), i.getComponent().getClassName());
		try {
			// newInstance needs a public no-argument constructor; a reflection failure fails the
			// test.
			receiver.newInstance().onReceive(app, i);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void opensMain(Notification n) {
		// The notification's tap intent must open the home screen.
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void actionAlarmPostsTheActionReminder() {
		Store.User me = server.store().createUser("act37", "pw123456", "小明");
		// Tomorrow's day, 24 hours ahead, so the start is in the future.
		String day = DateUtil.dateToStr(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
		Store.Action a = server.store().createAction(me.id, 0, "每天读英文报纸", day + " 08:00:00", day + " 09:00:00", 0, 0, 15);
		signIn("act37", "小明");
		// Schedules the action's reminder 15 minutes before its start directly, without going
		// through a form.
		SystemUtil.addActionAlarm(app, a.id, 15, Arrays.asList(a.startTime));
		fire(reminderOf(a), ActionReceiver.class);
		runService();
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		// The title keeps the name's first five characters and adds "...", then the minutes before
		// the start: here the 7-character name is cut to five.
		assertEquals("每天读英文...15分钟后开始", shadowOf(n).getContentTitle().toString());
		assertTrue(shadowOf(n).getContentText().length() > 0);
		opensMain(n);
		// the alarm fires after a logout: the action is no longer stored, nothing is posted
		BaseApplication.getUserSessionManager().logout();
		fire(reminderOf(a), ActionReceiver.class);
		runService();
		assertEquals(1, shadowOf(notifications()).size());
	}

	@Test
	public void addFormChecksAndOneActionPerTimeSlotWithItsOwnReminder() {
		signIn("act25r", "小明");
		AddActionActivity add = Robolectric.buildActivity(AddActionActivity.class).setup().get();
		((TextView) add.findViewById(R.id.action_et_name)).setText("冥想");
		add.findViewById(R.id.action_bt_add).performClick();
		// A name alone is refused by a toast until time, reminder and weight are filled in.
		assertEquals("请将资料填写完成", lastToast());

		add.findViewById(R.id.action_tv_begintime).performClick();
		Dialog cal = dialog();
		click(cal, R.id.calendarRight);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		FzxCalendarView days = cal.findViewById(R.id.calendar);
		tapDay(days, next, 10);
		// Two days of the next month, each becoming its own slot with the same times.
		tapDay(days, next, 11);
		click(cal, R.id.query);
		Dialog time = dialog();
		TimePicker begin = time.findViewById(R.id.timepicker_begin);
		TimePicker end = time.findViewById(R.id.timepicker_end);
		begin.setCurrentHour(9);
		begin.setCurrentMinute(30);
		end.setCurrentHour(9);
		end.setCurrentMinute(0);
		click(time, R.id.timepicker_query);
		// An end before the start (09:30 to 09:00) is refused and the dialog stays open for
		// another try.
		assertEquals("设定错误", lastToast());
		end.setCurrentHour(10);
		click(time, R.id.timepicker_query);
		click(cal, R.id.query);
		// Two chosen days make two slots.
		assertEquals("2个时间段", ((TextView) add.findViewById(R.id.action_tv_begintime)).getText().toString());
		add.findViewById(R.id.action_tv_warningtime).performClick();
		click(dialog(), R.id.apply);
		add.findViewById(R.id.action_tv_important_2).performClick();
		((ListView) dialog().findViewById(R.id.list)).performItemClick(null, 2, 2);
		add.findViewById(R.id.action_bt_add).performClick();
		waitFor("added", add::isFinishing);

		Store.Action second = stored("冥想");
		// The two slots are stored as two actions with consecutive ids, the second being the
		// newest.
		Store.Action first = server.store().actions.get(second.id - 1);
		assertEquals("冥想", first.name);
		assertEquals(2, first.weight);
		java.util.Set<String> slots = new java.util.HashSet<>();
		for (Store.Action a : Arrays.asList(first, second)) {
			// Characters 8 to 16 of a yyyy-MM-dd HH:mm:ss time give "dd HH:mm", so a slot reads
			// as, for example, "10 09:30-10 10:00".
			slots.add(a.startTime.substring(8, 16) + "-" + a.endTime.substring(8, 16));
			assertEquals(a.startTime, BaseApplication.getActionGroupSessionManager().getTheActionById(a.id).startTime);
			// Each action is kept locally and has its own reminder, 5 minutes before its own
			// start.
			assertEquals(DateUtil.strToDateLong(a.startTime).getTime() - 5 * 60000, reminderOf(a).triggerAtTime);
		}
		assertEquals(new java.util.HashSet<>(Arrays.asList("10 09:30-10 10:00", "11 09:30-11 10:00")), slots);
	}

	@Test
	public void calendarTakesOnlyTheShownMonthsDaysAndCancelDropsTheTappedDay() {
		FzxCalendarView cal = new FzxCalendarView(Robolectric.buildActivity(Activity.class).setup().get());
		// the grey cells hold days of the months beside the shown one, in this month and in a later one
		tapCell(cal, 0);
		tapCell(cal, 41);
		cal.clickRightMonth();
		tapCell(cal, 0);
		tapCell(cal, 41);
		// None of the grey cells, in either month, may add a selected day.
		for (List<Integer> days : cal.allSelectedIndexList.values()) {
			assertEquals(Collections.emptyList(), days);
		}
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		String month = new SimpleDateFormat("yyyy-MM").format(next.getTime());
		tapDay(cal, next, 10);
		tapDay(cal, next, 12);
		// Gives times to the selected days 10 and 12.
		cal.addTime(9, 0, 10, 0);
		cal.setOnItemClickListener((begin, end) -> { });
		// Tapping a day that already has times opens them for a change; cancelling that change
		// drops the day instead of keeping it.
		tapDay(cal, next, 10);
		cal.cancelUpdateTime();
		assertEquals(Arrays.asList(12), cal.allSelectedIndexList.get(month));
		assertEquals(Collections.singleton(12), cal.getBeginTime().get(month).keySet());
	}

	@Test
	public void rangeCalendarKeepsEachRangeInItsMonthWithThatMonthsDates() {
		FzxCalendarView_back cal = new FzxCalendarView_back(Robolectric.buildActivity(Activity.class).setup().get());
		cal.setOnItemClickListener((begin, end) -> { });
		Calendar now = Calendar.getInstance(), next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
		tapCell(cal, cellOf(now, 10));
		tapCell(cal, cellOf(now, 12));
		// A touch in the week header above the grid, which must not join the range of 10 to 12
		// with what follows.
		touch(cal, cal.cellWidth / 2, cal.weekHeight / 2); // the week header, after the range 10-12
		tapCell(cal, cellOf(now, 20)); // a range begun here...
		cal.clickRightMonth();
		// The range begun on the 20th is not carried over to the next month; the 20th of the next
		// month is kept as a day of its own month.
		tapCell(cal, cellOf(next, 20)); // ...and a tap in the next month
		cal.addTime(9, 0, 10, 0);
		String m = month.format(now.getTime()) + "-";
		// A range of 10 to 12 includes the 11th, and each date is stored under its own month with
		// the times just added.
		assertEquals(new TreeSet<>(Arrays.asList(m + "10 09:00:00", m + "11 09:00:00", m + "12 09:00:00", m + "20 09:00:00")),
				new TreeSet<>(cal.getBeginTime().get(month.format(now.getTime())).values()));
		assertEquals(new TreeSet<>(Arrays.asList(month.format(next.getTime()) + "-20 09:00:00")),
				new TreeSet<>(cal.getBeginTime().get(month.format(next.getTime())).values()));
		tapCell(cal, cellOf(next, 20)); // opens its times, and the time picker is cancelled
		// Cancelling the reopened times removes that day, leaving the next month's map empty.
		cal.cancelUpdateTime();
		assertEquals(Collections.emptyMap(), cal.getBeginTime().get(month.format(next.getTime())));
	}

	/** Opens a wheel picker, turns the wheel to its third item and applies; then opens it again and applies. */
	private static String reopened(Runnable open, TextView field) {
		open.run();
		WheelView wheel = dialog().findViewById(R.id.warning_value);
		// The value is set and its change listener is then called by hand with 0 as the old value
		// and 2 as the new one.
		wheel.setValue(2);
		shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, 2);
		click(dialog(), R.id.apply);
		// Reopens without touching the wheel; the returned text is what this second apply writes,
		// so it pins what a freshly opened picker shows.
		open.run();
		click(dialog(), R.id.apply);
		return field.getText().toString();
	}

	@Test
	public void wheelPickersApplyTheItemTheyShow() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TextView field = new TextView(a);
		// Two classes share the names DialogUtilWarningTimePick and DialogUtilTargetSelect in
		// different packages, and each is checked the same way.
		com.ralvelia.business.ui.view.DialogUtilWarningTimePick remind = new com.ralvelia.business.ui.view.DialogUtilWarningTimePick(a);
		assertEquals("5分钟", reopened(() -> remind.warningTImePickDialog(field), field));
		com.ralvelia.business.util.ui.DialogUtilWarningTimePick remind2 = new com.ralvelia.business.util.ui.DialogUtilWarningTimePick(a);
		assertEquals("5分钟", reopened(() -> remind2.warningTImePickDialog(field), field));
		DialogUtilImportantWeightPick weight = new DialogUtilImportantWeightPick(a);
		// The weight picker's values come from Constants.IMPORTANT.
		assertEquals(Constants.IMPORTANT[0], reopened(() -> weight.warningTImePickDialog(field), field));
		List<String> goals = new ArrayList<>();
		com.ralvelia.business.ui.view.DialogUtilTargetSelect goal = new com.ralvelia.business.ui.view.DialogUtilTargetSelect(a, goals);
		com.ralvelia.business.util.ui.DialogUtilTargetSelect goal2 = new com.ralvelia.business.util.ui.DialogUtilTargetSelect(a, goals);
		// Both goal pickers read the same list, so it is refilled before each and cleared
		// afterwards.
		for (Runnable open : new Runnable[] {() -> goal.warningTImePickDialog(field), () -> goal2.warningTImePickDialog(field)}) {
			goals.addAll(Arrays.asList("读书", "跑步", "早起"));
			assertEquals("读书", reopened(open, field));
			goals.clear();
			open.run();
			// With the list empty, apply still closes the dialog and leaves the field unchanged.
			click(dialog(), R.id.apply); // no goal to pick: the field keeps its name
			assertFalse(dialog().isShowing());
			assertEquals("读书", field.getText().toString());
		}
	}
}
