/*
 * Settings screen that titles itself and routes five clicked views: back closes it, three rows
 * each open their own screen, and exit asks for confirmation before logging out. Logging out
 * clears the session and then starts the login screen as a fresh task.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.LoginActivity;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.util.Session;

/*
 * 设置：修改密码、意见反馈、关于我们、退出登录
 */
public class SettingsActivity extends Activity {
	/**
	 * Set by ViewUtils.inject in onCreate and null before that call.
	 */
	@ViewInject(R.id.menu_title)
	TextView menutitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Must follow setContentView, because injection looks views up in the inflated layout, and
		// menutitle is used right after.
		ViewUtils.inject(this);

		menutitle.setText(R.string.settings_title);
	}

	/**
	 * Bound by xUtils once inject has run; an id added to this list also needs a case in the
	 * switch, or its clicks do nothing.
	 */
	@OnClick({ R.id.menu_back, R.id.set_password, R.id.propose, R.id.about, R.id.exit })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		case R.id.set_password:
			startActivity(new Intent(this, SetPassActivity.class));
			break;
		case R.id.propose:
			startActivity(new Intent(this, ProposeActivity.class));
			break;
		case R.id.about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.exit:
			// Only the positive button logs out; the cancel button has a null listener, so it just
			// closes the dialog.
			new AlertDialog.Builder(this).setTitle(R.string.app_alert_logout_title)
					.setMessage(R.string.app_alert_logout_message)
					.setPositiveButton(R.string.app_alert_button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton(R.string.app_alert_button_cancel, null).show();
			break;
		}
	}

	private void logout() {
		// The session is cleared before the login screen starts, so that screen never sees the old
		// user as signed in.
		Session.getInstance().logout();
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back from the
		// login screen cannot return to this user's screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
