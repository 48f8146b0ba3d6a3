/*
 * Launches the app to its main screen and checks that the feed shows the content of every news
 * item on the server's first page, which the test fetches itself from the news list URL built on
 * R.string.IP with a page size of 10.
 */
package com.ralrelix.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrelix.funny.server.FunnyDevice;
import com.ralrelix.funny2.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesTheFeedWithTheServersFirstPage() throws Exception {
		MainActivity main = FunnyDevice.launch();
		List<String> feed = FunnyDevice.texts(main.findViewById(R.id.wscroll));
		try (InputStream in = new URL(main.getString(R.string.IP)
				+ "news.do?method=list&current=1&pagesize=10&news_type=1&user_id=0").openStream()) {
			JSONArray page = new JSONObject(new String(in.readAllBytes(), "utf-8")).getJSONArray("data");
			// The request asks for pagesize=10, so exactly ten items are expected.
			assertEquals(10, page.length());
			for (int i = 0; i < page.length(); i++) {
				assertTrue(feed.contains(page.getJSONObject(i).getString("content")));
			}
		}
	}
}
