/*
 * Exercises sign-in and the sharing of a news item to Sina Weibo, Tencent Weibo, WeChat and Qzone
 * against the local server. The SDK classes keep static records of what was posted
 * (AsyncWeiboRunner.posted, WeiboAPI.posted, WXAPIFactory.sent, Tencent.lastShare); the fields
 * alias them and setUp empties them, because static state carries over between tests. share and
 * click drive the main screen's share dialog, and open sends the broadcast a news item uses, so a
 * test can share its own text, image and picture ids.
 */
package com.ralrelix.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.android.gf.data.DBClass;
import com.android.gf.receiver.Broad;
import com.ralrelix.funny.server.FunnyDevice;
import com.ralrelix.funny.server.FunnyServer;
import com.ralrelix.funny2.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * LINK + news id is the shared page link, IMG the image base URL, and TEXT the content of news
	 * 21, which these tests share.
	 */
	static final String LINK = "http://127.0.0.1:18080/Funny/share.jsp?id=", IMG = "http://127.0.0.1:18080/Funny/img/",
			TEXT = "老师：“小明，用‘果然’造个句。”小明：“先吃水果，然后喝凉水。”老师：“果然呢？”小明：“果然拉肚子了。”";
	final List<WeiboParameters> sina = AsyncWeiboRunner.posted;
	final List<String[]> qq = WeiboAPI.posted;
	final List<SendMessageToWX.Req> wx = WXAPIFactory.sent;
	MainActivity main;

	@Before
	public void setUp() {
		FunnyServer.start();
		FunnyServer.reset();
		sina.clear();
		qq.clear();
		wx.clear();
		Tencent.lastShare = null;
	}

	@After
	public void tearDown() {
		// staleOrRefusedSignInsDoNotPost sets SsoHandler.refuse; clearing it here lets later
		// sign-ins succeed.
		SsoHandler.refuse = false;
	}

	LoginActivity login(int button) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		// The login screen finishes itself once sign-in completes, so waiting for isFinishing
		// waits for the stored result.
		assertTrue(FunnyDevice.idleUntil(login::isFinishing));
		return login;
	}

	// share button of the first news in the feed, then a button of the share dialog
	void share(int button) {
		// main is launched once per test and reused, so repeated shares run on the same screen and
		// see the tokens stored by earlier ones.
		if (main == null)
			main = FunnyDevice.launch();
		main.findViewById(R.id.share_bt).performClick();
		click(button);
	}

	void click(int button) {
		View bt = main.findViewById(button);
		// Dialog buttons appear asynchronously, so the click waits until the button is shown.
		assertTrue(FunnyDevice.idleUntil(bt::isShown));
		bt.performClick();
	}

	@Test
	public void sinaLoginStoresTheSinaUserWithItsToken() {
		LoginActivity login = login(R.id.sina_login_bt);
		DBClass user = login.getCurrentUser();
		assertEquals(1, user.getInt("type"));
		assertEquals(AsyncWeiboRunner.SCREEN_NAME, user.getString("nickname"));
		assertEquals(IMG + "sina_" + AsyncWeiboRunner.UID + ".png", user.getString("headurl"));
		assertTrue(login.getSqlite().selectSina().getString("token").startsWith("2.00"));
	}

	@Test
	public void qqLoginStoresTheTencentUserWithItsToken() {
		LoginActivity login = login(R.id.qq_login_bt);
		DBClass user = login.getCurrentUser();
		assertEquals(2, user.getInt("type"));
		assertEquals("funny_tester", user.getString("nickname"));
		assertEquals(32, login.getSqlite().selectQQ().getString("token").length());
	}

	@Test
	public void shareToSinaSignsInFirstThenReusesTheStoredToken() {
		// With no stored token the first share goes through sign-in, leaving a Sina user (type 1)
		// as current user; the loop then checks that both posts used the token now in the
		// database.
		share(R.id.sina_bt);
		assertTrue(FunnyDevice.idleUntil(() -> sina.size() == 1));
		assertEquals(1, main.getCurrentUser().getInt("type"));
		share(R.id.sina_bt);
		assertTrue(FunnyDevice.idleUntil(() -> sina.size() == 2));
		assertEquals("成功发送到新浪微博！", ShadowToast.getTextOfLatestToast());
		String token = main.getSqlite().selectSina().getString("token");
		for (WeiboParameters p : sina) {
			assertEquals(token, p.get("access_token"));
			assertEquals(IMG + "news_21.jpg", p.get("url"));
			assertEquals(TEXT + "（分享自@搞笑大全） " + LINK + 21, p.get("status"));
			// News 21 carries no picture id, so no pic_id parameter is posted.
			assertFalse(p.containsKey("pic_id"));
		}
	}

	@Test
	public void shareToTencentWeiboSignsInFirstThenReusesTheStoredToken() {
		share(R.id.qq_bt);
		assertTrue(FunnyDevice.idleUntil(() -> qq.size() == 1));
		assertEquals(2, main.getCurrentUser().getInt("type"));
		share(R.id.qq_bt);
		assertTrue(FunnyDevice.idleUntil(() -> qq.size() == 2));
		assertEquals("成功发送到腾讯微博！", ShadowToast.getTextOfLatestToast());
		String token = main.getSqlite().selectQQ().getString("token");
		for (String[] p : qq) {
			assertEquals(TEXT + "（来自搞笑大全） " + LINK + 21, p[0]);
			assertEquals(IMG + "news_21.jpg", p[1]);
			assertEquals(token, p[2]);
		}
	}

	@Test
	public void shareToWeChatFriendAndMoments() {
		main = FunnyDevice.launch();
		// Sharing waits until the feed's wait_pg is GONE; the thumbnail check below expects a
		// decoded height of 36 pixels.
		View image = main.findViewById(R.id.wscroll).findViewById(R.id.wait_pg);
		assertTrue(FunnyDevice.idleUntil(() -> image.getVisibility() == View.GONE));
		share(R.id.wx_bt);
		share(R.id.wxpy_bt);
		assertTrue(FunnyDevice.idleUntil(() -> wx.size() == 2));
		for (SendMessageToWX.Req r : wx) {
			assertEquals(LINK + 21, r.message.mediaObject.webpageUrl);
			assertEquals(TEXT, r.message.title);
			assertEquals("分享自搞笑大全", r.message.description);
			assertEquals(36, BitmapFactory.decodeByteArray(r.message.thumbData, 0, r.message.thumbData.length).getHeight());
		}
		// Requests arrive in click order: the friend button posts to the session scene, the
		// moments button to the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.get(1).scene);
	}

	@Test
	public void shareToQzone() {
		share(R.id.qzone_img);
		assertTrue(FunnyDevice.idleUntil(() -> Tencent.lastShare != null));
		Bundle b = Tencent.lastShare;
		assertEquals("搞笑大全分享", b.getString("title"));
		assertEquals(TEXT + "（来自搞笑大全）" + LINK + 21, b.getString("summary"));
		assertEquals(LINK + 21, b.getString("targetUrl"));
		assertEquals(Arrays.asList(IMG + "news_21.jpg"), b.getStringArrayList("imageUrl"));
	}

	// as a news item opens the share dialog
	void open(String imgurl, String text, String picId) {
		// News id 7 gives the link tail LINK + 7, and the same picId is passed for both Sina and
		// QQ.
		Broad b = new Broad(5, MainActivity.class, 1);
		b.setParam("news_id", 7);
		b.setParam("imgurl", imgurl);
		b.setParam("share_str", text);
		b.setParam("sina_pic_id", picId);
		b.setParam("qq_pic_id", picId);
		b.send(main);
	}

	@Test
	public void longTextIsCutTo140AndPicIdsGoWhenTheNewsHasThem() {
		main = FunnyDevice.launch();
		// Every text is cut so the whole message is 140 characters: the tail LINK + 7 has 43
		// characters, so Sina gets 86 + 11 ("（分享自@搞笑大全） ") + 43, QQ 88 + 9 + 43, Qzone 89 + 8 +
		// 43, and WeChat's title is the first 140 characters alone.
		String text = "哈".repeat(150), tail = LINK + 7;
		for (int bt : new int[] { R.id.sina_bt, R.id.qq_bt, R.id.qzone_img, R.id.wx_bt }) {
			open(IMG + "a.jpg", text, "pic7");
			click(bt);
		}
		assertTrue(FunnyDevice.idleUntil(() -> sina.size() + qq.size() + wx.size() == 3 && Tencent.lastShare != null));
		assertEquals(text.substring(0, 86) + "（分享自@搞笑大全） " + tail, sina.get(0).get("status"));
		assertEquals("pic7", sina.get(0).get("pic_id"));
		assertEquals(text.substring(0, 88) + "（来自搞笑大全） " + tail, qq.get(0)[0]);
		assertEquals("pic7", qq.get(0)[1]);
		assertEquals(text.substring(0, 89) + "（来自搞笑大全）" + tail, Tencent.lastShare.getString("summary"));
		assertEquals(text.substring(0, 140), wx.get(0).message.title);
		// With an empty imgurl the second Sina post carries only access_token and status, with no
		// url and no pic_id, even though a picId is passed.
		open("", "短", "pic7");
		click(R.id.sina_bt);
		assertTrue(FunnyDevice.idleUntil(() -> sina.size() == 2));
		assertEquals("[access_token, status]", sina.get(1).keySet().toString());
	}

	@Test
	public void staleOrRefusedSignInsDoNotPost() {
		share(R.id.sina_bt);
		assertTrue(FunnyDevice.idleUntil(() -> sina.size() == 1));
		// A stale Sina token is stored; the share still posts, but the post must not carry that
		// token.
		main.getSqlite().insertSina("2.00stale", "100");
		share(R.id.sina_bt);
		assertTrue(FunnyDevice.idleUntil(() -> sina.size() == 2));
		assertNotEquals("2.00stale", sina.get(1).get("access_token"));
		// A stale QQ token ends in the "微博发表失败！" toast, and no QQ post is recorded.
		main.getSqlite().insertQQ("stale", "100");
		share(R.id.qq_bt);
		assertTrue(FunnyDevice.idleUntil(() -> "微博发表失败！".equals(ShadowToast.getTextOfLatestToast())));
		// With the Sina token deleted and SSO refused, sign-in is cancelled, the "Auth cancel"
		// toast appears, and the Sina count stays at 2.
		SsoHandler.refuse = true;
		main.getSqlite().deleteSina();
		share(R.id.sina_bt);
		assertTrue(FunnyDevice.idleUntil(() -> "Auth cancel".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(2, sina.size());
		assertEquals(0, qq.size());
	}
}
