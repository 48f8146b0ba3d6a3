/*
 * Robolectric tests of the start-up path: LanuchActivity checks the app version with the server,
 * may offer and download an update, and then moves on to the start ad (Ad) or to MainActivity. Ad
 * shows the ad image and opens the ad page in WebActivity, and Ad_userId shows a different set of
 * rows for each type. Tests steer each run through the static FunnyServer.latestVersion and by
 * stopping the server, and they read the ad data left in the static AdStartBean fields. Because
 * both are static and outlive a test, setUp clears the ad fields and tearDown puts the version
 * back.
 */
package com.ralrelix.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrelix.funny.server.FunnyDevice;
import com.ralrelix.funny.server.FunnyServer;
import com.ralrelix.funny2.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		FunnyServer.start();
		FunnyServer.reset();
		AdStartBean.image_url = null;
		AdStartBean.web_url = null;
	}

	@After
	public void tearDown() {
		// Restores 1.0, the version the app sends in its check, so later tests see no update
		// offered.
		FunnyServer.latestVersion = "1.0";
	}

	/**
	 * Unlike FeedTest.server, reads the given URL as is, without adding paging parameters.
	 */
	private static JSONObject ask(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "utf-8"));
		}
	}

	private static LanuchActivity launcher() {
		// setup() runs the activity through its start-up lifecycle, so the version check starts
		// right away.
		return Robolectric.buildActivity(LanuchActivity.class).setup().get();
	}

	@Test
	public void updateConfirmDownloadsTheApkAndStartsTheInstall() throws Exception {
		// A newer version on the server makes the launcher offer an update; the old APK is deleted
		// so its length below proves a fresh download.
		FunnyServer.latestVersion = "2.0";
		File apk = new File("/sdcard/funny/funny.apk");
		apk.delete();
		LanuchActivity launcher = launcher();
		TextView text = (TextView) launcher.findViewById(R.id.content_xt);
		assertTrue(FunnyDevice.idleUntil(() -> text.isShown()));
		// The dialog shows the content text the server returns for a version=1.0 check.
		assertEquals(ask(launcher.getString(R.string.IP) + "sys.do?method=version&version=1.0")
				.getJSONObject("data").getString("content"), text.getText().toString());
		launcher.findViewById(R.id.confirm_bt).performClick();
		assertFalse(text.isShown());
		assertTrue(launcher.findViewById(R.id.dl_layout).isShown());
		assertTrue(FunnyDevice.idleUntil(() -> "文件下载完成".equals(ShadowToast.getTextOfLatestToast())));
		ProgressBar pb = (ProgressBar) launcher.findViewById(R.id.down_pb);
		// The served file is 8192 bytes, and a progress equal to its maximum is shown as 100%.
		assertEquals(8192, pb.getMax());
		assertEquals(8192, pb.getProgress());
		assertEquals("100%", ((TextView) launcher.findViewById(R.id.tv)).getText().toString());
		assertEquals(8192, apk.length());
		Intent install = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///sdcard/funny/funny.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void launchGoesOnAfterCancelOrAfterThePauseWhenCurrent() {
		FunnyServer.latestVersion = "2.0";
		LanuchActivity launcher = launcher();
		// Waits for both the dialog and the ad data, so that cancelling can go straight on to the
		// ad.
		assertTrue(FunnyDevice.idleUntil(() -> launcher.findViewById(R.id.content_xt).isShown() && AdStartBean.image_url != null));
		launcher.findViewById(R.id.cancel_bt).performClick();
		FunnyDevice.follow(launcher, Ad.class);
		assertFalse(launcher.findViewById(R.id.dl_layout).isShown());
		FunnyServer.latestVersion = "1.0";
		// With the current version reported, no dialog appears, and the ad still comes only after
		// at least 2000 ms.
		LanuchActivity current = launcher();
		long start = SystemClock.uptimeMillis();
		FunnyDevice.follow(current, Ad.class);
		assertTrue(SystemClock.uptimeMillis() - start >= 2000);
		assertFalse(current.findViewById(R.id.content_xt).isShown());
	}

	@Test
	public void failedUpdateDownloadSaysSoAndGoesOn() {
		FunnyServer.latestVersion = "2.0";
		LanuchActivity launcher = launcher();
		assertTrue(FunnyDevice.idleUntil(() -> launcher.findViewById(R.id.content_xt).isShown() && AdStartBean.image_url != null));
		// Stopped only after the dialog is shown, so the version check succeeds and only the
		// download fails.
		FunnyServer.stop();
		try {
			launcher.findViewById(R.id.confirm_bt).performClick();
			assertTrue(FunnyDevice.idleUntil(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast())));
			FunnyDevice.follow(launcher, Ad.class);
		} finally {
			FunnyServer.start();
		}
	}

	@Test
	public void launchGoesOnWhenOnlyTheVersionCheckFails() {
		// the server errs on the version check; the start ad still comes
		FunnyServer.latestVersion = null;
		LanuchActivity launcher = launcher();
		FunnyDevice.follow(launcher, Ad.class);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void startAdShowsTheServersImageAndOpensItsPageOnTap() throws Exception {
		// What the ad endpoint returns is compared with what the launcher stored in AdStartBean.
		JSONObject answer = ask(AppConstants.AD_URL);
		Ad ad = FunnyDevice.follow(launcher(), Ad.class);
		assertEquals(answer.getString("logo_url"), AdStartBean.image_url);
		assertEquals(answer.getString("webview_url"), AdStartBean.web_url);
		ImageView img = (ImageView) ad.findViewById(R.id.img);
		assertTrue(FunnyDevice.idleUntil(() -> img.getDrawable() != null));
		img.performClick();
		Intent page = shadowOf(ad).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(AdStartBean.web_url, page.getStringExtra("url"));
		// The tap starts WebActivity and then MainActivity, and the ad finishes.
		assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void launchGoesOnToMainWhenTheServerIsDown() {
		FunnyServer.stop();
		try {
			LanuchActivity launcher = launcher();
			FunnyDevice.follow(launcher, MainActivity.class);
			// Waits 3000 ms after MainActivity starts to check that the launcher starts nothing
			// else later.
			long end = SystemClock.uptimeMillis() + 3000;
			FunnyDevice.idleUntil(() -> SystemClock.uptimeMillis() > end);
			assertNull(shadowOf(launcher).getNextStartedActivity());
		} finally {
			FunnyServer.start();
		}
	}

	@Test
	public void adUserIdShowsTheRowsOfItsTypeAndGoesBackToMain() {
		int[] ids = { R.id.ll_user_id, R.id.ll_user_pwd, R.id.ad_user_pwd, R.id.ll_user_lianjie, R.id.ll_libiao,
				R.id.ad_gift_title };
		// One flag per row in ids, '1' meaning visible: type 1 shows the first four rows and type
		// 2 the last three.
		String[] shown = { "111100", "000111" };
		for (int type = 1; type <= 2; type++) {
			Intent intent = new Intent().putExtra("type", type);
			Activity a = Robolectric.buildActivity(Ad_userId.class, intent).setup().get();
			for (int i = 0; i < ids.length; i++) {
				// The "type:i" message tells which row failed.
				assertEquals(type + ":" + i, shown[type - 1].charAt(i) == '1',
						a.findViewById(ids[i]).getVisibility() == View.VISIBLE);
			}
			a.findViewById(R.id.ad_btn_back_main).performClick();
			assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void webActivityShowsItsTitleAndLoadsItsUrl() {
		// Set directly so Ad can be built on its own, without the launcher fetching the ad data.
		AdStartBean.image_url = "http://127.0.0.1:18080/Funny/img/ad.png";
		AdStartBean.web_url = "http://127.0.0.1:18080/Funny/ad.html";
		Ad ad = Robolectric.buildActivity(Ad.class).setup().get();
		ad.findViewById(R.id.img).performClick();
		WebActivity web = FunnyDevice.follow(ad, WebActivity.class);
		// The page title comes from the ad title string resource.
		assertEquals(ad.getString(R.string.title_activity_ad),
				((TextView) web.findViewById(R.id.title_xt)).getText().toString());
		assertEquals(AdStartBean.web_url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
