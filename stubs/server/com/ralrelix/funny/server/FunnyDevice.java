// Stand-in for the device: Robolectric runs the app from its launcher against the stand-in server and shows what the feed holds.
package com.ralrelix.funny.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelix.funny.Ad;
import com.ralrelix.funny.LanuchActivity;
import com.ralrelix.funny.MainActivity;
import com.ralrelix.funny2.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunnyDevice {

	@Test
	public void start() {
		MainActivity main = launch();
		System.out.println("== " + ((TextView) main.findViewById(R.id.title_xt)).getText());
		for (String text : texts(main.findViewById(R.id.wscroll))) {
			System.out.println(text);
		}
	}

	/** Starts the app at its launcher and follows it through the start ad to the feed, once the feed shows. */
	public static MainActivity launch() {
		FunnyServer.start();
		Activity launcher = Robolectric.buildActivity(LanuchActivity.class).setup().get();
		MainActivity main = follow(follow(launcher, Ad.class), MainActivity.class);
		final View feed = main.findViewById(R.id.wscroll);
		idleUntil(() -> !texts(feed).isEmpty());
		return main;
	}

	/** Builds the activity that the given one started last, which must be of the given class. */
	public static <A extends Activity> A follow(Activity from, Class<A> clazz) {
		Intent[] next = new Intent[1];
		if (!idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null)
				|| !clazz.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("not started: " + clazz.getName());
		}
		return Robolectric.buildActivity(clazz, next[0]).setup().get();
	}

	/** Runs the main looper, letting the clock and the app's threads go on, until the condition holds (10 s at most). */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The visible texts under a view, in order. */
	public static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return list;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			list.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				list.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return list;
	}
}
