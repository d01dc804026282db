/*
 * Shows the about screen: a title and one line made of the app name and the installed version
 * name; tapping back closes it.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;

/*
 * 关于我们
 */
public class AboutActivity extends Activity {
	@ViewInject(R.id.menu_title)
	TextView menutitle;

	@ViewInject(R.id.about)
	TextView about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// After setContentView, so the injected views exist in the inflated layout.
		ViewUtils.inject(this);

		menutitle.setText(R.string.about_title);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the version lookup failed, version is still "", so the line ends in a trailing space.
		about.setText(getString(R.string.app_name) + " " + version);
	}

	@OnClick(R.id.menu_back)
	public void onButtonClick(View v) {
		finish();
	}
}
