/*
 * Launches the app from its launcher intent, walks through splash, every guide page and the enter
 * button, then launches it again, with the main looper moved forward by hand. Each screen passes
 * through show(), which lays it out, draws its decor view into a bitmap and writes a numbered PNG.
 * Because the counter is static, the files sort in the order the screens appeared.
 */
package com.quanerio.unionpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: launches the app from its manifest's launcher Intent against the
 * service stand-in and lets it run as a device would, printing each screen shown and saving a
 * PNG of it under target/screens/. Run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends Device {

	@Test
	public void launch() throws Exception {
		System.out.println("== first launch");
		Activity welcome = launchApp();
		Activity guide = afterSplash(welcome);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Page 0 was already captured by afterSplash, so the loop starts at the second page.
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			// One second on the looper lets the page change settle before the shot.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			show(guide, "guide page " + (page + 1));
		}
		guide.findViewById(R.id.confirm).performClick();
		show(startNext(), "after the guide");

		System.out.println("== later launch");
		afterSplash(launchApp());
	}

	private static Activity launchApp() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// The manifest's launcher intent names the first activity, and that class is built with
		// the intent itself, as the system would start it.
		Activity activity = Robolectric.buildActivity(launchClass(launch), launch).setup().get();
		show(activity, "launch");
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> launchClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Activity afterSplash(Activity splash) throws Exception {
		// Two seconds is enough for the splash delay checked in LaunchTest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity next = startNext();
		show(next, "after the splash");
		return next;
	}

	private static Activity startNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(launchClass(intent), intent).setup().get();
	}

	/**
	 * Numbers the files across the whole run, for example "1-…png" for the first launch screen.
	 */
	private static int shots = 0;

	private static void show(Activity activity, String when) {
		// Runs pending layout and posted work so the captured frame matches what is shown.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		File file = new File("target/screens", ++shots + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try {
			// Under the NATIVE graphics mode, drawing fills the bitmap with real pixels, so the
			// PNG shows the screen.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.out.println(when + ": showing " + activity.getClass().getSimpleName() + " (" + file + ")");
	}
}
