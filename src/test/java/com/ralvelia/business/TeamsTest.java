/*
 * Drives the team features end to end: creating and listing teams, the team screen with its member
 * strip, goal and action panels and IM conversation, invitations, the information screen with the
 * leader's actions, and session renewal. team puts a leader with a one-member team into the Store
 * before sign-in, and main opens the team tab. openTeam clicks a row found by row and builds
 * ChatActivity from the started intent; about opens AboutGroupActivity from there, and manage
 * drives its two dialogs. Results are passed back with receiveResult the way Android would, and
 * the Store, the group session manager and the IM client are checked after each step.
 */
package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvelia.business.activity.AboutGroupActivity;
import com.ralvelia.business.activity.AddGroupActivity;
import com.ralvelia.business.activity.GroupUpdateActivity;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.adapter.GroupListAdapter;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.EventAction;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.rongyun.activity.ChatActivity;
import com.ralvelia.business.ui.view.GroupItem;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.io.File;
import java.util.Set;

/** Teams. */
public class TeamsTest extends AppTestBase {

	private MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for both the pager view and its adapter, then taps the team tab and plays 300
		// frames so the tab's list is in place before callers read it.
		waitFor("the main screen", () -> main.findViewById(R.id.main_viewPager) != null
				&& ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewPager)).getAdapter() != null);
		main.findViewById(R.id.main_bottom_group).performClick();
		runFrames(main, 300);
		return main;
	}

	private static ListView teamList(Activity main) {
		return (ListView) main.findViewById(R.id.list);
	}

	/** A finger pulling the view down from near its top by the distance, step by step. */
	private static void drag(View v, int distance) {
		long t = SystemClock.uptimeMillis();
		// Starts at x 50, y 20 and moves 20 px per step, each event d ms after the first.
		// ACTION_UP is sent only when d equals distance exactly, so distance should be a multiple
		// of 20: 600 gives one down, 29 moves and an up at y 620.
		for (int d = 0; d <= distance; d += 20) {
			int action = d == 0 ? MotionEvent.ACTION_DOWN : d == distance ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + d, action, 50, 20 + d, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The pull list of the team panel's tab (0 goals, 1 actions, once opened). */
	private static PullToRefreshListView panelList(Activity chat, int tab) {
		// Each tab's page is the child of main_fragment_container_son at the tab's index, and each
		// page holds its own refreshlistview.
		return ((ViewGroup) chat.findViewById(R.id.main_fragment_container_son)).getChildAt(tab)
				.findViewById(R.id.refreshlistview);
	}

	/** The names of the actions a panel list holds, shown or not. */
	private static List<String> actionNames(PullToRefreshListView list) {
		List<String> names = new ArrayList<>();
		// Walks every adapter item, not only the rows laid out on screen, and skips items that are
		// not EventAction, so filtered and unshown items are counted the same way.
		for (int i = 0; i < list.getRefreshableView().getAdapter().getCount(); i++) {
			Object item = list.getRefreshableView().getAdapter().getItem(i);
			if (item instanceof EventAction) {
				names.add(((EventAction) item).name);
			}
		}
		return names;
	}

	private static Activity start(Intent intent) {
		try {
			return (Activity) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A class name that cannot be loaded fails the test as an AssertionError instead of a
			// checked exception.
			throw new AssertionError(e);
		}
	}


	/** Taps the team row with that name in the team tab and opens the team screen it starts. */
	private ChatActivity openTeam(MainActivity main, String name) {
		// The row's group_re_item is the part that takes the click; the team screen counts as
		// ready once the member strip holds at least one avatar.
		row(teamList(main), name).findViewById(R.id.group_re_item).performClick();
		ChatActivity chat = (ChatActivity) start(nextStarted());
		waitFor("the members", () -> gallery(chat).getChildCount() > 0);
		runFrames(chat, 200);
		return chat;
	}

	/** The shown row of a list that holds the text, once the list shows it. */
	private static View row(ListView list, String text) {
		waitFor(text, () -> texts(list).contains(text));
		// A list that has never been laid out has no child rows, so it is measured and laid out at
		// 1080 by 1920 before its children are searched.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// The failure message lists every text the list holds, to show which rows were there.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	private static ViewGroup gallery(Activity chat) {
		return (ViewGroup) chat.findViewById(R.id.id_gallery);
	}

	/** The member's avatar in the strip (members come in joining order, the founder first). */
	private static View avatar(Activity a, int i) {
		return gallery(a).getChildAt(i);
	}

	/** A leader with a team holding a second member; the leader signed in afterwards, so the team is stored. */
	private Store.UserGroup team(String leaderAccount, String memberAccount, String name) {
		Store.User leader = server.store().findUserByAccount(leaderAccount);
		// The leader account is reused when it already exists, so one leader can own several
		// teams, as in the unknown-team and invite tests; the member account is always a new one.
		if (leader == null) {
			leader = server.store().createUser(leaderAccount, "pw123456", "组长" + leaderAccount);
		}
		Store.User member = server.store().createUser(memberAccount, "pw123456", "组员" + memberAccount);
		Store.UserGroup g = server.store().createGroup(leader.id, name, "");
		// The member joins with the current time, after the founder, so the strip shows the leader
		// at index 0 and the member at index 1.
		g.members.put(member.id, Store.now());
		return g;
	}


	/** From the team screen's info icon to the team information screen. */
	private AboutGroupActivity about(ChatActivity chat) {
		// On the team screen the common_iv_delete icon is what opens the information screen.
		chat.findViewById(R.id.common_iv_delete).performClick();
		return (AboutGroupActivity) start(nextStarted());
	}

	/** The leader taps a member's avatar on the information screen, picks an entry and confirms. */
	private static void manage(AboutGroupActivity about, int member, int entry) {
		avatar(about, member).performClick();
		// The first dialog lists the entries for the member; the dialog that is latest after the
		// choice is the confirmation, and its question is checked before confirming.
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(entry).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定操作吗?"));
		confirm.findViewById(R.id.query).performClick();
		// The information screen finishing marks that the change was applied, so callers read the
		// Store after this returns.
		waitFor("done", about::isFinishing);
	}

	@Test
	public void createTeamFromThePlusPopup() {
		Store.User me = signIn("t44", "组长甲");
		MainActivity main = main();
		main.findViewById(R.id.common_main_add_area).performClick();
		// The plus button shows a popup window, and the popup's add-group entry starts
		// AddGroupActivity.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.action_ib_addgroup).performClick();
		Intent next = nextStarted();
		AddGroupActivity add = (AddGroupActivity) start(next);
		// An empty name is refused at once, without a request.
		add.findViewById(R.id.action_bt_add_group).performClick();
		assertEquals("请填写项目组名！", lastToast());
		((EditText) add.findViewById(R.id.group_et_add_name)).setText("销售组");
		((EditText) add.findViewById(R.id.group_et_add_describe)).setText("卖东西");
		add.findViewById(R.id.action_bt_add_group).performClick();
		waitFor("created", add::isFinishing);
		assertEquals("添加成功", lastToast());
		// The new team is the first of the signed-in user's teams in the Store.
		Store.UserGroup g = server.store().groupsOf(me.id).get(0);
		assertEquals("销售组", g.name);
		assertEquals("卖东西", g.memo);
		// The add screen ends with result code 1061; handing that code to the main screen makes
		// the team tab show the new team.
		assertEquals(1061, shadowOf(add).getResultCode());
		shadowOf(main).receiveResult(next, 1061, null);
		waitFor("the team tab", () -> texts(teamList(main)).contains("销售组"));
	}

	@Test
	public void teamTabShowsStoredTeamsAndPullReloadsThem() {
		Store.User me = signIn("t45", "成员乙");
		Store.UserGroup a = server.store().createGroup(me.id, "一组", "");
		// signed in before this team existed: the stored list is empty until a pull
		server.store().createGroup(me.id, "二组", "备注");
		Store.User other = server.store().createUser("t45b", "pw123456", "别人");
		server.store().createGroup(other.id, "别人的组", "");
		MainActivity main = main();
		// Both teams were created after sign-in, so neither is in the stored list until the pull.
		assertFalse(texts(teamList(main)).contains("一组"));
		pull(teamList(main));
		waitFor("the teams", () -> texts(teamList(main)).contains("二组"));
		assertTrue(texts(teamList(main)).contains("一组"));
		assertTrue(texts(teamList(main)).contains("备注"));
		// Only the signed-in user's teams come back; each pulled team is also keyed by its id, as
		// a string, in the group manager's getRongyunGroupList.
		assertFalse(texts(teamList(main)).contains("别人的组"));
		assertTrue(BaseApplication.getGroupSessionManager().getRongyunGroupList().containsKey(a.id + ""));
	}

	@Test
	public void teamGoneFromTheListIsQuitAndALateJoinKeepsItsTeam() {
		Store.User me = signIn("t45c", "成员丙");
		Store.UserGroup a = server.store().createGroup(me.id, "甲组", "");
		Store.UserGroup b = server.store().createGroup(me.id, "乙组", "");
		MainActivity main = main();
		UserGroupSessionManager groups = BaseApplication.getGroupSessionManager();
		pull(teamList(main));
		waitFor("both joined", () -> groups.getRongyunGroupList() != null
				&& groups.getRongyunGroupList().containsKey(b.id + ""));
		// The Store map is changed while holding the Store's monitor, so code that locks the same
		// Store never sees it halfway through the change.
		synchronized (server.store()) {
			server.store().groups.remove(b.id);
		}
		pull(teamList(main));
		// A team that is gone from the pulled list is removed from getRongyunGroupList, while the
		// remaining team stays.
		waitFor("the gone team quit", () -> !groups.getRongyunGroupList().containsKey(b.id + ""));
		assertTrue(groups.getRongyunGroupList().containsKey(a.id + ""));

		// the list shrinks before the join of its second row answers
		GroupListAdapter adapter = new GroupListAdapter(main, new ArrayList<UserGroup>(Arrays.asList(
				new UserGroup(a.id, "甲组", "", me.id, 0), new UserGroup(9001, "丙组", "", me.id, 0))));
		// getView for row 1 starts that row's join with id 9001; the adapter's list is then cut to
		// one row, and the id must still be added once the join answers.
		adapter.getView(1, null, teamList(main));
		adapter.setGroupList(Collections.singletonList(new UserGroup(a.id, "甲组", "", me.id, 0)));
		waitFor("the late join", () -> groups.getRongyunGroupList().containsKey("9001"));
	}

	@Test
	public void openTeamShowsMemberStripWithLeaderMark() {
		Store.UserGroup g = team("t46", "t46m", "开发组");
		signIn("t46", null);
		MainActivity main = main();
		ChatActivity chat = openTeam(main, "开发组");
		// The team screen is opened with type group and the team id, as a string, under targetId.
		assertEquals("group", chat.getIntent().getStringExtra("type"));
		assertEquals(g.id + "", chat.getIntent().getStringExtra("targetId"));
		assertTrue(texts(chat).contains("开发组"));
		// Two avatars, and the leader mark is visible only on the founder's.
		assertEquals(2, gallery(chat).getChildCount());
		assertEquals(View.VISIBLE, avatar(chat, 0).findViewById(R.id.group_leader).getVisibility());
		assertEquals(View.GONE, avatar(chat, 1).findViewById(R.id.group_leader).getVisibility());

		// a team this device has not stored (e.g. joined elsewhere, list not refreshed)
		Store.UserGroup unknown = team("t46", "t46n", "新组");
		// Built by hand, because this team was created after sign-in and is not in the stored
		// list; the screen shows the not-in-team toast and finishes at once.
		Intent open = new Intent(main, ChatActivity.class).putExtra("type", "group")
				.putExtra("targetId", unknown.id + "").putExtra("title", "新组");
		Activity closed = start(open);
		assertEquals("您尚未在该组，刷新一下组列表确认下吧！", lastToast());
		assertTrue(closed.isFinishing());
	}

	@Test
	public void teamConversationThroughTheImLink() {
		Store.UserGroup g = team("t47", "t47m", "聊天组");
		signIn("t47", null);
		MainActivity main = main();
		ChatActivity chat = openTeam(main, "聊天组");
		// group_item_comment switches the team screen to the conversation, whose texts show the
		// conversation kind and its id.
		chat.findViewById(R.id.group_item_comment).performClick();
		runFrames(chat, 200);
		assertTrue(String.join("|", texts(chat)).contains("群组会话"));
		assertTrue(String.join("|", texts(chat)).contains("会话ID：" + g.id));

		// the 图片 extension: two pictures picked in the system picker are sent to this team's chat and listed there
		clickText(chat, "图片");
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Two content URIs in one ClipData, returned with RESULT_OK, are two pictures chosen at
		// once; each becomes one message sent to the GROUP conversation with the team id, and one
		// [图片] row.
		ClipData picked = ClipData.newRawUri("", Uri.parse("content://media/images/1"));
		picked.addItem(new ClipData.Item(Uri.parse("content://media/images/2")));
		Intent result = new Intent();
		result.setClipData(picked);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals(2, RongIM.getInstance().getRongIMClient()
				.getSentMessages(Conversation.ConversationType.GROUP, g.id + "").size());
		assertEquals(2, Collections.frequency(texts(chat), "[图片]"));

		// the IM kit opens the team conversation through its rong:// link; the app's chat screen takes it
		RongIM.getInstance().startGroupChat(main, g.id + "", "聊天组");
		Intent link = nextStarted();
		assertEquals(ChatActivity.class.getName(),
				app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		ChatActivity fromLink = (ChatActivity) Robolectric.buildActivity(ChatActivity.class, link).setup().get();
		waitFor("the members", () -> gallery(fromLink).getChildCount() == 2);
		runFrames(fromLink, 200);
		assertTrue(String.join("|", texts(fromLink)).contains("群组会话\n聊天组"));
	}

	@Test
	public void membersGoalsAndActionsFilteredByMember() {
		Store.UserGroup g = team("t48", "t48m", "业务组");
		int leader = g.userId, member = server.store().findUserByAccount("t48m").id;
		String end = "2099-01-01 00:00:00";
		// Goals for both people are linked to the team. The leader's action runs until far in the
		// future and the member's ended long ago, which gives the two status labels asserted
		// below.
		Store.Target lt = server.store().createTarget(leader, leader, "组长目标", "2020-01-01 00:00:00", end,
				java.util.Collections.singletonList(g.id));
		Store.Target mt = server.store().createTarget(member, leader, "组员目标", "2020-01-01 00:00:00", end,
				java.util.Collections.singletonList(g.id));
		server.store().createAction(leader, leader, "组长行动", "2020-01-02 09:00:00", end, lt.id, 1, 0);
		server.store().createAction(member, leader, "组员行动", "2020-01-02 09:00:00", "2020-01-02 10:00:00", mt.id, 1, 0);
		signIn("t48", null);
		ChatActivity chat = openTeam(main(), "业务组");
		waitFor("the goals", () -> texts(chat).contains("组员目标"));
		assertTrue(texts(chat).contains("组长目标"));
		// While no member is picked, the add-goal button stays hidden.
		assertEquals(View.GONE, chat.findViewById(R.id.add_target).getVisibility());
		chat.findViewById(R.id.title_action).performClick();
		waitFor("the actions", () -> texts(chat).contains("组员行动"));
		assertTrue(texts(chat).contains("组长行动"));
		assertTrue(texts(chat).contains("未完成"));
		assertTrue(texts(chat).contains("进行中"));

		// Tapping the member's avatar filters the action panel to that member, and the goal panel
		// too once it is switched to; only then does the add-goal button appear.
		avatar(chat, 1).performClick();
		runFrames(chat, 200);
		assertTrue(texts(chat).contains("组员行动"));
		assertFalse(texts(chat).contains("组长行动"));
		chat.findViewById(R.id.title_target).performClick();
		runFrames(chat, 200);
		assertTrue(texts(chat).contains("组员目标"));
		assertFalse(texts(chat).contains("组长目标"));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.add_target).getVisibility());
	}

	@Test
	public void memberAvatarInConversationOpensPrivateChat() {
		Store.UserGroup g = team("t56", "t56m", "私聊组");
		Store.User member = server.store().findUserByAccount("t56m");
		signIn("t56", null);
		ChatActivity chat = openTeam(main(), "私聊组");
		chat.findViewById(R.id.group_item_comment).performClick();
		runFrames(chat, 200);
		// In conversation mode an avatar tap starts a link whose last path segment is private and
		// whose targetId is the member's id.
		avatar(chat, 1).performClick();
		Intent link = nextStarted();
		assertEquals("private", link.getData().getLastPathSegment());
		assertEquals(member.id + "", link.getData().getQueryParameter("targetId"));
		ChatActivity priv = (ChatActivity) Robolectric.buildActivity(ChatActivity.class, link).setup().get();
		runFrames(priv, 200);
		// The private conversation shows its kind, the member's name and the member's id on
		// separate lines.
		assertTrue(String.join("|", texts(priv)).contains("单聊会话\n" + member.name + "\n会话ID：" + member.id));
	}

	@Test
	public void inviteFriendFromTheTeamAndFromTheSideMenu() {
		Store.UserGroup g = team("t49", "t49m", "邀请组");
		// The same leader's second team, used by the side-menu path below.
		Store.UserGroup other = team("t49", "t49n", "另一组");
		Store.User friend = server.store().createUser("t49f", "pw123456", "好友丙");
		server.store().makeFriends(g.userId, friend.id);
		signIn("t49", null);
		MainActivity main = main();
		ChatActivity chat = openTeam(main, "邀请组");
		chat.findViewById(R.id.group_tv_invite).performClick();
		Intent toFriends = nextStarted();
		// Opened from a team, the friend list receives the team id, so the friend page invites
		// straight into that team.
		assertEquals(g.id + "", toFriends.getStringExtra("groupId"));
		Activity friends = start(toFriends);
		row((ListView) friends.findViewById(R.id.refreshlistview), "好友丙").findViewById(R.id.member_re).performClick();
		Intent toFriend = nextStarted();
		Activity friendPage = start(toFriend);
		friendPage.findViewById(R.id.invite).performClick();
		waitFor("invited", friendPage::isFinishing);
		assertTrue(server.store().groups.get(g.id).members.containsKey(friend.id));
		// The friend page ends with 1071; given that result the friend list finishes too, and its
		// own result makes the team screen reload its strip to three avatars.
		assertEquals(1071, shadowOf(friendPage).getResultCode());
		shadowOf(friends).receiveResult(toFriend, 1071, null);
		assertTrue(friends.isFinishing());
		shadowOf(chat).receiveResult(toFriends, shadowOf(friends).getResultCode(), null);
		waitFor("the new member", () -> gallery(chat).getChildCount() == 3);

		// from the side menu's friend list the team is chosen in a dialog
		main.findViewById(R.id.common_main_beside_area).performClick();
		runFrames(main, 500);
		main.findViewById(R.id.main_left_friend_area).performClick();
		friends = start(nextStarted());
		row((ListView) friends.findViewById(R.id.refreshlistview), "好友丙").findViewById(R.id.member_re).performClick();
		Activity page = start(nextStarted());
		page.findViewById(R.id.invite).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		// Opened from the side menu there is no team id, so the invite asks for a team in a dialog
		// that lists the leader's teams.
		assertTrue(texts(pick.getWindow().getDecorView()).contains("选择小组"));
		row((ListView) pick.findViewById(R.id.list), "另一组").findViewById(R.id.group_re_item).performClick();
		pick.findViewById(R.id.query).performClick();
		waitFor("invited", page::isFinishing);
		assertTrue(server.store().groups.get(other.id).members.containsKey(friend.id));
	}

	@Test
	public void teamInformation() {
		Store.UserGroup g = team("t50", "t50m", "信息组");
		// Signed in as the member, not the leader.
		signIn("t50m", null);
		AboutGroupActivity about = about(openTeam(main(), "信息组"));
		java.util.List<String> shown = texts(about);
		// The title adds the member count, as 信息组(2). The empty memo shows as 无, the leader's name
		// carries the 组长 prefix that team gives it, and the creation time is shown as stored; a
		// member gets the leave button and no edit icon.
		assertTrue(shown.contains("信息组(2)"));
		assertTrue(shown.contains("信息组"));
		assertTrue(shown.contains("无"));
		assertTrue(shown.contains("组长t50"));
		assertTrue(shown.contains(g.recordTime));
		assertTrue(shown.contains("退出该组"));
		assertEquals(View.GONE, about.findViewById(R.id.common_iv_delete).getVisibility());
	}

	@Test
	public void leaderEditsTeam() throws Exception {
		Store.UserGroup g = team("t51", "t51m", "旧名");
		signIn("t51", null);
		AboutGroupActivity about = about(openTeam(main(), "旧名"));
		// For the leader, the same common_iv_delete icon on the information screen opens the edit
		// screen, which is filled with the current name.
		about.findViewById(R.id.common_iv_delete).performClick();
		Intent toEdit = nextStarted();
		GroupUpdateActivity edit = (GroupUpdateActivity) start(toEdit);
		EditText name = (EditText) edit.findViewById(R.id.group_et_add_name);
		assertEquals("旧名", name.getText().toString());
		name.setText("");
		edit.findViewById(R.id.action_bt_add_group).performClick();
		assertEquals("请填写项目组名！", lastToast());
		name.setText("新名");
		((EditText) edit.findViewById(R.id.group_et_add_describe)).setText("新的说明");
		// the picture, as the crop screen hands it back
		edit.findViewById(R.id.add_group_iv_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_album).performClick();
		Intent album = nextStarted();
		// A five-byte file is handed back under path with request code 1003, the form the crop
		// screen's answer takes; the Store later keeps exactly those 5 bytes under userGroup/ plus
		// the new photo name.
		java.io.File photo = java.io.File.createTempFile("team", ".jpg");
		java.nio.file.Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
		shadowOf(edit).receiveResult(album, 1003, new Intent().putExtra("path", photo.getPath()));
		edit.findViewById(R.id.action_bt_add_group).performClick();
		waitFor("saved", edit::isFinishing);
		assertEquals("新名", g.name);
		assertEquals("新的说明", g.memo);
		assertNotNull(g.photo);
		assertEquals(5, server.store().photos.get("userGroup/" + g.photo).bytes.length);
		// Given the edit screen's result, the information screen shows the new name with the
		// count, and the new description.
		shadowOf(about).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
		assertTrue(texts(about).contains("新名(2)"));
		assertTrue(texts(about).contains("新的说明"));
	}

	@Test
	public void leaderRemovesMember() {
		Store.UserGroup g = team("t52", "t52m", "踢人组");
		int member = server.store().findUserByAccount("t52m").id;
		signIn("t52", null);
		ChatActivity chat = openTeam(main(), "踢人组");
		AboutGroupActivity about = about(chat);
		Dialog before = ShadowDialog.getLatestDialog();
		avatar(about, 0).performClick(); // my own avatar: nothing
		// assertSame shows that no new dialog was opened.
		assertSame(before, ShadowDialog.getLatestDialog());
		// The dialog_tv_take entry removes the member from the team in the Store.
		manage(about, 1, R.id.dialog_tv_take);
		assertFalse(g.members.containsKey(member));
		// getNextStartedActivityForResult gives back the intent that opened the information
		// screen, so its result can be fed to the team screen, whose strip then drops to one
		// avatar.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
				shadowOf(about).getResultCode(), null);
		waitFor("the member gone", () -> gallery(chat).getChildCount() == 1);
	}

	@Test
	public void leaderHandsOver() {
		Store.UserGroup g = team("t53", "t53m", "交接组");
		int member = server.store().findUserByAccount("t53m").id;
		signIn("t53", null);
		ChatActivity chat = openTeam(main(), "交接组");
		AboutGroupActivity about = about(chat);
		// The dialog_tv_album entry hands the team to the member; both the Store and the stored
		// group then name the member as leader.
		manage(about, 1, R.id.dialog_tv_album);
		assertEquals(member, g.userId);
		// the former leader stays a member, and so stays in the team's IM group
		assertTrue(((Set<?>) ReflectionHelpers.getField(RongIM.getInstance().getRongIMClient(), "mGroups"))
				.contains(g.id + ""));
		assertEquals(member, BaseApplication.getGroupSessionManager().getUserGroupById(g.id).userId);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
				shadowOf(about).getResultCode(), null);
		runFrames(chat, 200);
		// After the result the leader mark moves to avatar 1 and leaves avatar 0.
		waitFor("the new leader", () -> avatar(chat, 1).findViewById(R.id.group_leader).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, avatar(chat, 0).findViewById(R.id.group_leader).getVisibility());
	}

	@Test
	public void memberLeaves() {
		Store.UserGroup g = team("t54", "t54m", "离开组");
		Store.User me = signIn("t54m", null);
		ChatActivity chat = openTeam(main(), "离开组");
		AboutGroupActivity about = about(chat);
		// For a member the about_group button leaves the team, and the team screen finishes once
		// it gets the result.
		about.findViewById(R.id.about_group).performClick();
		waitFor("left", about::isFinishing);
		assertFalse(g.members.containsKey(me.id));
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
				shadowOf(about).getResultCode(), null);
		assertTrue(chat.isFinishing());
	}

	@Test
	public void leaderDissolves() {
		Store.UserGroup g = team("t55", "t55m", "解散组");
		signIn("t55", null);
		ChatActivity chat = openTeam(main(), "解散组");
		AboutGroupActivity about = about(chat);
		Button button = (Button) about.findViewById(R.id.about_group);
		// For the leader the same button reads 解散该组 and dissolves the team: the Store no longer
		// holds it, and the team screen finishes on the result.
		assertEquals("解散该组", button.getText().toString());
		button.performClick();
		waitFor("dissolved", about::isFinishing);
		assertNull(server.store().groups.get(g.id));
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
				shadowOf(about).getResultCode(), null);
		assertTrue(chat.isFinishing());
	}

	@Test
	public void expiredSessionIsRenewedAndTheTeamRequestRepeated() {
		Store.UserGroup g = team("t57", "t57m", "续期组");
		Store.User me = signIn("t57m", null);
		MainActivity main = main();
		// A team joined after sign-in, then an expired session: the pull has to log in again and
		// repeat the list request before 后来组 can show.
		server.store().createGroup(g.userId, "后来组", "").members.put(me.id, Store.now());
		server.store().expireSession(DEVICE_ID);
		pull(teamList(main));
		waitFor("the teams after a new login", () -> texts(teamList(main)).contains("后来组"));

		AboutGroupActivity about = about(openTeam(main, "续期组"));
		// The session expires again before leaving; the leave still completes after a new login
		// and ends with result code 1063.
		server.store().expireSession(DEVICE_ID);
		about.findViewById(R.id.about_group).performClick();
		waitFor("left after a new login", about::isFinishing);
		assertFalse(g.members.containsKey(me.id));
		assertEquals(1063, shadowOf(about).getResultCode());
	}

	@Test
	public void teamRowDeclaredInALayoutShowsTheRowWithItsAttributes() {
		// GroupItem built with an attribute set, as when it is declared in a layout: it inflates
		// its row, with group_photo, and keeps the background attribute.
		GroupItem item = new GroupItem(Robolectric.buildActivity(Activity.class).setup().get(),
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "@drawable/bg_item").build());
		assertNotNull(item.findViewById(R.id.group_photo));
		assertNotNull(item.getBackground());
	}

	@Test
	public void teamPanelPullsEndWhenTheyFailAndAMemberCanBePickedBeforeAnyGoals() {
		team("t58", "t58m", "失败组");
		signIn("t58", null);
		// The goal list answers code 500, so the screen shows 服务器异常 and no goals load; picking a
		// member still works and shows the add-goal button.
		server.fail("userGroup/listGroupTarget", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		ChatActivity chat = openTeam(main(), "失败组");
		waitFor("the refusal", () -> "服务器异常".equals(lastToast()));
		avatar(chat, 1).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.add_target).getVisibility());

		// The pull is cut off with 502: the drag starts the refresh, and the refresh must end
		// instead of staying on.
		server.fail("userGroup/listGroupTarget", 502, CUT_OFF);
		PullToRefreshListView goals = panelList(chat, 0);
		drag(goals, 600);
		assertTrue(goals.isRefreshing());
		waitFor("the goal pull to end", () -> !goals.isRefreshing());

		chat.findViewById(R.id.title_action).performClick();
		runFrames(chat, 200);
		// The action list refused with code 500 must likewise end its pull.
		server.fail("userGroup/listGroupEventLog", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		PullToRefreshListView actions = panelList(chat, 1);
		drag(actions, 600);
		assertTrue(actions.isRefreshing());
		waitFor("the action pull to end", () -> !actions.isRefreshing());
	}

	@Test
	public void moreActionsAfterAMemberFilterKeepEveryonesActions() {
		Store.UserGroup g = team("t59", "t59m", "分页组");
		int leader = g.userId, member = server.store().findUserByAccount("t59m").id;
		String end = "2099-01-01 00:00:00";
		Store.Target t = server.store().createTarget(leader, leader, "共同目标", "2020-01-01 00:00:00", end,
				Collections.singletonList(g.id));
		// a page holds 20: the first page has the member's action and 19 of the leader's
		server.store().createAction(leader, leader, "组长行动0", "2020-01-02 09:00:00", end, t.id, 1, 0);
		server.store().createAction(member, leader, "组员行动", "2020-01-02 09:00:00", end, t.id, 1, 0);
		for (int i = 1; i < 20; i++) {
			server.store().createAction(leader, leader, "组长行动" + i, "2020-01-02 09:00:00", end, t.id, 1, 0);
		}
		signIn("t59", null);
		ChatActivity chat = openTeam(main(), "分页组");
		chat.findViewById(R.id.title_action).performClick();
		runFrames(chat, 200);
		PullToRefreshListView actions = panelList(chat, 1);
		waitFor("the first page", () -> actionNames(actions).size() == 20);
		avatar(chat, 1).performClick();
		// With the member's filter on, only the member's one action of the first 20 remains.
		assertEquals(Collections.singletonList("组员行动"), actionNames(actions));

		// the list scrolls to its end and stops there
		ListView list = actions.getRefreshableView();
		runFrames(chat, 200);
		// onScroll and onScrollStateChanged are called directly with the list's current range and
		// an idle state, as at the end of a scroll, which loads the next page.
		actions.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		actions.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the next page", () -> actionNames(actions).contains("组长行动0"));
		avatar(chat, 0).performClick();
		// Switching to the leader shows all 20 of the leader's actions, so the page fetched while
		// the member filter was on kept everyone's actions.
		assertEquals(20, actionNames(actions).size());
	}

	/** Picks a picture in the album from the screen's photo dialog. */
	private void pickFromAlbum(Activity a, File picture) {
		a.findViewById(R.id.add_group_iv_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_album).performClick();
		// The same request code 1001 and image_url extra as the profile screen's album answer.
		shadowOf(a).receiveResult(nextStarted(), 1001, new Intent().putExtra("image_url", picture.getPath()));
	}

	@Test
	public void smallPictureIsKeptWithoutTheCrop() throws Exception {
		Store.UserGroup g = team("t60", "t60m", "小图组");
		Store.User me = signIn("t60", null);
		File small = smallPicture();
		AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
		pickFromAlbum(add, small);
		assertNull(nextStarted());
		((EditText) add.findViewById(R.id.group_et_add_name)).setText("新建小图组");
		add.findViewById(R.id.action_bt_add_group).performClick();
		waitFor("created", add::isFinishing);
		Store.UserGroup created = null;
		for (Store.UserGroup mine : server.store().groupsOf(me.id)) {
			// The last team named 新建小图组 in the signed-in user's list is the one just created.
			created = mine.name.equals("新建小图组") ? mine : created;
		}
		// The small picture is stored with the file's own byte count, for the new team and, below,
		// for the existing team opened by its groupId string.
		assertEquals(small.length(), server.store().photos.get("userGroup/" + created.photo).bytes.length);

		GroupUpdateActivity edit = (GroupUpdateActivity) Robolectric.buildActivity(GroupUpdateActivity.class,
				new Intent().putExtra("groupId", g.id + "")).setup().get();
		pickFromAlbum(edit, small);
		assertNull(nextStarted());
		edit.findViewById(R.id.action_bt_add_group).performClick();
		waitFor("saved", edit::isFinishing);
		assertEquals(small.length(), server.store().photos.get("userGroup/" + g.photo).bytes.length);
	}

	@Test
	public void renewalFailingWithoutABodyLeavesTheTeamScreenOpen() {
		team("t61", "t61m", "断网组");
		signIn("t61m", null);
		AboutGroupActivity about = about(openTeam(main(), "断网组"));
		server.store().expireSession(DEVICE_ID);
		// The session is expired and the re-login is cut off, so the leave cannot go through, and
		// the information screen must stay open.
		server.fail("site/loginByUUID", 502, CUT_OFF);
		about.findViewById(R.id.about_group).performClick();
		settle();
		assertFalse(about.isFinishing());
	}
}
