/*
 * Robolectric tests of the main news feed, plus the shared helpers that CommentTest uses through a
 * static import. Each test launches a fresh MainActivity against a started and reset FunnyServer
 * and keeps its AutoVerticalScroll list in feed. The helpers find views by the start of their
 * text, wait for a toast, log in with a fixed test account and read the server's JSON directly
 * over HTTP, so assertions can check both what the screen shows and what the server stored. share
 * opens a feed item's share dialog, whose sms, email, report and save buttons the tests then
 * press.
 */
package com.ralrelix.funny;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.gf.receiver.Broad;
import com.android.gf.widget.AutoVerticalScroll;
import com.android.gf.widget.Widget;
import com.ralrelix.funny.server.FunnyDevice;
import com.ralrelix.funny.server.FunnyServer;
import com.ralrelix.funny.widget.FEditText;
import com.ralrelix.funny.widget.NewsItem;
import com.ralrelix.funny2.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	MainActivity main;
	AutoVerticalScroll feed;

	@Before
	public void setUp() {
		FunnyServer.start();
		FunnyServer.reset();
		main = FunnyDevice.launch();
		feed = (AutoVerticalScroll) main.findViewById(R.id.wscroll);
	}

	/**
	 * True when any text that FunnyDevice.texts collects from v begins with the given prefix.
	 */
	static boolean shows(View v, String start) {
		return FunnyDevice.texts(v).stream().anyMatch(s -> s.startsWith(start));
	}

	/**
	 * Returns the first widget whose view matches, so a prefix shared by two items picks the
	 * earlier one; the cast requires an AutoVerticalScroll.
	 */
	static View item(View list, String start) {
		for (Widget w : ((AutoVerticalScroll) list).getWidgets())
			if (shows(w.getView(), start))
				return w.getView();
		throw new AssertionError(start);
	}

	/**
	 * The query must already contain '?', because the paging and device parameters (page 1, size
	 * 10) are appended with '&'; the body is decoded as UTF-8.
	 */
	static JSONObject server(String query) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:18080/Funny/" + query
				+ "&current=1&pagesize=10&usercode=02:00:00:00:00:00").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "utf-8"));
		}
	}

	/**
	 * Fills in and submits the test account, then waits until LoginActivity is finishing, which is
	 * how the test knows the login was accepted.
	 */
	static void login(LoginActivity login) {
		((FEditText) login.findViewById(R.id.username_xt)).getEditText().setText("xiaoming@funny.cn");
		((FEditText) login.findViewById(R.id.password_xt)).getEditText().setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		assertTrue(FunnyDevice.idleUntil(login::isFinishing));
	}

	static boolean toast(String text) {
		// Compares only the latest toast, so an older toast with the same text still satisfies it
		// unless ShadowToast was reset.
		return FunnyDevice.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static ListActivity columns(MainActivity main) {
		main.findViewById(R.id.list_btn).performClick();
		return FunnyDevice.follow(main, ListActivity.class);
	}

	/**
	 * Returns the sms button so callers can press it; waiting until it shows means the share
	 * dialog is open.
	 */
	View share(String start) {
		item(feed, start).findViewById(R.id.share_bt).performClick();
		View sms = main.findViewById(R.id.sms_bt);
		assertTrue(FunnyDevice.idleUntil(sms::isShown));
		return sms;
	}

	@Test
	public void feedLoadsPageTwoRefreshesAndSwitchesColumn() {
		// Scrolling by the first child's height reaches the end of the list, which loads page two
		// and grows the feed from 10 to 12 items.
		feed.scrollTo(0, feed.getChildAt(0).getHeight());
		assertTrue(FunnyDevice.idleUntil(() -> feed.getChildLength() == 12));
		assertTrue(shows(feed, "小时候以为长大了"));
		long t = SystemClock.uptimeMillis();
		feed.scrollTo(0, 0);
		// A drag from y=10 to y=100 while at the top triggers a refresh, which brings the list
		// back to the first 10 items and drops the page-two entry.
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100, 0));
		assertTrue(FunnyDevice.idleUntil(() -> feed.getChildLength() == 10));
		assertFalse(shows(feed, "小时候以为长大了"));
		// Choosing another column replaces the feed with that column's four items and changes the
		// title.
		columns(main).findViewById(R.id.mrjt_bt).performClick();
		assertTrue(FunnyDevice.idleUntil(() -> shows(feed, "这只狗狗")));
		assertEquals(4, feed.getChildLength());
		assertEquals("[每日囧图]", FunnyDevice.texts(main.findViewById(R.id.title_xt)).toString());
	}

	@Test
	public void aPageThatFailedToLoadComesOnTheNextTry() {
		// The server is down while the end of the list is reached, and the one-second wall-clock
		// wait lets the failed request finish; finally restarts the server even if something
		// throws.
		FunnyServer.stop();
		try {
			feed.scrollTo(0, feed.getChildAt(0).getHeight());
			long end = System.currentTimeMillis() + 1000;
			FunnyDevice.idleUntil(() -> System.currentTimeMillis() > end);
		} finally {
			FunnyServer.start();
		}
		// Scrolling back up and down to the end again triggers a new load of the page that failed.
		feed.scrollTo(0, 0);
		feed.scrollTo(0, feed.getChildAt(0).getHeight());
		assertTrue(FunnyDevice.idleUntil(() -> feed.getChildLength() == 12));
		assertTrue(shows(feed, "小时候以为长大了"));
	}

	@Test
	public void everyAnimatedImageOfANewsShowsItsOwnPicture() throws Exception {
		// The server's news 8 is fetched and every image URL is switched from .jpg to .gif, so the
		// item is built from animated images.
		JSONObject news = server("news.do?method=getNews&news_id=8&user_id=0").getJSONObject("data");
		JSONArray images = news.getJSONArray("img_urls_536");
		for (int i = 0; i < images.length(); i++) {
			JSONObject image = images.getJSONObject(i);
			image.put("url", image.getString("url").replace(".jpg", ".gif"));
		}
		// addNews appends the item as the last widget, which is why the view is taken from index
		// getChildLength() - 1.
		NewsItem.addNews(main, feed, news);
		ViewGroup content = feed.getWidgets().get(feed.getChildLength() - 1).getView().findViewById(R.id.content_layout);
		List<WebView> views = new ArrayList<WebView>();
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i).findViewById(R.id.html_wv) != null)
				views.add(content.getChildAt(i).findViewById(R.id.html_wv));
		assertEquals(3, views.size());
		for (int i = 0; i < views.size(); i++) {
			WebView view = views.get(i);
			assertTrue(FunnyDevice.idleUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null));
			// Each WebView must load its own file: i=0 expects jiong_8a.gif, i=1 jiong_8b.gif and
			// i=2 jiong_8c.gif.
			assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("jiong_8" + (char) ('a' + i) + ".gif"));
		}
	}

	@Test
	public void praiseFlipsCountAndIconAndTheServerKeepsIt() throws Exception {
		View praise = item(feed, "今天去面试").findViewById(R.id.praise_bt), icon = praise.findViewById(1000);
		praise.performClick();
		assertTrue(toast("赞成功"));
		// Praising raises the count from 5 to 6 and swaps the icon drawable; the second click
		// reverses both.
		assertEquals("[赞, 6]", FunnyDevice.texts(praise).toString());
		assertEquals(R.drawable.shouye_yiding, shadowOf(icon.getBackground()).getCreatedFromResId());
		// Logged out, the praise list is queried as user 0, and its first entry is the news just
		// praised (id 20).
		assertEquals(20, server("user.do?method=praiselist&user_id=0").getJSONArray("data").getJSONObject(0).getInt("news_id"));
		praise.performClick();
		assertTrue(toast("取消赞成功"));
		assertEquals("[赞, 5]", FunnyDevice.texts(praise).toString());
		assertEquals(R.drawable.shouye_ding, shadowOf(icon.getBackground()).getCreatedFromResId());
		// After the praise is taken back, the praise-list query returns this code in place of a
		// list.
		assertEquals("CODE_0001", server("user.do?method=praiselist&user_id=0").getString("code"));
		View none = item(feed, "这只猫").findViewById(R.id.praise_bt);
		none.performClick();
		// A news item with no praises shows a count of 1 after praising, and only the label once
		// the praise is taken back.
		assertTrue(FunnyDevice.idleUntil(() -> FunnyDevice.texts(none).contains("1")));
		none.performClick();
		assertTrue(FunnyDevice.idleUntil(() -> FunnyDevice.texts(none).toString().equals("[赞]")));
	}

	@Test
	public void shareDialogSendsSmsAndMailAndReportsAfterLogin() {
		share("今天去面试").performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		// The shared text is the news body, then the app suffix, then the share page URL carrying
		// the news id (20).
		String text = "今天去面试，面试官问我：你最大的缺点是什么？我说：太诚实。他说：我不觉得这是缺点。我说：我才不在乎你怎么觉得。"
				+ "（来自搞笑大全）http://127.0.0.1:18080/Funny/share.jsp?id=20";
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
		share("今天去面试");
		main.findViewById(R.id.email_bt).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		// Mail goes through a chooser, and the wrapped EXTRA_INTENT carries the same text as the
		// SMS.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals(text, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		share("今天去面试");
		main.findViewById(R.id.warn_bt).performClick();
		LoginActivity login = FunnyDevice.follow(main, LoginActivity.class);
		// Reporting while logged out opens the login screen flagged with is_warn, and the report
		// is completed after login.
		assertTrue(login.getIntent().getBooleanExtra("is_warn", false));
		login(login);
		assertTrue(toast("举报成功"));
	}

	@Test
	public void shareTextIsCutTo140() {
		// The share request is broadcast directly with a 100-character text instead of coming from
		// a feed item.
		Broad broad = new Broad(5, MainActivity.class, 1);
		broad.setParam("news_id", 7);
		broad.setParam("imgurl", "");
		broad.setParam("share_str", "哈".repeat(100));
		broad.setParam("sina_pic_id", "");
		broad.setParam("qq_pic_id", "");
		broad.send(main);
		View sms = main.findViewById(R.id.sms_bt);
		assertTrue(FunnyDevice.idleUntil(sms::isShown));
		sms.performClick();
		// The body is cut so the whole SMS is 140 characters: 89 kept + 8 suffix + 43 URL = 140.
		assertEquals("哈".repeat(89) + "（来自搞笑大全）http://127.0.0.1:18080/Funny/share.jsp?id=7",
				shadowOf(main).getNextStartedActivity().getStringExtra("sms_body"));
	}

	@Test
	public void savedNewsShowInFavouritesAndLongPressRemovesThem() throws Exception {
		View confirm = main.findViewById(R.id.confirm_bt);
		item(feed, "今天去面试").performLongClick();
		// The main looper is run first so that a confirm dialog, if one were pending, would be
		// showing before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShown());
		share("今天去面试");
		main.findViewById(R.id.save_bt).performClick();
		assertTrue(toast("收藏成功"));
		share("今天去面试");
		main.findViewById(R.id.save_bt).performClick();
		// Saving the same news a second time reports that it is already saved instead of adding it
		// again.
		assertTrue(toast("已收藏"));
		columns(main).findViewById(R.id.save_bt).performClick();
		assertTrue(FunnyDevice.idleUntil(() -> feed.getChildLength() == 1));
		assertEquals("[收藏]", FunnyDevice.texts(main.findViewById(R.id.title_xt)).toString());
		// In the favourites column a long press opens the confirm dialog, and confirming removes
		// the item both from the list and from the server.
		item(feed, "今天去面试").performLongClick();
		assertTrue(FunnyDevice.idleUntil(confirm::isShown));
		confirm.performClick();
		assertTrue(FunnyDevice.idleUntil(() -> feed.getChildLength() == 0));
		assertEquals(0, server("news.do?method=savelist&user_id=0").getJSONArray("data").length());
	}
}
