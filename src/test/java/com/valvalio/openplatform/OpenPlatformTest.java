package com.valvalio.openplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ralrelix.funny.server.FunnyServer;
import com.valvalio.openplatform.contants.Contants;
import com.valvalio.openplatform.entitys.OpenConsumer;
import com.valvalio.openplatform.task.RequestTokenTask;
import com.valvalio.openplatform.task.SaveTokenTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenPlatformTest {

	private static final String CALLBACK = "funny://oauth/callback";
	private final OpenConsumer consumer = new OpenConsumer("funny", "secret", CALLBACK);
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

	@Test
	public void requestTokenOpensAuthorizePage() throws Exception {
		new RequestTokenTask(activity, consumer).execute().get(10, TimeUnit.SECONDS);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		Uri uri = intent.getData();
		assertEquals(Contants.AUTHORIZE, uri.buildUpon().clearQuery().build().toString());
		assertEquals("funny", uri.getQueryParameter("client_id"));
		assertEquals("code", uri.getQueryParameter("response_type"));
		assertEquals(CALLBACK, uri.getQueryParameter("redirect_uri"));
	}

	@Test
	public void goodCodeSavesToken() throws Exception {
		FunnyServer.start();
		saveToken(authorize(signIn().toString()));
		assertFalse(prefs.getString("access_token", "").isEmpty());
		assertEquals("3600", prefs.getString("expires_in", null));
		assertFalse(prefs.getString("refresh_token", "").isEmpty());
		assertEquals("bearer", prefs.getString("token_type", null));
	}

	@Test
	public void badCodeSavesNothing() throws Exception {
		FunnyServer.start();
		saveToken(Uri.parse(CALLBACK + "?code=forged&state=" + signIn().getQueryParameter("state")));
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void codeOfASignInTheAppDidNotOpenSavesNothing() throws Exception {
		FunnyServer.start();
		saveToken(authorize(Contants.AUTHORIZE + "?client_id=funny&response_type=code"
				+ "&display=mobile&redirect_uri=" + URLEncoder.encode(CALLBACK, "utf-8")));
		assertTrue(prefs.getAll().isEmpty());
	}

	// the authorize page the app opens in the browser
	private Uri signIn() throws Exception {
		new RequestTokenTask(activity, consumer).execute().get(10, TimeUnit.SECONDS);
		return shadowOf(activity).getNextStartedActivity().getData();
	}

	// the platform's answer to an authorize page: the callback URI with a code
	private Uri authorize(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		Uri callback = Uri.parse(c.getHeaderField("Location"));
		assertTrue(callback.toString().startsWith(CALLBACK));
		return callback;
	}

	private void saveToken(Uri callback) throws Exception {
		new SaveTokenTask(activity, consumer).execute(callback).get(10, TimeUnit.SECONDS);
	}
}
