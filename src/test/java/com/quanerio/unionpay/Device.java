package com.quanerio.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.Session;

import standin.ServiceStandIn;

/**
 * What a device does for the tests: runs the service stand-in, starts the screens the app asks
 * for, hands results back, and waits for replies that come on other threads.
 */
public abstract class Device {
	protected static ServiceStandIn server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Its seeded tables come from stubs/server, so each restart brings them back unchanged.
		server = new ServiceStandIn(new File("stubs/server"));
		server.start(0);
		// Requests go wherever this property points, which is why MemberTest's offline() works by
		// changing it.
		System.setProperty("quanerio.server", server.url());
	}

	/** Each test starts from the seeded data, logged out. */
	@Before
	public void freshDataAndSession() throws Exception {
		// The old server is stopped first because startServer overwrites the static reference and
		// would otherwise leave the previous one running.
		stopServer();
		startServer();
		Session.getInstance().initialize(RuntimeEnvironment.getApplication().getSharedPreferences(Const.SHARED_PREF, Context.MODE_PRIVATE));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("quanerio.server");
	}

	public static <T extends Activity> T start(Class<T> activityClass) {
		return Robolectric.buildActivity(activityClass).setup().get();
	}

	/** Logs the user in on the login screen; the main screen follows. */
	public static MenuMainActivity logIn(String user, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_count, user);
		type(login, R.id.login_pwd, password);
		click(login, R.id.login_commit_button);
		awaitReplies();
		return next(MenuMainActivity.class);
	}

	/** The screen the app started last, started as the device would. */
	public static <T extends Activity> T next(Class<T> expected) {
		// Robolectric removes the intent from its queue, so each started screen can be picked up
		// only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The screen is built from the app's own intent so that its extras reach it.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Hands the result of a finished screen to the one that started it for a result. */
	public static void returnResult(Activity child, Activity parent) {
		// This also removes the request from the queue. The class check makes sure the result goes
		// back to the request the child answers.
		Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(child.getClass().getName(), request.getComponent().getClassName());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Runs the main looper until the condition holds; images load on their own threads. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// That is at least 400 × 25 ms = 10 s of sleeping before the wait fails.
		for (int i = 0; i < 400; i++) {
			// The looper is idled before each check so that callbacks posted from other threads
			// have run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Waits until every request sent has been answered, then runs the main looper. */
	public static void awaitReplies() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					// A request counts as pending while a live thread with this name exists.
					if (thread.getName().equals("RequestServerUtils") && thread.isAlive()) {
						return false;
					}
				}
				return true;
			}
		});
		// The looper is idled once more so that work posted by the last finished thread runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void assertToast(String text) {
		assertTrue("no toast " + text, ShadowToast.showedToast(text));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view to click", view);
		view.performClick();
	}

	/**
	 * A finger pulling the list by dy pixels (down: positive, from its top; up: negative, at its end) and
	 * letting go; before the reply, the list is laid out again a pixel lower, as when a view above it
	 * changes size.
	 */
	public static void pull(PullToRefreshListView view, float dy) throws Exception {
		ListView list = view.getRefreshableView();
		if (dy < 0) {
			// This jumps near the last row. The scroll of one full height then leaves the list at
			// its end, which is where a pull-up is taken.
			list.setSelection(list.getCount() - 2);
			// The selection is laid out before the scroll.
			shadowOf(Looper.getMainLooper()).idle();
			list.scrollListBy(list.getHeight());
		}
		swipe(view, dy);
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
		// Posts delayed by up to a second run before the wait for replies.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitReplies();
	}

	/** A finger pressing a view and dragging it by dy pixels (down: positive, from near its top; up: negative) before letting go. */
	public static void swipe(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		// With dy = 300 the drag goes from y 10 to 310; with dy = -300 it goes from 350 to 50 and
		// stays inside the view.
		float y = dy < 0 ? 350 : 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// There are 30 moves, 10 ms apart, each by dy/30: 10 px per step when dy is 300.
		for (int step = 1; step <= 30; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 100, y + dy * step / 30, 0));
		}
		// The finger lifts 10 ms after the last move.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}
}
