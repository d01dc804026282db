/*
 * Checks the splash-to-guide-to-login path on a first launch, and that a second launch in the same
 * run goes from the splash straight to the login screen.
 */
package com.quanerio.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanerio.unionpay.activity.GuideActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Device {

	@Test
	public void firstLaunchShowsTheGuideThenLoginLaterLaunchesGoStraightToLogin() {
		start(WelcomeActivity.class);
		// After 1.9 s nothing has started, and the next 100 ms brings the guide, so the splash
		// hands over somewhere in (1.9 s, 2 s].
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GuideActivity guide = next(GuideActivity.class);

		View enter = guide.findViewById(R.id.confirm);
		// The enter button stays hidden until the pager shows its last page.
		assertEquals(View.GONE, enter.getVisibility());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		next(LoginActivity.class);

		// Same application as the first launch, so what that launch left behind still holds, and
		// this launch must skip the guide.
		start(WelcomeActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(LoginActivity.class);
	}
}
