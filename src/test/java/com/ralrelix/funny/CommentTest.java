/*
 * Robolectric tests of the comment screens, run against the local FunnyServer that setUp starts
 * and resets before each test so every test sees the same seeded news and comments. open must run
 * first: it taps a feed item's comment button and stores the CommentActivity and its list in
 * fields that send, popup and the assertions then use. praisedInTrends reaches ContentActivity
 * another way, by praising a news item and then opening it from the trends screen. The text
 * searches, toast waits, login and direct server queries come from helpers statically imported
 * from FeedTest.
 */
package com.ralrelix.funny;

import static com.ralrelix.funny.FeedTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralrelix.funny.server.FunnyDevice;
import com.ralrelix.funny.server.FunnyServer;
import com.ralrelix.funny2.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	MainActivity main;
	/**
	 * Set only by open, so it stays null in tests that never call it.
	 */
	CommentActivity c;
	View list;

	@Before
	public void setUp() {
		FunnyServer.start();
		// Reset after start so each test gets fresh data even though earlier tests posted
		// comments, praises and reports.
		FunnyServer.reset();
		main = FunnyDevice.launch();
	}

	void open(String news) {
		// item throws an AssertionError naming the text if no feed item starts with it.
		item(main.findViewById(R.id.wscroll), news).findViewById(R.id.comment_bt).performClick();
		c = FunnyDevice.follow(main, CommentActivity.class);
		list = c.findViewById(R.id.wscroll);
	}

	void send(String text) {
		((EditText) c.findViewById(R.id.content_et)).setText(text);
		c.findViewById(R.id.send_bt).performClick();
	}

	View popup(View comment, int button) {
		comment.performClick();
		// The popup buttons can only be clicked once the popup is showing, so the test fails here
		// if the popup never appears.
		assertTrue(FunnyDevice.idleUntil(() -> comment.findViewById(button).isShown()));
		comment.findViewById(button).performClick();
		return comment;
	}

	TrendsActivity praisedInTrends() {
		// Praising the news is what makes it appear on the trends screen opened below.
		item(main.findViewById(R.id.wscroll), "老师").findViewById(R.id.praise_bt).performClick();
		assertTrue(toast("赞成功"));
		ListActivity columns = columns(main);
		columns.findViewById(R.id.trends_bt).performClick();
		TrendsActivity trends = FunnyDevice.follow(columns, TrendsActivity.class);
		// Trends entries carry the app-name prefix before the news text, so the search prefix
		// includes it.
		assertTrue(FunnyDevice.idleUntil(() -> shows(trends.findViewById(R.id.main_layout), "搞笑大全:老师")));
		return trends;
	}

	@Test
	public void contentFromATrendsItemShowsNewsImageAndComments() {
		TrendsActivity trends = praisedInTrends();
		View praises = trends.findViewById(R.id.main_layout);
		item(praises.findViewById(R.id.wscroll), "搞笑大全:老师").performClick();
		ContentActivity content = FunnyDevice.follow(trends, ContentActivity.class);
		View news = content.findViewById(R.id.wscroll);
		assertTrue(FunnyDevice.idleUntil(() -> shows(news, "哈哈，果然如此")));
		// The expected texts run in display order: the news header, body and counters, then the
		// comments with the newer one (10:05) before the older one (09:50).
		assertEquals("[笑话大王, 老师：“小明，用‘果然’造个句。”小明：“先吃水果，然后喝凉水。”老师：“果然呢？”小明：“果然拉肚子了。”, 赞, 13, 评论, 2, 分享, "
				+ "1 赞, 小红, 2013-06-20 10:05:00, 回复@小明：你也拉过吧, 3 赞, 小明, 2013-06-20 09:50:00, 哈哈，果然如此]",
				FunnyDevice.texts(news).toString());
		WebView image = news.findViewById(R.id.html_wv);
		// The image is written into the WebView as HTML, so the test waits for that load and then
		// checks the image file name inside it.
		assertTrue(FunnyDevice.idleUntil(() -> shadowOf(image).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains("news_21.jpg"));
	}

	@Test
	public void contentWhoseNewsFailsToLoadStopsWaiting() {
		TrendsActivity trends = praisedInTrends();
		View praises = trends.findViewById(R.id.main_layout);
		// The server is stopped only after trends have loaded, so only the content request fails;
		// finally restarts it even if an assertion fails.
		FunnyServer.stop();
		try {
			item(praises.findViewById(R.id.wscroll), "搞笑大全:老师").performClick();
			ContentActivity content = FunnyDevice.follow(trends, ContentActivity.class);
			// Passes once the loading dialog is hidden, even though no content arrived.
			assertTrue(FunnyDevice.idleUntil(() -> content.dialog.getVisible() == View.GONE));
		} finally {
			FunnyServer.start();
		}
	}

	@Test
	public void commentsListAndPostingAfterLogin() throws Exception {
		open("老师");
		assertTrue(FunnyDevice.idleUntil(() -> shows(list, "评论 2")));
		assertEquals("[评论 2, 1 赞, 小红, 2013-06-20 10:05:00, 回复@小明：你也拉过吧, 3 赞, 小明, 2013-06-20 09:50:00, 哈哈，果然如此]",
				FunnyDevice.texts(list).toString());
		// Tapping the input while logged out opens LoginActivity instead of allowing typing.
		c.findViewById(R.id.content_et).performClick();
		login(FunnyDevice.follow(c, LoginActivity.class));
		send("一二三四五六七八九十");
		// Ten characters typed leave 130 of the 140 allowed.
		assertEquals("[还可以输入130个字]", FunnyDevice.texts(c.findViewById(R.id.q_xt)).toString());
		assertTrue(toast("评论成功"));
		// The new comment is shown right after the header, ahead of the older comments.
		assertEquals("[评论 2, 小明, 刚刚, 一二三四五六七八九十, 1 赞, 小红]", FunnyDevice.texts(list).subList(0, 6).toString());
		// The server lists the newest comment first, so entry 0 is the one just posted.
		JSONObject mine = server("news.do?method=comments&news_id=21&user_id=1").getJSONArray("data").getJSONObject(0);
		assertEquals("一二三四五六七八九十", mine.getString("content"));
		assertEquals(1, mine.getInt("from_user_id"));
	}

	@Test
	public void popupReportsPraisesAndReplies() throws Exception {
		open("老师");
		assertTrue(FunnyDevice.idleUntil(() -> shows(list, "评论 2")));
		// The comment whose praise count reads 1 is the second seeded comment, whose id 2 is
		// passed on to the login screen below.
		View hong = item(list, "1 赞");
		popup(hong, R.id.jb_bt);
		LoginActivity login = FunnyDevice.follow(c, LoginActivity.class);
		assertEquals(2, login.getIntent().getIntExtra("commentid", 0));
		login(login);
		assertTrue(toast("举报成功"));
		// toast only checks the latest toast, so it is cleared first; otherwise the earlier report
		// toast would satisfy the next wait.
		ShadowToast.reset();
		popup(hong, R.id.jb_bt);
		assertTrue(toast("举报成功"));
		// Once logged in, reporting again succeeds without opening the login screen.
		assertNull(shadowOf(c).getNextStartedActivity());
		popup(hong, R.id.praise_bt);
		// Praising raises the count from 1 to 2, and praising again undoes it.
		assertTrue(FunnyDevice.idleUntil(() -> shows(hong, "2 赞")));
		popup(hong, R.id.praise_bt);
		assertTrue(FunnyDevice.idleUntil(() -> shows(hong, "1 赞")));
		popup(hong, R.id.reply_bt);
		assertTrue(FunnyDevice.idleUntil(() -> c.findViewById(R.id.reply_xt).isShown()));
		// Reply fills in the reply prefix naming the comment's author before the text is sent.
		assertEquals("[回复@小红：]", FunnyDevice.texts(c.findViewById(R.id.reply_xt)).toString());
		send("是啊");
		assertTrue(FunnyDevice.idleUntil(() -> shows(list, "回复@小红：是啊")));
		// The reply also creates a message of type 0 for the replied-to user, id 2.
		JSONObject msg = server("user.do?method=msg&user_id=2").getJSONArray("data").getJSONObject(0);
		assertEquals("小明", msg.getString("nickname"));
		assertEquals(0, msg.getInt("type"));
	}

	@Test
	public void blankInputSendsNothingAndTheFirstCommentGetsAHeader() throws Exception {
		open("今天去面试");
		View none = c.findViewById(R.id.state_img);
		// This news has no comments, so the empty-state image is shown.
		assertTrue(FunnyDevice.idleUntil(none::isShown));
		c.findViewById(R.id.content_et).performClick();
		login(FunnyDevice.follow(c, LoginActivity.class));
		// An empty input and one of only full-width spaces both send nothing; the server count
		// below confirms that only the third text was posted.
		send("");
		send("　　");
		send("沙发");
		assertTrue(toast("评论成功"));
		assertEquals(1, server("news.do?method=comments&news_id=20&user_id=1").getInt("columns"));
		assertFalse(none.isShown());
		// Posting the first comment hides the empty-state image and adds the count header.
		assertEquals("[评论 1, 小明, 刚刚, 沙发]", FunnyDevice.texts(list).toString());
	}
}
