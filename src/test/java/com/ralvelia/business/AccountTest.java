package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvelia.business.activity.AlbumActivity;
import com.ralvelia.business.activity.AlbumSelectActivity;
import com.ralvelia.business.activity.CropPhotoActivity;
import com.ralvelia.business.activity.FirstActivity;
import com.ralvelia.business.activity.LoginActivity;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.activity.RegisterActivity;
import com.ralvelia.business.activity.SplashActivity;
import com.ralvelia.business.activity.UserProfileActivity;
import com.ralvelia.business.activity.UserProfileUpdateActivity;
import com.ralvelia.business.activity.WelcomeActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.PhotoAlbum;
import com.ralvelia.business.session.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import backend.Store;

/** Guest, register with a photo, log in (account, QQ, WeChat, Weibo), re-login on 101, log out. */
public class AccountTest extends AppTestBase {

	/** The welcome screen as a fresh install reaches it: the first-start screen's button. */
	private WelcomeActivity welcome() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		first.findViewById(R.id.first_btn_start).performClick();
		return Robolectric.buildActivity(WelcomeActivity.class, next(WelcomeActivity.class)).setup().get();
	}

	/** The next started intent, which must open the given screen. */
	private Intent next(Class<?> screen) {
		Intent i = nextStarted();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, next(screen)).setup().get();
	}

	private LoginActivity loginScreen() {
		welcome().findViewById(R.id.welcome_login_area).performClick();
		return open(LoginActivity.class);
	}

	private RegisterActivity registerScreen() {
		welcome().findViewById(R.id.welcome_register_area).performClick();
		return open(RegisterActivity.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void register(RegisterActivity reg, String account, String name, String pw, String pw2) {
		type(reg, R.id.register_et_account, account);
		type(reg, R.id.register_et_nickname, name);
		type(reg, R.id.register_et_passwd, pw);
		type(reg, R.id.register_et_repasswd, pw2);
		reg.findViewById(R.id.register_bt_register).performClick();
	}

	private void setDeviceId(String id) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A JPEG of the given size written where a camera or the gallery would put it. */
	private static File picture(String path, int w, int h) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** The user's photo as the server serves it under userPhotoUrl. */
	private static Bitmap servedPhoto(Store.User u) throws Exception {
		assertNotNull("no photo stored", u.photo);
		try (InputStream in = new URL(BaseApplication.userPhotoUrl + u.photo).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** The device's media store: two pictures in two folders, as the album screens read them. */
	public static class Gallery extends ContentProvider {
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
			c.addRow(new Object[] {picture + ".small.jpg", 1, "b1", "截图"});
			c.addRow(new Object[] {picture, 2, "b2", "相机"});
			return c;
		}

		/** MediaStore.scanFile, which starting the camera with a file path asks for: the file gets a media uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			picture = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	// ---- guest ----

	@Test
	public void guestEntersFromWelcome() {
		setDeviceId("860000000000008");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity w = welcome();
		w.findViewById(R.id.welcome_visitor).performClick();
		assertEquals("当前没有连接任何网络", lastToast());
		assertNull(server.store().userBySid("860000000000008"));

		shadowOf(cm).setActiveNetworkInfo(network);
		w.findViewById(R.id.welcome_visitor).performClick();
		waitFor("main", w::isFinishing);
		next(MainActivity.class);
		Store.User guest = server.store().userBySid("860000000000008");
		assertNull(guest.account);
		UserSessionManager session = BaseApplication.getUserSessionManager();
		assertEquals(guest.id, session.getUser().getId());
		assertEquals("860000000000008", session.getImei());
	}

	@Test
	public void guestEntryRefusedByTheServerSaysSoAndStopsLoading() {
		setDeviceId("860000000000063");
		server.fail("site/guestRegist", 200, "{\"code\":500,\"msg\":\"x\",\"data\":\"\"}");
		WelcomeActivity w = welcome();
		w.findViewById(R.id.welcome_visitor).performClick();
		waitFor("the answer", () -> "500:x".equals(lastToast()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!w.isFinishing());
	}

	// ---- register with an album photo, cropped, with real graphics as the start runs them ----

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registerWithAlbumPhotoCropped() throws Exception {
		Gallery.picture = picture(app.getExternalFilesDir(null) + "/DCIM/big.jpg", 1200, 900).getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		RegisterActivity reg = registerScreen();
		reg.findViewById(R.id.register_iv_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_album_area).performClick();
		Intent albumIntent = next(AlbumActivity.class);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		GridView grid = album.findViewById(R.id.album_gridView);
		waitFor("the album", () -> grid.getAdapter().getCount() == 2);
		album.findViewById(R.id.common_iv_edit_area).performClick();
		Intent selectIntent = next(AlbumSelectActivity.class);
		AlbumSelectActivity select = Robolectric.buildActivity(AlbumSelectActivity.class, selectIntent).setup().get();
		ListView folders = select.findViewById(R.id.album_select_listView);
		int camera = "相机".equals(((PhotoAlbum) folders.getAdapter().getItem(0)).getName()) ? 0 : 1;
		folders.performItemClick(null, camera, camera);
		shadowOf(album).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.album_item_image).performClick();
		assertTrue(album.isFinishing());
		shadowOf(reg).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

		Intent cropIntent = next(CropPhotoActivity.class);
		CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, cropIntent).setup().get();
		clickText(crop, "确定");
		shadowOf(reg).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		register(reg, "reg_album", "相册用户", "secret1", "secret1");
		waitFor("registered", reg::isFinishing);
		assertEquals("注册成功", lastToast());
		next(MainActivity.class);
		Store.User u = server.store().findUserByAccount("reg_album");
		assertEquals("相册用户", u.name);
		Bitmap served = servedPhoto(u);
		assertEquals(480, served.getWidth());
		assertEquals(480, served.getHeight());
	}

	// ---- register with a camera photo ----

	@Test
	public void registerWithCameraPhoto() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		RegisterActivity reg = registerScreen();
		reg.findViewById(R.id.register_iv_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_takephoto_area).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		picture(Gallery.picture, 320, 240);
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
		register(reg, "reg_camera", "拍照用户", "secret1", "secret1");
		waitFor("registered", reg::isFinishing);
		assertEquals(320, servedPhoto(server.store().findUserByAccount("reg_camera")).getWidth());
	}

	@Test
	public void registerChecks() {
		server.store().createUser("reg_taken", "pw", "已有");
		RegisterActivity reg = registerScreen();
		register(reg, "reg_x", "", "a", "a");
		assertEquals("请输入完整信息", lastToast());
		register(reg, "r", "名字", "a", "a");
		assertEquals("用户名请输入3至20位", lastToast());
		register(reg, "abcdefghijklmnopqrstu", "名字", "a", "a");
		assertEquals("用户名请输入3至20位", lastToast());
		register(reg, "rx", "名字", "a", "b");
		assertEquals("两次密码填写不一样", lastToast());
		register(reg, "reg_taken", "名字", "a", "a");
		waitFor("taken", () -> "用户名已注册".equals(lastToast()));
		assertTrue(!reg.isFinishing());
		offline();
		register(reg, "reg_off", "名字", "a", "a");
		assertEquals("网络状态异常", lastToast());
		assertNull(server.store().findUserByAccount("reg_off"));
	}

	// ---- log in with an account ----

	@Test
	public void loginWithAccountClosesWelcome() {
		Store.User u = server.store().createUser("login_ok", "pw123", "登录者");
		WelcomeActivity w = welcome();
		w.findViewById(R.id.welcome_login_area).performClick();
		Intent loginIntent = next(LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		type(login, R.id.login_et_number, "login_ok");
		type(login, R.id.login_et_password, "pw123");
		login.findViewById(R.id.login_bt_login).performClick();
		waitFor("login", login::isFinishing);
		assertEquals("登录成功", lastToast());
		next(MainActivity.class);
		assertEquals(u.id, BaseApplication.getUserSessionManager().getUser().getId());
		assertEquals(u.id, server.store().userBySid(DEVICE_ID).id);
		shadowOf(w).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		assertTrue(w.isFinishing());
	}

	@Test
	public void loginChecks() {
		server.store().createUser("login_pw", "right", "某人");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_bt_login).performClick();
		assertEquals("请填入账号密码", lastToast());
		type(login, R.id.login_et_number, "login_nobody");
		type(login, R.id.login_et_password, "x");
		login.findViewById(R.id.login_bt_login).performClick();
		waitFor("unknown", () -> "账号不存在".equals(lastToast()));
		type(login, R.id.login_et_number, "login_pw");
		login.findViewById(R.id.login_bt_login).performClick();
		waitFor("wrong password", () -> "密码错误".equals(lastToast()));
		assertTrue(!login.isFinishing());
	}

	// ---- log in with QQ, WeChat, Weibo ----

	@Test
	public void loginWithQq() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.bt_qq).performClick();
		waitFor("qq login", login::isFinishing);
		next(MainActivity.class);
		Store.User u = server.store().userBySid(BaseApplication.getUserSessionManager().getImei());
		assertEquals("QQ用户", u.name);
		assertEquals(u.openId, BaseApplication.getUserSessionManager().getImei());
		assertEquals(u.id, BaseApplication.getUserSessionManager().getUser().getId());
		assertNotNull(u.photo);
	}

	@Test
	public void loginWithWeChatNeedsWeChat() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.bt_weixin).performClick();
		assertEquals("请先安装微信", lastToast());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void loginWithWeibo() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.bt_weibo).performClick();
		waitFor("weibo login", login::isFinishing);
		next(MainActivity.class);
		Store.User u = server.store().userBySid("5300000001");
		assertEquals("微博用户", u.name);
		assertEquals("5300000001", u.openId);
		assertEquals(u.id, BaseApplication.getUserSessionManager().getUser().getId());
		assertNotNull(u.photo);
	}

	// ---- re-login on 101 ----

	@Test
	public void expiredSessionLogsInAgainAndRepeats() {
		Store.User u = signIn("relogin_user", "旧名字");
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		profile.findViewById(R.id.common_iv_edit_area).performClick();
		UserProfileUpdateActivity edit = open(UserProfileUpdateActivity.class);
		server.store().expireSession(DEVICE_ID);
		type(edit, R.id.user_profile_update_name_content, "新名字");
		edit.findViewById(R.id.user_profile_update_query).performClick();
		waitFor("the repeated update", () -> "修改成功".equals(lastToast()));
		assertEquals("新名字", u.name);
		assertTrue(!server.store().devices.get(DEVICE_ID).expired);
	}

	// ---- log out ----

	@Test
	public void logoutClosesMainAndNextStartShowsWelcome() {
		signIn("logout_user", "要退出");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("main", () -> main.findViewById(R.id.main_left_photo) != null);
		main.findViewById(R.id.main_left_photo).performClick();
		Intent profileIntent = next(UserProfileActivity.class);
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, profileIntent).setup().get();
		profile.findViewById(R.id.user_profile_quit).performClick();
		assertTrue(profile.isFinishing());
		shadowOf(main).receiveResult(profileIntent, shadowOf(profile).getResultCode(), null);
		assertTrue(main.isFinishing());
		UserSessionManager session = BaseApplication.getUserSessionManager();
		assertTrue(!session.getIsLogin());
		assertNull(session.getImei());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runFrames(splash, 2500);
		Intent[] started = new Intent[1];
		waitFor("the next screen", () -> (started[0] = nextStarted()) != null);
		assertEquals(WelcomeActivity.class.getName(), started[0].getComponent().getClassName());
	}
}
