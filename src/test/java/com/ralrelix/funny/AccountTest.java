package com.ralrelix.funny;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelix.funny.server.FunnyDevice;
import com.ralrelix.funny.server.FunnyServer;
import com.ralrelix.funny.widget.FEditText;
import com.ralrelix.funny2.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The head URL the tests give their local user, so a finished upload shows up as the URL
	 * moving away from it.
	 */
	private static final String HEAD = "http://127.0.0.1:18080/Funny/img/head_xiaoming.png";
	private FunnyApplication app;

	@Before
	public void setUp() {
		FunnyServer.start();
		FunnyServer.reset();
		app = (FunnyApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Reaches the settings screen from the main screen through the list screen, with the same taps
	 * a user would make.
	 */
	private static SettingActivity settings(MainActivity main) {
		main.findViewById(R.id.list_btn).performClick();
		ListActivity list = FunnyDevice.follow(main, ListActivity.class);
		list.findViewById(R.id.setting_bt).performClick();
		return FunnyDevice.follow(list, SettingActivity.class);
	}

	private static <A extends Activity> A open(Activity from, int id, Class<A> clazz) {
		from.findViewById(id).performClick();
		return FunnyDevice.follow(from, clazz);
	}

	/**
	 * Types into the inner EditText of the app's FEditText field.
	 */
	private static void type(Activity a, int id, String text) {
		((FEditText) a.findViewById(id)).getEditText().setText(text);
	}

	/**
	 * Idles the app until the latest toast shows this text.
	 */
	private static boolean toast(String text) {
		return FunnyDevice.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Logs in on the server directly, bypassing the app; the password goes into the URL as given,
	 * so callers must encode anything outside ASCII.
	 */
	private static JSONObject login(String username, String password) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:18080/Funny/user.do?method=login&type=0&username="
				+ username + "&password=" + password).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "utf-8"));
		}
	}

	private static byte[] picture(String name) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:18080/Funny/img/" + name).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Stores a local user and makes it current; type 0 gets the email as username, and any other
	 * type gets an empty one.
	 */
	private void user(int id, int type) {
		app.getSqlite().insertUser(id, type == 0 ? "xiaoming@funny.cn" : "", "", "小明", "", HEAD, type);
		app.refreshUser();
	}

	// alike but for JPEG loss
	private static boolean near(int a, int b) {
		// Sums the absolute differences of the three low bytes (blue, green and red of an ARGB
		// pixel) and ignores alpha: 0xFF102030 and 0xFF122233 differ by 3+2+2 = 7, so they count
		// as near.
		return Math.abs((a & 0xff) - (b & 0xff)) + Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff))
				+ Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff)) < 12;
	}

	private static int background(View v) {
		// The resource id the background drawable came from, which tells a bound button from an
		// unbound one.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void registerFromLoginSignsUpAndIn() throws Exception {
		LoginActivity login = open(settings(FunnyDevice.launch()), R.id.login_bt, LoginActivity.class);
		RegisterActivity reg = open(login, R.id.reg_bt, RegisterActivity.class);
		type(reg, R.id.nickname_xt, "新人");
		type(reg, R.id.username_xt, "xinren@funny.cn");
		type(reg, R.id.password_xt, "abc123");
		reg.findViewById(R.id.reg_bt).performClick();
		assertTrue(toast("注册成功"));
		assertTrue(FunnyDevice.idleUntil(reg::isFinishing));
		// After signing up, the app must be logged in too, and the server must report the same id
		// and nickname.
		assertEquals("新人", app.getCurrentUser().getString("nickname"));
		JSONObject data = login("xinren@funny.cn", "abc123").getJSONObject("data");
		assertEquals(app.getCurrentUser().getInt("userid"), data.getInt("id"));
		assertEquals("新人", data.getString("nickname"));
	}

	@Test
	public void registerRefusesBadEmailAndTakenName() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.password_xt, "abc123");
		// Each malformed address is refused in the app at once, with no waiting, and the server
		// never learns of it.
		for (String bad : new String[] { "xinren.funny.cn", "@funny.cn", "xin.ren@funnycn" }) {
			type(reg, R.id.username_xt, bad);
			reg.findViewById(R.id.reg_bt).performClick();
			assertEquals("请正确填写邮箱账号", ShadowToast.getTextOfLatestToast());
			assertEquals("用户名或密码错误", login(bad, "abc123").getString("msg"));
		}
		// A taken address is refused by the server, so this toast has to be waited for, and nobody
		// ends up logged in.
		type(reg, R.id.username_xt, "xiaoming@funny.cn");
		reg.findViewById(R.id.reg_bt).performClick();
		assertTrue(toast("该账号已被注册"));
		assertEquals(0, app.getCurrentUser().getInt("userid"));
	}

	@Test
	public void registerKeepsAChinesePassword() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.nickname_xt, "新人");
		type(reg, R.id.username_xt, "xinren@funny.cn");
		type(reg, R.id.password_xt, "笑话123");
		reg.findViewById(R.id.reg_bt).performClick();
		assertTrue(toast("注册成功"));
		// The server must keep the password exactly as typed, so logging in with its UTF-8 URL
		// encoding succeeds.
		JSONObject data = login("xinren@funny.cn", URLEncoder.encode("笑话123", "utf-8")).getJSONObject("data");
		assertEquals("新人", data.getString("nickname"));
	}

	@Test
	public void loginSignsInAndCloses() {
		LoginActivity login = open(settings(FunnyDevice.launch()), R.id.login_bt, LoginActivity.class);
		type(login, R.id.username_xt, "xiaoming@funny.cn");
		type(login, R.id.password_xt, "12345");
		// A wrong password shows the error toast and leaves the screen open.
		login.findViewById(R.id.login_bt).performClick();
		assertTrue(toast("用户名或密码错误"));
		assertFalse(login.isFinishing());
		type(login, R.id.password_xt, "123456");
		login.findViewById(R.id.login_bt).performClick();
		assertTrue(toast("登录成功"));
		assertTrue(login.isFinishing());
		assertEquals(1, app.getCurrentUser().getInt("userid"));
		assertEquals("小明", app.getCurrentUser().getString("nickname"));
	}

	@Test
	public void loginScreenLeftAndResumedSendsTheReportOnce() {
		MainActivity main = FunnyDevice.launch();
		// Reporting while logged out leads to the login screen; the test builds that screen from
		// the started intent, then pauses and resumes it before logging in with QQ.
		main.findViewById(R.id.share_bt).performClick();
		View warn = main.findViewById(R.id.warn_bt);
		assertTrue(FunnyDevice.idleUntil(warn::isShown));
		warn.performClick();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		login.pause().resume();
		ShadowToast.reset();
		login.get().findViewById(R.id.qq_login_bt).performClick();
		assertTrue(toast("举报成功"));
		// Waits one more second so that a second report would have time to appear; only one toast
		// is allowed since the reset.
		long end = System.currentTimeMillis() + 1000;
		FunnyDevice.idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void accountShowsUserBindsAndLogsOut() {
		user(1, 0);
		MainActivity main = FunnyDevice.launch();
		// Switches to the 每日囧图 list first, so the title's return to 搞笑大全 after logout can be seen.
		open(main, R.id.list_btn, ListActivity.class).findViewById(R.id.mrjt_bt).performClick();
		TextView title = (TextView) main.findViewById(R.id.title_xt);
		assertTrue(FunnyDevice.idleUntil(() -> title.getText().toString().equals("每日囧图")));
		AccountActivity acc = open(settings(main), R.id.login_bt, AccountActivity.class);
		assertTrue(FunnyDevice.texts(acc.findViewById(R.id.base_layout)).containsAll(Arrays.asList("小明", "xiaoming@funny.cn")));
		View sina = acc.findViewById(R.id.add_sina_bt), qq = acc.findViewById(R.id.add_qq_bt);
		// The Sina button's background before binding, used as the unbound look for both buttons.
		int unbound = background(sina);
		sina.performClick();
		qq.performClick();
		assertTrue(FunnyDevice.idleUntil(() -> background(sina) != unbound && background(qq) != unbound));
		assertNotEquals("", app.getSqlite().selectQQ().getString("token"));
		// Clicking a bound QQ button again unbinds it and clears its token, while Sina stays
		// bound.
		qq.performClick();
		assertEquals(unbound, background(qq));
		assertEquals("", app.getSqlite().selectQQ().getString("token"));
		assertNotEquals("", app.getSqlite().selectSina().getString("token"));
		acc.findViewById(R.id.logout_bt).performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertTrue(acc.isFinishing());
		assertTrue(FunnyDevice.idleUntil(() -> title.getText().toString().equals("搞笑大全")));
		assertEquals(0, app.getCurrentUser().getInt("userid"));
		// Making a user current again after logout shows that the Sina token was cleared as well.
		user(1, 0);
		assertEquals("", app.getSqlite().selectSina().getString("token"));
	}

	@Test
	public void sinaOrTencentUserCannotUnbindIt() {
		// Type 1 is a Sina login and type 2 a Tencent login; each refuses to unbind its own
		// account and keeps its token.
		user(7, 1);
		app.getSqlite().insertSina("t1", "60");
		AccountActivity acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("新浪微博账号登录", ((TextView) acc.findViewById(R.id.ltype_xt)).getText().toString());
		acc.findViewById(R.id.add_sina_bt).performClick();
		assertEquals("使用新浪账号登录应用后无法解绑！", ShadowToast.getTextOfLatestToast());
		assertEquals("t1", app.getSqlite().selectSina().getString("token"));
		user(8, 2);
		app.getSqlite().insertQQ("t2", "60");
		acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("腾讯微博账号登录", ((TextView) acc.findViewById(R.id.ltype_xt)).getText().toString());
		acc.findViewById(R.id.add_qq_bt).performClick();
		assertEquals("使用腾讯微博登录应用后无法解绑！", ShadowToast.getTextOfLatestToast());
		assertEquals("t2", app.getSqlite().selectQQ().getString("token"));
	}

	/**
	 * Opens the avatar chooser, checks its two items, album then camera, and picks one by index.
	 */
	private HeadActivity head(AccountActivity acc, int which) {
		acc.findViewById(R.id.head_img).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("相册", d.getListView().getAdapter().getItem(0));
		assertEquals("相机", d.getListView().getAdapter().getItem(1));
		shadowOf(d).clickOnItem(which);
		return FunnyDevice.follow(acc, HeadActivity.class);
	}

	@Test
	public void avatarFromAlbumIsUploadedAndShown() throws Exception {
		user(1, 0);
		AccountActivity acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
		HeadActivity head = head(acc, 0);
		Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		byte[] png = picture("mine.png");
		// The picked image is served from this content URI, as a gallery would serve it.
		shadowOf(head.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		head.findViewById(R.id.img_ac_cut_btn).performClick();
		assertTrue(FunnyDevice.idleUntil(head::isFinishing));
		String url = app.getCurrentUser().getString("headurl");
		assertNotEquals(HEAD, url);
		assertEquals(url, login("xiaoming@funny.cn", "123456").getJSONObject("data").getString("headurl"));
		// Once the new image loads, the account screen's head image must match the picked file's
		// top-left pixel.
		int pixel = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
		ImageView im = (ImageView) acc.findViewById(R.id.head_img);
		assertTrue(FunnyDevice.idleUntil(() -> im.getDrawable() instanceof BitmapDrawable
				&& near(((BitmapDrawable) im.getDrawable()).getBitmap().getPixel(0, 0), pixel)));
	}

	@Test
	public void avatarFromCameraOrCancelled() throws Exception {
		user(2, 0);
		AccountActivity acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
		HeadActivity head = head(acc, 0);
		// A cancelled picker closes the screen at once, with no waiting.
		shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(head.isFinishing());
		head = head(acc, 1);
		Intent shot = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		byte[] png = picture("shot.png");
		Bitmap bm = BitmapFactory.decodeByteArray(png, 0, png.length);
		shadowOf(head).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		head.findViewById(R.id.img_ac_cut_btn).performClick();
		assertTrue(FunnyDevice.idleUntil(head::isFinishing));
		String url = app.getCurrentUser().getString("headurl");
		assertNotEquals(HEAD, url);
		// Fetches the uploaded file by the last segment of its URL; the camera bitmap was saved as
		// JPEG, so the pixels are compared with near.
		byte[] up = picture(url.substring(url.lastIndexOf('/') + 1));
		assertTrue(near(bm.getPixel(0, 0), BitmapFactory.decodeByteArray(up, 0, up.length).getPixel(0, 0)));
	}

	@Test
	public void avatarUploadsFromAPhoneWhoseModelHasASpace() throws Exception {
		// A device model containing a space must not stop the upload.
		ShadowBuild.setModel("Galaxy Nexus");
		user(1, 0);
		AccountActivity acc = open(settings(FunnyDevice.launch()), R.id.login_bt, AccountActivity.class);
		HeadActivity head = head(acc, 1);
		byte[] png = picture("shot.png");
		shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeByteArray(png, 0, png.length)));
		head.findViewById(R.id.img_ac_cut_btn).performClick();
		assertTrue(FunnyDevice.idleUntil(head::isFinishing));
		assertNotEquals(HEAD, app.getCurrentUser().getString("headurl"));
	}

	@Test
	public void avatarCutOffMidwayIsFetchedAgain() throws Exception {
		byte[] png = picture("cut.png");
		// An array so that the server thread can update the count from inside the lambda.
		int[] served = { 0 };
		ServerSocket host = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				for (;;) {
					Socket s = host.accept();
					s.getInputStream().read(new byte[4096]);
					OutputStream out = s.getOutputStream();
					// Announces the whole file as one chunk; a 1000-byte file gives the size line
					// "3e8".
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ Integer.toHexString(png.length) + "\r\n").getBytes("US-ASCII"));
					// the first answer breaks off halfway
					out.write(png, 0, served[0] == 0 ? png.length / 2 : png.length);
					// Only later answers end the chunked body, so the first one reads as cut off.
					if (served[0] > 0)
						out.write("\r\n0\r\n\r\n".getBytes("US-ASCII"));
					s.close();
					served[0]++;
				}
			} catch (IOException e) {
			}
		}).start();
		try {
			// Removes the file at this path before the first account screen loads.
			new File("/sdcard/funny/image/head/cutcut.png").delete();
			app.getSqlite().insertUser(1, "xiaoming@funny.cn", "", "小明", "",
					"http://127.0.0.1:" + host.getLocalPort() + "/cut/cut.png", 0);
			app.refreshUser();
			Robolectric.buildActivity(AccountActivity.class).setup();
			// The first screen's request gets the cut answer, and the pause gives the app time to
			// handle it before a second screen loads.
			assertTrue(FunnyDevice.idleUntil(() -> served[0] == 1));
			Thread.sleep(500);
			ImageView im = (ImageView) Robolectric.buildActivity(AccountActivity.class).setup().get()
					.findViewById(R.id.head_img);
			// The second screen must show the full image, checked at one pixel.
			int corner = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(95, 71);
			assertTrue(FunnyDevice.idleUntil(() -> im.getDrawable() instanceof BitmapDrawable
					&& near(((BitmapDrawable) im.getDrawable()).getBitmap().getPixel(95, 71), corner)));
		} finally {
			// Closing the socket makes accept throw, which ends the server thread.
			host.close();
		}
	}
}
