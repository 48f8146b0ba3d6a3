/*
 * Drives the music screens through Robolectric against the local test server. It checks what each
 * screen lists, that an unpaid order is refused, that a paid order downloads a file byte-identical
 * to the server's copy, and that a preview starts a media player on the server's preview file.
 * CPManagerInterface.paid is a static flag shared by every test, so setUp and tearDown clear it,
 * and order lowers it again after raising it. Most tests follow one pattern: a Runnable opens a
 * song's dialog, press clicks one of its buttons and idles until a condition holds, and preview
 * and order are built on press.
 */
package com.ralrelix.funny;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cmsc.cmmusic.common.CPManagerInterface;
import com.ralrelix.funny.server.FunnyDevice;
import com.ralrelix.funny.server.FunnyServer;
import com.ralrelix.funny.util.zhongyin.Download;
import com.ralrelix.funny.util.zhongyin.TuijianMusicActivity;
import com.ralrelix.funny.widget.MusicItem;
import com.ralrelix.funny2.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Base URL of the server's music files: a song is MUSIC + id + ".mp3" and its preview MUSIC +
	 * id + "_pre.mp3", as preview and order build them.
	 */
	static final String MUSIC = "http://127.0.0.1:18080/Funny/music/";

	@Before
	public void setUp() {
		FunnyServer.start();
		FunnyServer.reset();
		CPManagerInterface.paid = false;
	}

	@After
	public void tearDown() {
		CPManagerInterface.paid = false;
	}

	@Test
	public void recommendedMusicInitsListsAndSellsTheFullSong() throws Exception {
		TuijianMusicActivity t = tuijian();
		AlertDialog init = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("结果", shadowOf(init).getTitle());
		assertTrue(shadowOf(init).getMessage().toString().contains("初始化成功，未订购"));
		ListView list = t.findViewById(R.id.list);
		assertEquals(Arrays.asList("就这样吧", "熊胡杰", "更多", "情书4", "诶姆", "更多", "闷酒", "邓育彬"), FunnyDevice.texts(list).subList(0, 8));
		View row = list.getChildAt(2);
		// The row click and the quanqu_img click sit in one Runnable, so every press inside order
		// repeats both steps before it reads the latest dialog.
		AlertDialog d = order(() -> {
			list.performItemClick(row, 2, 2);
			row.findViewById(R.id.quanqu_img).performClick();
		}, "下载全曲", "未订购！", "闷酒", "60081602673");
		assertEquals("下载全曲", shadowOf(d).getTitle());
		assertEquals("邓育彬", shadowOf(d).getMessage());
	}

	@Test
	public void ringTonePreviewsAndSellsLikeTheFullSong() throws Exception {
		TuijianMusicActivity t = tuijian();
		ListView list = t.findViewById(R.id.list);
		View row = list.getChildAt(0);
		Runnable open = () -> {
			list.performItemClick(row, 0, 0);
			row.findViewById(R.id.lingsheng_img).performClick();
		};
		// The ring-tone dialog serves both the preview (neutral button) and the order (positive
		// button), with the same id 60081602675.
		preview(open, "试听/下载振铃", "60081602675");
		AlertDialog d = order(open, "试听/下载振铃", "未订购！", "就这样吧", "60081602675");
		assertEquals("铃声下载", shadowOf(d).getTitle());
		assertEquals("熊胡杰", shadowOf(d).getMessage());
	}

	@Test
	public void monthlyPackagesShowPreviewAndSell() throws Exception {
		List<Class<? extends Activity>> screens = Arrays.asList(com.ralrelix.funny.util.zhongyin.Baoyue1Activity.class,
				com.ralrelix.funny.util.zhongyin.Baoyue2Activity.class, com.ralrelix.funny.util.zhongyin.Baoyue3Activity.class);
		String[][] first = { { "流行经典2元包", "最后的演出", "苏子扬", "60070400459" },
				{ "唱响主旋律3元包", "单身日记", "安心亚", "60084703577" }, { "国粹8元包", "斩断情丝", "李丁", "60070400456" } };
		// Each row of first pairs with screens[i] as package name, first song, singer and song id;
		// the screens are built directly with init=true rather than through the menu.
		for (int i = 0; i < 3; i++) {
			Activity a = Robolectric.buildActivity(screens.get(i), new Intent().putExtra("init", true)).setup().get();
			// Idling the main looper runs the work the screen posted during setup before its texts
			// are read.
			shadowOf(Looper.getMainLooper()).idle();
			List<String> texts = FunnyDevice.texts(a.findViewById(android.R.id.content));
			assertTrue(texts.get(1).contains(first[i][0]));
			// Texts 5 and 6 are the first song and its singer, e.g. "最后的演出" and "苏子扬" for the
			// first package.
			assertEquals(Arrays.asList(first[i][1], first[i][2]), texts.subList(5, 7));
			ListView list = a.findViewById(R.id.list);
			Runnable open = () -> list.performItemClick(list.getChildAt(0), 0, 0);
			preview(open, "试听/下载", first[i][3]);
			// The second package is covered by secondPackageDownloadsTheRingToneOnConfirm, where a
			// paid confirm ends in a success toast and a ring-tone file instead of the dialog that
			// order expects.
			if (i != 1) {
				AlertDialog d = order(open, "试听/下载", "试听下载失败！", first[i][1], first[i][3]);
				assertEquals(first[i][2], shadowOf(d).getTitle());
				// The download dialog is titled with the singer, and its message holds the song's
				// server URL, e.g. MUSIC + "60070400459.mp3" for the first package.
				assertTrue(shadowOf(d).getMessage().toString().contains(MUSIC + first[i][3] + ".mp3"));
			}
		}
	}

	@Test
	public void musicPackagesOpenWithTitleTextSongsAndRefuseToSell() {
		// MusicActivity and Baoyue1Activity to Baoyue5Activity here are the classes of this
		// package, not the zhongyin ones used above.
		MusicActivity m = Robolectric.buildActivity(MusicActivity.class).setup().get();
		View root = m.findViewById(android.R.id.content);
		assertTrue(FunnyDevice.idleUntil(() -> FunnyDevice.texts(root).contains("推荐音乐")));
		assertEquals(Arrays.asList("推荐音乐", "流行经典2元包"), FunnyDevice.texts(root).subList(1, 3));
		assertEquals(Arrays.asList("等不来的你", "夏后", "更多", "我一直在"), FunnyDevice.texts(m.findViewById(R.id.list)).subList(0, 4));
		int[] pictures = { R.id.bao1_img, R.id.bao2_img, R.id.bao3_img, R.id.bao4_img, R.id.bao5_img };
		int[] titles = { R.string.baoyue1, R.string.baoyue2, R.string.baoyue3, R.string.baoyue4, R.string.baoyue5 };
		List<Class<? extends Activity>> screens = Arrays.asList(Baoyue1Activity.class, Baoyue2Activity.class,
				Baoyue3Activity.class, Baoyue4Activity.class, Baoyue5Activity.class);
		String[] songs = { "最后的演出", "朋友十年", "妹子", "那又怎样呢", "白蜡烛" };
		// Each picture opens its package screen; the title string must be text 1 and appear inside
		// text 2, the first song is text 6, and the buy button answers every package with the same
		// "无法订购" toast.
		for (int i = 0; i < 5; i++) {
			m.findViewById(pictures[i]).performClick();
			Activity b = FunnyDevice.follow(m, screens.get(i));
			String title = b.getString(titles[i]);
			View screen = b.findViewById(android.R.id.content);
			assertTrue(FunnyDevice.idleUntil(() -> FunnyDevice.texts(screen).contains(title)));
			List<String> texts = FunnyDevice.texts(screen);
			assertEquals(title, texts.get(1));
			assertTrue(texts.get(2).contains(title));
			assertEquals(songs[i], texts.get(6));
			b.findViewById(R.id.goumai).performClick();
			assertEquals("无法订购", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void musicItemMadeInCodeOpensAndClosesItsLowerPanel() {
		MusicActivity m = Robolectric.buildActivity(MusicActivity.class).setup().get();
		// The widget MusicItem is built with only a context; two clicks on xiala_img must show
		// layout_xia and then hide it again.
		MusicItem item = new MusicItem(m);
		View lower = item.findViewById(R.id.layout_xia);
		item.findViewById(R.id.xiala_img).performClick();
		assertEquals(View.VISIBLE, lower.getVisibility());
		item.findViewById(R.id.xiala_img).performClick();
		assertEquals(View.GONE, lower.getVisibility());
	}

	@Test
	public void refusesWithoutInitAndReportsAFailedDownload() throws Exception {
		// With init=false the buy button answers at once with the "初始化失败！" toast.
		Activity b2 = Robolectric.buildActivity(com.ralrelix.funny.util.zhongyin.Baoyue2Activity.class,
				new Intent().putExtra("init", false)).setup().get();
		b2.findViewById(R.id.goumai).performClick();
		assertEquals("初始化失败！", ShadowToast.getTextOfLatestToast());
		Activity b1 = Robolectric.buildActivity(com.ralrelix.funny.util.zhongyin.Baoyue1Activity.class,
				new Intent().putExtra("init", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = b1.findViewById(R.id.list);
		String path = Download.downloadPath;
		// blocker is a regular file, so blocker + "/" names a folder inside a file, and saving the
		// song there fails.
		File blocker = File.createTempFile("music", ".mp3");
		Download.downloadPath = blocker + "/";
		// Paid, so the positive button opens a second dialog instead of a refusal; the predicate
		// waits for that new dialog.
		CPManagerInterface.paid = true;
		try {
			press(() -> list.performItemClick(list.getChildAt(0), 0, 0), "试听/下载", BUTTON_POSITIVE,
					q -> ShadowAlertDialog.getLatestAlertDialog() != q);
			ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
			assertTrue(FunnyDevice.idleUntil(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			Download.downloadPath = path;
			blocker.delete();
		}
	}

	@Test
	public void recommendedMusicEndsItsInitThread() throws Exception {
		tuijian();
		// Looks up the screen's init thread among all live threads by class name and waits up to
		// 5000 ms for it; a thread that has already ended is no longer listed, and the loop then
		// checks nothing.
		for (Thread th : Thread.getAllStackTraces().keySet()) {
			if (th.getClass().getName().endsWith("TuijianMusicActivity$InitThread")) {
				th.join(5000);
				assertFalse(th.isAlive());
			}
		}
	}

	@Test
	public void secondPackageDownloadsTheRingToneOnConfirm() throws Exception {
		Activity b2 = Robolectric.buildActivity(com.ralrelix.funny.util.zhongyin.Baoyue2Activity.class,
				new Intent().putExtra("init", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = b2.findViewById(R.id.list);
		// The old file is deleted first so that the byte comparison below can only pass on a file
		// written by this run.
		File file = new File(Download.downloadPath + "单身日记(振铃).mp3");
		file.delete();
		CPManagerInterface.paid = true;
		// On this screen a paid confirm downloads directly, so the predicate waits for the "下载成功！"
		// toast instead of a dialog.
		press(() -> list.performItemClick(list.getChildAt(0), 0, 0), "试听/下载", BUTTON_POSITIVE,
				q -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
		try (InputStream in = new URL(MUSIC + "60084703577.mp3").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void musicItemMadeInCodeOpensItsLowerRow() {
		// A bare Activity hosts the zhongyin MusicItem; one click on xiala_img must make
		// layout_xia visible.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View item = new com.ralrelix.funny.util.zhongyin.MusicItem(a);
		item.findViewById(R.id.xiala_img).performClick();
		assertEquals(View.VISIBLE, item.findViewById(R.id.layout_xia).getVisibility());
	}

	private TuijianMusicActivity tuijian() {
		// Reaches the recommended-music screen from the list screen's music button and waits until
		// its first dialog exists; callers then read that dialog as the latest one.
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		list.findViewById(R.id.commandMusic_bt).performClick();
		TuijianMusicActivity t = FunnyDevice.follow(list, TuijianMusicActivity.class);
		assertTrue(FunnyDevice.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return t;
	}

	// opens the song's question and clicks one of its buttons
	private static void press(Runnable open, String ask, int button, Predicate<AlertDialog> until) {
		open.run();
		// d is taken before the click, so a predicate can compare the latest dialog with it to
		// notice a newly opened one.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ask, shadowOf(d).getTitle());
		d.getButton(button).performClick();
		assertTrue(FunnyDevice.idleUntil(() -> until.test(d)));
	}

	private static void preview(Runnable open, String ask, String id) {
		// Registers the preview file with a 1000 ms duration and no preparation delay, so the
		// shadow player can prepare and start.
		DataSource pre = DataSource.toDataSource(MUSIC + id + "_pre.mp3");
		ShadowMediaPlayer.addMediaInfo(pre, new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A one-element array lets the create listener, a lambda, store the shadow of the player
		// the screen creates.
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = s);
		// The neutral button is the preview; once the player reaches STARTED, its data source must
		// be the preview URL.
		press(open, ask, BUTTON_NEUTRAL, q -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(pre, player[0].getDataSource());
	}

	// unpaid: the refusal; paid: the download dialog, whose 下载 saves the song
	private static AlertDialog order(Runnable open, String ask, String refusal, String song, String id) throws Exception {
		File file = new File(Download.downloadPath + song + ".mp3");
		file.delete();
		// Clears earlier toasts so a leftover toast with the same text cannot satisfy the first
		// wait.
		ShadowToast.reset();
		press(open, ask, BUTTON_POSITIVE, q -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		CPManagerInterface.paid = true;
		// The second press, now paid, must open a new dialog rather than show the refusal.
		press(open, ask, BUTTON_POSITIVE, q -> ShadowAlertDialog.getLatestAlertDialog() != q);
		// paid is lowered at once, so any later press in the same test takes the unpaid path
		// again.
		CPManagerInterface.paid = false;
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(BUTTON_NEUTRAL).performClick();
		// The success toast names the download folder, so the expected text is built from
		// Download.downloadPath.
		String done = "下载成功,请在" + Download.downloadPath + "中查看！";
		assertTrue(FunnyDevice.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(ShadowToast.showedToast("开始下载"));
		// The saved file must match the bytes the server serves for the song id.
		try (InputStream in = new URL(MUSIC + id + ".mp3").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		return d;
	}
}
