/*
 * Drives the profile side of the app with Robolectric against the server's Store: the side-menu
 * summary, the profile screen and its edit screen with photo pick and crop, the account and bind
 * screens, feedback, and the messages tab. Each test writes users, goals and actions straight into
 * the Store, signs in, then walks the screens the way the app chains them. A click records a
 * started Intent, nextStarted hands it over, start builds the next activity from it, and
 * receiveResult feeds a screen's result code back to the screen that opened it. Assertions check
 * both the visible texts and the Store fields the requests changed.
 */
package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.activity.AlbumActivity;
import com.ralvelia.business.activity.BindAccountActivity;
import com.ralvelia.business.activity.CropPhotoActivity;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.activity.MyAccountActivity;
import com.ralvelia.business.activity.MyFeedBackActivity;
import com.ralvelia.business.activity.UserProfileActivity;
import com.ralvelia.business.activity.UserProfileUpdateActivity;
import com.ralvelia.business.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import backend.Store;

/** Profile, account, feedback and the messages tab. */
public class ProfileTest extends AppTestBase {

	/**
	 * Builds the main screen, from the given intent when there is one (the guest entry passes one,
	 * the others pass null), and waits until the pager has an adapter, because the tests read
	 * views that the pager's pages supply.
	 */
	private MainActivity openMain(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor("the main view", () -> ((ViewPager) main.findViewById(R.id.main_viewPager)).getAdapter() != null);
		return main;
	}

	/** Opens the side menu and taps one of its entries: the screen it starts. */
	private Intent fromMenu(MainActivity main, int entry) {
		main.findViewById(R.id.common_main_beside_area).performClick();
		// Plays the side menu's opening before one of its entries is clicked on the same activity.
		runFrames(main, 400);
		main.findViewById(entry).performClick();
		// The intent the entry started; the caller builds the screen from it with start.
		return nextStarted();
	}

	private static <T extends Activity> T start(Class<T> kind, Intent intent) {
		// Fails at once when the clicked control opened a different screen, instead of building
		// the wrong activity from the intent.
		assertEquals(kind.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(kind, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Local time shifted by the given milliseconds, in the same pattern as the Store's date
	 * strings; 86400000 is one day and 3600000 one hour, so at(-86400000L) is this time yesterday.
	 */
	private static String at(long millisFromNow) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + millisFromNow));
	}

	@Test
	public void sideMenuSummaryAndProfileRates() {
		Store store = server.store();
		Store.User me = store.createUser("prof68", "pw123456", "小六");
		me.phone = "13800000068";
		me.actionPoint = 12;
		me.actionGold = 3;
		// Two goals that run from yesterday to tomorrow, with only the first at percent 100: one
		// of two reached gives the 50% goal rate asserted below.
		store.createTarget(me.id, 0, "目标一", at(-86400000L), at(86400000L), null).percent = 100;
		store.createTarget(me.id, 0, "目标二", at(-86400000L), at(86400000L), null);
		// Each pair holds the weight passed to createAction and the status set afterwards.
		// Statuses 1, 1 and 0 leave two of three actions finished; 2/3 is 66.67, which shows as
		// 66%, so the rate is cut off rather than rounded. The 33% time rate is one action of the
		// three.
		int[][] weightStatus = {{0, 1}, {1, 1}, {1, 0}};
		for (int[] ws : weightStatus) {
			store.createAction(me.id, 0, "行动", at(-7200000L), at(-3600000L), 0, ws[0], 15).status = ws[1];
		}
		signIn("prof68", "小六");
		MainActivity main = openMain(null);
		Intent intent = fromMenu(main, R.id.main_left_photo);
		// The side menu already shows the name, actionPoint 12 and actionGold 3 once it has
		// opened, before the profile screen is built.
		assertTrue(texts(main).containsAll(Arrays.asList("小六", "12", "3")));

		UserProfileActivity profile = start(UserProfileActivity.class, intent);
		assertTrue(texts(profile).containsAll(Arrays.asList("我的资料", "小六", "13800000068",
				"目标达成率:50%", "行动完成率:66%", "时间有效率:33%")));
	}

	@Test
	public void editProfileWithPhotoUpdatesServerProfileAndMenu() throws Exception {
		Store.User me = signIn("prof69", "小九");
		MainActivity main = openMain(null);
		Intent profileIntent = fromMenu(main, R.id.main_left_photo);
		UserProfileActivity profile = start(UserProfileActivity.class, profileIntent);
		// no phone yet: 未填写, and a tap on it opens the edit screen
		TextView phone = profile.findViewById(R.id.user_profile_phone_content);
		assertEquals("未填写", phone.getText().toString());
		phone.performClick();
		assertEquals(UserProfileUpdateActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The intent from the phone tap was taken above, so the next started intent is the one
		// from the edit icon, and the update screen is built from that one.
		profile.findViewById(R.id.common_iv_edit_area).performClick();
		Intent updateIntent = nextStarted();
		UserProfileUpdateActivity update = start(UserProfileUpdateActivity.class, updateIntent);

		// photo: a large picture picked in the album goes through the crop
		update.findViewById(R.id.user_profile_update_photo).performClick();
		// The photo control opens a dialog, and the dialog's album entry starts AlbumActivity;
		// that screen is never built, and its answer is given below with receiveResult.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_album_area).performClick();
		Intent album = nextStarted();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// A 900 by 700 JPEG in the app cache is large enough that the update screen sends it
		// through the crop screen, unlike the small picture in smallPhotoIsKeptWithoutTheCrop.
		File picture = new File(app.getCacheDir(), "big.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returns the picture's path under image_url with request code 1001, the way the album
		// screen would; the update screen answers by starting the crop screen.
		shadowOf(update).receiveResult(album, 1001, new Intent().putExtra("image_url", picture.getPath()));
		Intent cropIntent = nextStarted();
		CropPhotoActivity crop = start(CropPhotoActivity.class, cropIntent);
		clickText(crop, "确定");
		// The crop screen's own result code and intent, set when 确定 was clicked, are passed to the
		// update screen unchanged.
		shadowOf(update).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		type(update, R.id.user_profile_update_name_content, "新九");
		type(update, R.id.user_profile_update_phone_content, "13900000069");
		update.findViewById(R.id.user_profile_update_query).performClick();
		// Saving runs asynchronously, so the Store fields below are read only once the update
		// screen has set result code 1007.
		waitFor("the refreshed profile", () -> shadowOf(update).getResultCode() == 1007);
		assertEquals("修改成功", lastToast());
		assertEquals("新九", me.name);
		assertEquals("13900000069", me.phone);
		// The uploaded picture is kept in the Store under user/ plus the user's new photo name,
		// and the session's user carries that same name.
		assertNotNull(server.store().photos.get("user/" + me.photo));
		assertEquals(me.photo, BaseApplication.getUserSessionManager().getUser().getPhoto());

		// Given result 1007, the profile screen shows the new name and phone. The profile's own
		// result code, passed on to the main screen, makes the side menu show the new name.
		shadowOf(profile).receiveResult(updateIntent, 1007, null);
		assertTrue(texts(profile).containsAll(Arrays.asList("新九", "13900000069")));
		shadowOf(main).receiveResult(profileIntent, shadowOf(profile).getResultCode(), null);
		assertEquals("新九", ((TextView) main.findViewById(R.id.main_left_name)).getText().toString());
	}

	@Test
	public void myAccountShowsLevelPointsAndGiftMessage() {
		Store.User me = server.store().createUser("prof70", "pw123456", "小七十");
		me.level = 3;
		me.actionPoint = 40;
		signIn("prof70", "小七十");
		MyAccountActivity account = start(MyAccountActivity.class, fromMenu(openMain(null), R.id.main_left_account_area));
		// Level 3 is shown as 3级, next to the points and the account name.
		assertTrue(texts(account).containsAll(Arrays.asList("我的账户", "3级", "40", "prof70")));
		// A user who signed up with an account has no visible bind button; the guest test below is
		// where it is clicked.
		assertNotEquals(View.VISIBLE, account.findViewById(R.id.my_account_bt_query).getVisibility());
		account.findViewById(R.id.my_account_ib_gift).performClick();
		assertEquals("该功能暂时未开放", lastToast());
	}

	@Test
	public void guestBindsAnAccountAndLogsInWithIt() {
		// The session holds a guest user, whose id is kept so it can be compared after binding.
		MainActivity main = openMain(enterAsGuest());
		int guestId = BaseApplication.getUserSessionManager().getUser().getId();
		Intent accountIntent = fromMenu(main, R.id.main_left_account_area);
		MyAccountActivity account = start(MyAccountActivity.class, accountIntent);
		account.findViewById(R.id.my_account_bt_query).performClick();
		Intent bindIntent = nextStarted();
		BindAccountActivity bind = start(BindAccountActivity.class, bindIntent);
		type(bind, R.id.bind_account_et_account, "guest71");
		type(bind, R.id.bind_account_et_password, "pw123456");
		type(bind, R.id.bind_account_et_repassword, "pw123456");
		// The bind screen's submit button uses the same id, my_account_bt_query, as the account
		// screen's bind button.
		bind.findViewById(R.id.my_account_bt_query).performClick();
		waitFor("the bind", bind::isFinishing);
		// Binding gives the existing guest user an account instead of creating a new user: the
		// Store finds guest71 under the guest's id.
		assertEquals(guestId, server.store().findUserByAccount("guest71").id);

		// Once the bind screen's result comes back, the account screen shows the bound name and
		// hides its bind button.
		shadowOf(account).receiveResult(bindIntent, shadowOf(bind).getResultCode(), null);
		assertEquals("guest71", ((EditText) account.findViewById(R.id.my_account_et_account)).getText().toString());
		assertNotEquals(View.VISIBLE, account.findViewById(R.id.my_account_bt_query).getVisibility());

		// Signing in with the new account gives back the same user id the guest had.
		signIn("guest71", null);
		assertEquals(guestId, (int) BaseApplication.getUserSessionManager().getUser().getId());
	}

	@Test
	public void feedbackIsSentAndKept() {
		Store.User me = signIn("prof72", "小七二");
		MyFeedBackActivity feedback = start(MyFeedBackActivity.class, fromMenu(openMain(null), R.id.main_left_feedback_area));
		type(feedback, R.id.suggest_content, "希望增加周报");
		feedback.findViewById(R.id.my_feedback_bt_commit).performClick();
		waitFor("the feedback", feedback::isFinishing);
		assertEquals("提交成功", lastToast());
		// The newest suggestion is the last one in the Store's list; it records the signed-in
		// user's id and the text that was typed.
		Store.Suggestion kept = server.store().suggestions.get(server.store().suggestions.size() - 1);
		assertEquals(me.id, kept.userId);
		assertEquals("希望增加周报", kept.content);
	}

	@Test
	public void messagesTabShowsRemindersAndPraisesAndOpensTheAction() {
		Store store = server.store();
		Store.User me = store.createUser("prof73", "pw123456", "小七三");
		Store.User fan = store.createUser("fan73", "pw123456", "小粉");
		// 晨跑 starts two hours (7200000 ms) from now and ends in three, so it is still ahead and is
		// listed among the reminders.
		store.createAction(me.id, 0, "晨跑", at(7200000L), at(10800000L), 0, 0, 15);
		Store.Action praised = store.createAction(me.id, 0, "读书", at(-7200000L), at(-3600000L), 0, 0, 15);
		// A praise written straight into the Store, with type 1, on the past action 读书 and made by
		// the second user, so the message names 小粉.
		Store.Discuss praise = new Store.Discuss();
		praise.id = store.newId();
		praise.actTarId = praised.id;
		praise.userId = fan.id;
		praise.type = 1;
		praise.recordTime = Store.now();
		store.discusses.put(praise.id, praise);
		signIn("prof73", "小七三");

		MainActivity main = openMain(null);
		// Opens the messages tab, then its action and praise sub-tabs; the praise list is loaded
		// from the server, so the test waits for its text.
		main.findViewById(R.id.main_bottom_message).performClick();
		main.findViewById(R.id.message_action).performClick();
		main.findViewById(R.id.message_dianzan).performClick();
		waitFor("the praise", () -> texts(main).contains("小粉给您的这个行动点了赞"));
		runFrames(main, 200);
		assertTrue(texts(main).contains("晨跑"));
		// The action starts 120 minutes from now. The pattern accepts two neighbouring minute
		// counts, so a minute boundary passing while the test runs does not fail it.
		assertTrue(texts(main).stream().anyMatch(t -> t.matches("该行动将在10[45]分钟后提醒")));

		ListView praises = main.findViewById(R.id.refreshdianzan);
		// The first row of the praise list is the praised action. A click on its item area starts
		// ActionActivity with the action's id under actionId; the -1 default shows when the extra
		// is absent.
		assertEquals("读书", ((TextView) praises.getChildAt(0).findViewById(R.id.title)).getText().toString());
		praises.getChildAt(0).findViewById(R.id.item_message).performClick();
		Intent opened = nextStarted();
		assertEquals(ActionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(praised.id, opened.getIntExtra("actionId", -1));
	}

	@Test
	public void praiseFromAUserTheAnswerDoesNotNameIsStillListed() {
		signIn("prof75", "小七五");
		// Makes the praise endpoint return this 200 body: its praiseList names user 99999, who is
		// not in the Store, and userInfo is null. The row is still shown, with 有人 where a name
		// would be.
		server.fail("user/getActionPraises", 200, "{\"code\":200,\"msg\":\"\",\"data\":{\"praiseList\":"
				+ "[{\"id\":1,\"userId\":99999,\"name\":\"读书\",\"recordTime\":\"2026-12-16 09:00:00\"}],\"userInfo\":null}}");
		MainActivity main = openMain(null);
		main.findViewById(R.id.main_bottom_message).performClick();
		main.findViewById(R.id.message_dianzan).performClick();
		waitFor("the praise", () -> texts(main).contains("有人给您的这个行动点了赞"));
	}

	@Test
	public void inputChecksAndRefusalsShowTheirMessages() {
		signIn("prof74", "小七四");
		server.store().createUser("taken", "pw123456", "别人").phone = "13700000000";
		UserProfileUpdateActivity update = Robolectric.buildActivity(UserProfileUpdateActivity.class).setup().get();
		type(update, R.id.user_profile_update_phone_content, "12345");
		update.findViewById(R.id.user_profile_update_query).performClick();
		// The short number is refused on the device: the toast is checked straight after the
		// click, with no wait.
		assertEquals("手机号码填写错误", lastToast());
		type(update, R.id.user_profile_update_phone_content, "13700000000");
		update.findViewById(R.id.user_profile_update_query).performClick();
		// A well-formed number that another user already holds passes the local check and is
		// refused by the server, so the test waits for that message.
		waitFor("the refusal", () -> "您并没有做任何修改或者手机号已经被注册".equals(lastToast()));

		BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
		type(bind, R.id.bind_account_et_account, "prof74b");
		bind.findViewById(R.id.my_account_bt_query).performClick();
		// With only the account filled in, the incomplete-form message shows; with two different
		// passwords, the mismatch message shows; both come without a request.
		assertEquals("请填写完整信息", lastToast());
		type(bind, R.id.bind_account_et_password, "pw1");
		type(bind, R.id.bind_account_et_repassword, "pw2");
		bind.findViewById(R.id.my_account_bt_query).performClick();
		assertEquals("两次填写的密码不一致", lastToast());
		type(bind, R.id.bind_account_et_repassword, "pw1");
		bind.findViewById(R.id.my_account_bt_query).performClick();
		// With matching passwords the request is sent; prof74 already has an account, so the
		// server refuses the bind.
		waitFor("the refusal", () -> "该账号已被使用或你已綁定账号".equals(lastToast()));

		MyFeedBackActivity feedback = Robolectric.buildActivity(MyFeedBackActivity.class).setup().get();
		int kept = server.store().suggestions.size();
		feedback.findViewById(R.id.my_feedback_bt_commit).performClick();
		// Empty feedback is refused locally, and the Store's suggestion count stays as it was.
		assertEquals("请填写体积内容", lastToast());
		assertEquals(kept, server.store().suggestions.size());
	}

	@Test
	public void smallPhotoIsKeptWithoutTheCrop() throws Exception {
		Store.User me = signIn("prof77", "小七七");
		UserProfileUpdateActivity update = Robolectric.buildActivity(UserProfileUpdateActivity.class).setup().get();
		update.findViewById(R.id.user_profile_update_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_album_area).performClick();
		File picture = smallPicture();
		shadowOf(update).receiveResult(nextStarted(), 1001, new Intent().putExtra("image_url", picture.getPath()));
		// No crop screen is started for the small picture: nextStarted returns null.
		assertNull(nextStarted());
		type(update, R.id.user_profile_update_name_content, "新七五");
		update.findViewById(R.id.user_profile_update_query).performClick();
		waitFor("the refreshed profile", () -> shadowOf(update).getResultCode() == 1007);
		// The stored photo has exactly the file's byte count, so the picture was uploaded as it
		// was picked.
		assertEquals(picture.length(), server.store().photos.get("user/" + me.photo).bytes.length);
	}

	@Test
	public void feedbackRenewalFailingWithoutABodyKeepsTheScreen() {
		signIn("prof76", "小七六");
		MyFeedBackActivity feedback = Robolectric.buildActivity(MyFeedBackActivity.class).setup().get();
		type(feedback, R.id.suggest_content, "断网了");
		// The session is expired and the re-login endpoint answers 502 with CUT_OFF, so the commit
		// cannot renew the session; the screen must stay open instead of finishing as it does on
		// success.
		server.store().expireSession(DEVICE_ID);
		server.fail("site/loginByUUID", 502, CUT_OFF);
		feedback.findViewById(R.id.my_feedback_bt_commit).performClick();
		settle();
		assertFalse(feedback.isFinishing());
	}
}
