/*
 * Plays one audio URL at a time. Each call releases the previous player, then prepares a new one
 * asynchronously and starts it once it is ready. Failures are only logged.
 */
package com.ralrelix.funny.util.zhongyin;

import android.media.MediaPlayer;
import android.util.Log;

public class MediaPlayerUtil {

	private static MediaPlayer player;

	public static void musicPlay(String url) {
		try {
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setDataSource(url);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("MediaPlayerUtil", "play failed: " + url, e);
		}
	}
}
