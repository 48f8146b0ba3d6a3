/*
 * Checks the settings screen, reached from the main screen through the column list: the screen
 * each row opens, the cache size label and its clearing, the Wi-Fi switch, feedback sent to the
 * local server with its input checks, and the version shown on the about screen. settings walks
 * the same taps a user makes, while tests that need only one screen's behaviour build that screen
 * directly.
 */
package com.ralrelix.funny;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelix.funny.db.Const;
import com.ralrelix.funny.server.FunnyDevice;
import com.ralrelix.funny.server.FunnyServer;
import com.ralrelix.funny.widget.LButton;
import com.ralrelix.funny2.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		FunnyServer.start();
		FunnyServer.reset();
	}

	private static SettingActivity settings() {
		MainActivity main = FunnyDevice.launch();
		main.findViewById(R.id.list_btn).performClick();
		ListActivity list = FunnyDevice.follow(main, ListActivity.class);
		list.findViewById(R.id.setting_bt).performClick();
		return FunnyDevice.follow(list, SettingActivity.class);
	}

	/**
	 * Clicks a row and returns the class of the next started intent without following it; each
	 * call consumes one intent.
	 */
	private static String opened(SettingActivity s, int id) {
		s.findViewById(id).performClick();
		return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		SettingActivity s = settings();
		assertEquals(LoginActivity.class.getName(), opened(s, R.id.login_bt));
		s.findViewById(R.id.weibo_bt).performClick();
		Intent web = shadowOf(s).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The Weibo row opens WebActivity and passes its title as the "text" extra.
		assertEquals("官方微博", web.getStringExtra("text"));
		assertEquals(BackActivity.class.getName(), opened(s, R.id.reback_bt));
		assertEquals(AboutActivity.class.getName(), opened(s, R.id.about_bt));
	}

	@Test
	public void clearCacheShowsAndEmptiesIt() throws Exception {
		// 3 << 20 is 3,145,728 bytes; setLength gives the file that size without writing data, and
		// the file is made before the screen opens so that the label computed there already counts
		// it.
		File big = new File("/sdcard/funny/image/low/big.jpg1");
		try (RandomAccessFile r = new RandomAccessFile(big, "rw")) {
			r.setLength(3 << 20);
		}
		SettingActivity s = settings();
		View cache = s.findViewById(R.id.cache_bt);
		// Text 1 of the cache row is the size label; the number before "MB" is parsed and must be
		// at least 3.
		String shown = FunnyDevice.texts(cache).get(1);
		assertTrue(shown, shown.endsWith("MB") && Float.parseFloat(shown.replace("MB", "")) >= 3);
		cache.performClick();
		assertFalse(big.exists());
		assertTrue(FunnyDevice.texts(cache).contains("0.00MB"));
	}

	@Test
	public void iconTextFromTheLayoutShowsAndUpdates() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Text and icon_text from the attribute set become the button's two texts; setIconText
		// replaces only the second.
		LButton bt = new LButton(s, Robolectric.buildAttributeSet().addAttribute(R.attr.text, "清除缓存")
				.addAttribute(R.attr.icon_text, "0.00MB").build());
		assertEquals("[清除缓存, 0.00MB]", FunnyDevice.texts(bt).toString());
		bt.setIconText("1.50MB");
		assertEquals("[清除缓存, 1.50MB]", FunnyDevice.texts(bt).toString());
	}

	/**
	 * Returns the ColorDrawable color of the first Button child, or 0 if there is none; a
	 * background of another drawable type fails the cast.
	 */
	private static int color(View v) {
		ViewGroup g = (ViewGroup) v;
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof Button)
				return ((ColorDrawable) g.getChildAt(i).getBackground()).getColor();
		return 0;
	}

	@Test
	public void wifiSwitchFlips() {
		SettingActivity s = settings();
		View wifi = s.findViewById(R.id.wifi_bt);
		// The starting state is recorded so the two clicks are checked against it and Const.WIFI
		// is left as it was found.
		boolean was = Const.WIFI;
		int c = color(wifi);
		wifi.performClick();
		assertEquals(!was, Const.WIFI);
		assertNotEquals(c, color(wifi));
		wifi.performClick();
		assertEquals(was, Const.WIFI);
		assertEquals(c, color(wifi));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.reback_bt).performClick();
		BackActivity b = FunnyDevice.follow(s, BackActivity.class);
		((EditText) b.findViewById(R.id.email)).setText("13812345678");
		((EditText) b.findViewById(R.id.a_back_content_edText)).setText("很好笑");
		b.findViewById(R.id.activity_content_btn).performClick();
		assertTrue(FunnyDevice.idleUntil(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(b.isFinishing());
		// The server keeps the received feedback in a private static field, read here by
		// reflection; its text must hold both the content and the email.
		Field kept = FunnyServer.class.getDeclaredField("feedback");
		kept.setAccessible(true);
		assertTrue(kept.get(null).toString().contains("content=很好笑, email=13812345678"));
	}

	@Test
	public void feedbackChecksInput() {
		BackActivity b = Robolectric.buildActivity(BackActivity.class).setup().get();
		EditText email = (EditText) b.findViewById(R.id.email);
		EditText content = (EditText) b.findViewById(R.id.a_back_content_edText);
		content.setText("很好笑");
		// Content is filled while each of these four emails is tried, so the toast can only come
		// from the email check; afterwards a valid address with empty content reaches the content
		// check.
		for (String bad : new String[] { "", "a@b", "1381234567", "12812345678" }) {
			email.setText(bad);
			b.findViewById(R.id.activity_content_btn).performClick();
			assertEquals(bad, "请填写Email或手机号码", ShadowToast.getTextOfLatestToast());
		}
		email.setText("xiao.ming@funny.cn");
		content.setText("");
		b.findViewById(R.id.activity_content_btn).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsManifestVersion() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.about_bt).performClick();
		AboutActivity a = FunnyDevice.follow(s, AboutActivity.class);
		// The expected version is read from the package manager, i.e. from the manifest.
		String v = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		assertEquals(v, ((TextView) a.findViewById(R.id.text)).getText().toString());
	}
}
