/*
 * Covers the trends screen opened from the column list: the praise list, the message tab, the
 * own-comments tab with its sign-in step and long-press delete, and the column list's other
 * buttons. Helpers imported from FeedTest (columns, item, shows, toast, login, server) handle
 * navigation and checks; setUp resets the server and opens main and a column list before each
 * test.
 */
package com.ralrelix.funny;

import static com.ralrelix.funny.FeedTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralrelix.funny.server.FunnyDevice;
import com.ralrelix.funny.server.FunnyServer;
import com.ralrelix.funny.util.zhongyin.TuijianMusicActivity;
import com.ralrelix.funny2.R;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TrendsTest {
	MainActivity main;
	ListActivity list;
	TrendsActivity trends;
	View tab;

	@Before
	public void setUp() {
		FunnyServer.start();
		FunnyServer.reset();
		main = FunnyDevice.launch();
		list = columns(main);
	}

	/**
	 * Clicks trends_bt on the current list field, so tests first call columns(main) again whenever
	 * they have left that list.
	 */
	void openTrends() {
		list.findViewById(R.id.trends_bt).performClick();
		trends = FunnyDevice.follow(list, TrendsActivity.class);
		tab = trends.findViewById(R.id.main_layout);
	}

	/**
	 * Returns the resource the empty-state image was created from (e.g. R.drawable.nomsg or
	 * R.drawable.nocomment), or 0 when that view is missing or hidden, i.e. when the tab shows
	 * content.
	 */
	int stateImage() {
		View img = ((ViewGroup) ((ViewGroup) tab).getChildAt(0)).getChildAt(1);
		return img != null && img.isShown() ? shadowOf(img.getBackground()).getCreatedFromResId() : 0;
	}

	@Test
	public void praisesAndMessagesTabs() throws Exception {
		openTrends();
		assertTrue(FunnyDevice.idleUntil(() -> stateImage() == R.drawable.nomsg));
		list = columns(main);
		list.findViewById(R.id.mrjt_bt).performClick();
		// The two praise clicks below need items of the 每日囧图 column, so the test waits for one of
		// them in the feed first.
		assertTrue(FunnyDevice.idleUntil(() -> shows(main.findViewById(R.id.wscroll), "这只狗狗")));
		item(main.findViewById(R.id.wscroll), "这只狗狗").findViewById(R.id.praise_bt).performClick();
		assertTrue(toast("赞成功"));
		item(main.findViewById(R.id.wscroll), "停车技术").findViewById(R.id.praise_bt).performClick();
		assertTrue(toast("赞成功"));
		list = columns(main);
		openTrends();
		assertTrue(FunnyDevice.idleUntil(() -> !FunnyDevice.texts(tab).isEmpty()));
		assertEquals("[每日囧图:点击查看, 每日囧图:点击查看]", FunnyDevice.texts(tab).toString());
		trends.findViewById(R.id.trends_bt).performClick();
		assertTrue(FunnyDevice.idleUntil(() -> stateImage() == R.drawable.nomsg));
		// Praises comment 1 on news 21 as user 2 directly on the server, so the signed-in user
		// gets a message without a second client.
		new URL("http://127.0.0.1:18080/Funny/comment.do?method=praise&news_id=21&comment_id=1&from_user_id=2").openStream().close();
		trends.findViewById(R.id.comment_bt).performClick();
		// The comment tab needs sign-in: clicking it opens LoginActivity, and the helper completes
		// the login there.
		login(FunnyDevice.follow(trends, LoginActivity.class));
		trends.findViewById(R.id.trends_bt).performClick();
		assertTrue(FunnyDevice.idleUntil(() -> !FunnyDevice.texts(tab).isEmpty()));
		assertEquals("[小红非常赞同你的评论]", FunnyDevice.texts(tab).toString());
		assertEquals(0, stateImage());
		item(tab.findViewById(R.id.wscroll), "小红").performClick();
		// Clicking the message opens ContentActivity for the praised news, id 21.
		assertEquals(21, FunnyDevice.follow(trends, ContentActivity.class).getIntent().getIntExtra("newsid", 0));
	}

	@Test
	public void myCommentsNeedLoginAndLongPressDeletesOwnComment() throws Exception {
		openTrends();
		trends.findViewById(R.id.comment_bt).performClick();
		login(FunnyDevice.follow(trends, LoginActivity.class));
		trends.findViewById(R.id.comment_bt).performClick();
		// After sign-in the comment tab lists the user's one comment, with its praise count, news
		// text, author, time and comment text.
		assertTrue(FunnyDevice.idleUntil(() -> shows(tab, "3 赞")));
		assertEquals("[3 赞, 老师：“小明，用‘果然’造个句。”小明：“先吃水果，然后喝凉水。”老师：“果然呢？”小明：“果然拉肚子了。”, 小明, 2013-06-20 09:50:00, 哈哈，果然如此]",
				FunnyDevice.texts(tab).toString());
		// A long press shows a confirm panel asking "是否删除该评论？"; confirming empties the tab to the
		// nocomment image, and the server's comment query for user 1 is checked for code
		// CODE_0001.
		item(tab.findViewById(R.id.wscroll), "3 赞").performLongClick();
		View confirm = trends.findViewById(R.id.confirm_bt);
		assertTrue(FunnyDevice.idleUntil(confirm::isShown));
		assertTrue(FunnyDevice.texts(trends.findViewById(R.id.base_layout)).contains("是否删除该评论？"));
		confirm.performClick();
		assertTrue(FunnyDevice.idleUntil(() -> stateImage() == R.drawable.nocomment));
		assertEquals("CODE_0001", server("user.do?method=comments&user_id=1").getString("code"));
	}

	@Test
	public void columnListShowsNicknameAndOpensItsScreens() {
		// Before any sign-in the column list shows no nickname.
		assertTrue(FunnyDevice.texts(list.findViewById(R.id.name_text)).isEmpty());
		list.findViewById(R.id.command_bt).performClick();
		WebActivity web = FunnyDevice.follow(list, WebActivity.class);
		assertEquals("[推荐应用]", FunnyDevice.texts(web.findViewById(R.id.title_xt)).toString());
		assertEquals("http://127.0.0.1:18080/Funny/moreapp.jsp", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		list.findViewById(R.id.setting_bt).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.commandMusic_bt).performClick();
		assertEquals(TuijianMusicActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.download_migu).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认下载咪咕音乐？", shadowOf(ask).getMessage());
		// Nothing is started until the dialog's positive button is pressed.
		assertNull(shadowOf(list).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://api.music.example:9890/MobileMusic503_014732W_cp25.apk", download.getDataString());
		openTrends();
		trends.findViewById(R.id.comment_bt).performClick();
		login(FunnyDevice.follow(trends, LoginActivity.class));
		// After sign-in, a freshly opened column list shows the nickname "小明".
		assertEquals("[小明]", FunnyDevice.texts(columns(main).findViewById(R.id.name_text)).toString());
	}
}
