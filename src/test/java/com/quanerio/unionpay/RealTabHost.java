package com.quanerio.unionpay;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow fakes the tabs and looks the tab widget up in the Activity's
 * views, where a TabHost inflated in a Fragment's onCreateView is not yet. This shadow adds
 * nothing, and neither does the one for its TabSpec, so the real TabHost runs, as on a device.
 * Both are named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
