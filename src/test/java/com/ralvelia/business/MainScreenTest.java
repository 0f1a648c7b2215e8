/*
 * Drives MainActivity under Robolectric against the test server. After sign-in it expects a
 * loading dialog while the IM token is fetched, then a ViewPager of three fragments tied to the
 * bottom tabs. A second test makes the token request fail twice, once with an error code in a 200
 * body and once cut off, and still expects the pager to be built. The third test enters as a guest
 * and walks the two guide overlays, the side menu and the add popup. Every test waits on the pager
 * adapter first, because the tabs only exist once the IM step has ended.
 */
package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.fragment.ActionFragment;
import com.ralvelia.business.fragment.GroupFragment;
import com.ralvelia.business.fragment.MessageFragment;
import com.ralvelia.business.session.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** What MainActivity opens. */
public class MainScreenTest extends AppTestBase {

	/**
	 * The pager's adapter stays null until the IM step ends, so the tests wait on its presence as
	 * the sign that the main view is ready.
	 */
	private static ViewPager tabs(MainActivity main) {
		return main.findViewById(R.id.main_viewPager);
	}

	@Test
	public void connectsImThenBuildsTheThreeTabs() {
		Store.User me = signIn("main5", "小五");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog is taken right after setup and before the wait, so the later isShowing check
		// is about this same loading dialog closing.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(texts(loading.getWindow().getDecorView()).contains("正在初始化..."));
		waitFor("the IM connection", () -> tabs(main).getAdapter() != null);
		assertFalse(loading.isShowing());
		// The token the server issued for this user must be the one kept in the session.
		assertEquals(me.rongToken, BaseApplication.getUserSessionManager().getToken());
		FragmentPagerAdapter pages = (FragmentPagerAdapter) tabs(main).getAdapter();
		assertEquals(3, pages.getCount());
		// Order matters: index 2 is MessageFragment, which is why the message tab click below
		// expects current item 2.
		Class<?>[] kinds = {ActionFragment.class, GroupFragment.class, MessageFragment.class};
		for (int i = 0; i < 3; i++) {
			assertEquals(kinds[i], pages.getItem(i).getClass());
		}
		main.findViewById(R.id.main_bottom_message).performClick();
		assertEquals(2, tabs(main).getCurrentItem());
		assertTrue(main.findViewById(R.id.main_bottom_message).isSelected());
	}

	@Test
	public void refusedOrFailedImTokenStillBuildsTheTabs() {
		signIn("main6", "小六");
		// First the body carries error code 500 under HTTP 200, which must show the refusal toast.
		// Then a 502 cut-off, after which the screen must still build its tabs without any token.
		server.fail("site/getRongYunToken", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the main view", () -> tabs(main).getAdapter() != null);
		waitFor("the refusal", () -> ShadowToast.showedToast("融云服务器出现异常,请尝试重新登录"));
		server.fail("site/getRongYunToken", 502, CUT_OFF);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the main view without a token", () -> tabs(again).getAdapter() != null);
	}

	@Test
	public void firstRunGuideThenSideMenuAndAddPopup() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, enterAsGuest()).setup().get();
		waitFor("the main view", () -> tabs(main).getAdapter() != null);
		UserSessionManager session = BaseApplication.getUserSessionManager();
		// Tapping the first guide overlay swaps it for the second. The seen-guide flag in the
		// session is set only after the second overlay is dismissed.
		View guide = main.findViewById(R.id.yingdao), guide2 = main.findViewById(R.id.yingdao2);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.VISIBLE, guide2.getVisibility());
		assertNotEquals(View.VISIBLE, guide.getVisibility());
		assertFalse(session.getHasYindao());
		guide2.performClick();
		assertNotEquals(View.VISIBLE, guide2.getVisibility());
		assertTrue(session.getHasYindao());

		main.findViewById(R.id.common_main_beside_area).performClick();
		// Frames are advanced so the side menu can finish opening before the photo is checked as
		// shown.
		runFrames(main, 400);
		assertTrue(main.findViewById(R.id.main_left_photo).isShown());
		assertTrue(texts(main).contains(session.getUser().getName()));

		main.findViewById(R.id.common_main_add_area).performClick();
		PopupWindow add = shadowOf(app).getLatestPopupWindow();
		assertTrue(add.isShowing());
		assertTrue(add.getContentView().findViewById(R.id.action_ib_addtarget).isShown());
	}
}
