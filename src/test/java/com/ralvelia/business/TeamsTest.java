package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvelia.business.activity.AddGroupActivity;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

/** Jobs 44-56: teams. */
public class TeamsTest extends AppTestBase {

	private MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the main screen", () -> main.findViewById(R.id.main_viewPager) != null
				&& ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewPager)).getAdapter() != null);
		main.findViewById(R.id.main_bottom_group).performClick();
		runFrames(main, 300);
		return main;
	}

	private static ListView teamList(Activity main) {
		return (ListView) main.findViewById(R.id.list);
	}

	/** Pulls a ListViewFrame down from its top and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static Activity start(Intent intent) {
		try {
			return (Activity) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void job44CreateTeamFromThePlusPopup() {
		Store.User me = signIn("t44", "组长甲");
		MainActivity main = main();
		main.findViewById(R.id.common_main_add_area).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.action_ib_addgroup).performClick();
		Intent next = nextStarted();
		AddGroupActivity add = (AddGroupActivity) start(next);
		add.findViewById(R.id.action_bt_add_group).performClick();
		assertEquals("请填写项目组名！", lastToast());
		((EditText) add.findViewById(R.id.group_et_add_name)).setText("销售组");
		((EditText) add.findViewById(R.id.group_et_add_describe)).setText("卖东西");
		add.findViewById(R.id.action_bt_add_group).performClick();
		waitFor("created", add::isFinishing);
		assertEquals("添加成功", lastToast());
		Store.UserGroup g = server.store().groupsOf(me.id).get(0);
		assertEquals("销售组", g.name);
		assertEquals("卖东西", g.memo);
		assertEquals(1061, shadowOf(add).getResultCode());
		shadowOf(main).receiveResult(next, 1061, null);
		waitFor("the team tab", () -> texts(teamList(main)).contains("销售组"));
	}

	@Test
	public void job45TeamTabShowsStoredTeamsAndPullReloadsThem() {
		Store.User me = signIn("t45", "成员乙");
		Store.UserGroup a = server.store().createGroup(me.id, "一组", "");
		// signed in before this team existed: the stored list is empty until a pull
		server.store().createGroup(me.id, "二组", "备注");
		Store.User other = server.store().createUser("t45b", "pw123456", "别人");
		server.store().createGroup(other.id, "别人的组", "");
		MainActivity main = main();
		assertFalse(texts(teamList(main)).contains("一组"));
		pull(teamList(main));
		waitFor("the teams", () -> texts(teamList(main)).contains("二组"));
		assertTrue(texts(teamList(main)).contains("一组"));
		assertTrue(texts(teamList(main)).contains("备注"));
		assertFalse(texts(teamList(main)).contains("别人的组"));
		assertTrue(BaseApplication.getGroupSessionManager().getRongyunGroupList().containsKey(a.id + ""));
	}
}
