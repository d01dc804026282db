/*
 * Lets the user put the member passed as the user_id extra on or off their blacklist with a
 * switch, and opens a complaint screen for that member. The starting state comes from the
 * isBlacklist extra. Each user toggle calls commit, which picks the add or remove endpoint from
 * isBlacklist. The reply handler flips isBlacklist only on an OK status and then sets the switch
 * to match, so isBlacklist holds the server-confirmed state and the switch only previews a pending
 * change.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NeighborSettingActivity extends Activity {
	private static final String TAG = "NeighborSettingActivity";
	@ViewInject(R.id.menu_title)
	TextView menutitle;
	@ViewInject(R.id.toggleButton)
	ToggleButton toggleButton;
	String user_id;
	private Context mAppContext = null;
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbor_settings);
		mAppContext = getApplicationContext();
		ViewUtils.inject(this);
		// initView may check the switch before setlistener attaches the listener, so restoring the
		// start state sends no request.
		initView();
		setlistener();
	}

	private void initView() {
		menutitle.setText("更多");
		user_id = getIntent().getStringExtra("user_id");
		// A missing extra makes isBlacklist null, which commit and the handler treat like "0".
		isBlacklist = getIntent().getStringExtra("isBlacklist");
		if ("1".equals(isBlacklist)) {
			toggleButton.setChecked(true);
		}
	}

	private void setlistener() {
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Every user toggle sends a request that flips the blacklist state; the switch
				// moves before the server confirms. After a failure the handler sets it back to
				// isBlacklist, and that change sends nothing.
				if (isChecked != "1".equals(isBlacklist)) commit();
			}
		});
	}

	@OnClick({ R.id.menu_back, R.id.report })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		case R.id.report:
			Intent intent = new Intent(NeighborSettingActivity.this,
					NeighborComplaintActivity.class);
			// The complaint screen gets the same member id.
			intent.putExtra("user_id", user_id);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 创建对话框
	 */
	private void createDialog() {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null,
					getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_fail,
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_do_ok,
								Toast.LENGTH_SHORT).show();
						// Only a confirmed OK flips the stored state; FAIL, session expiry and
						// parse errors leave it unchanged.
						if ("1".equals(isBlacklist)) {
							isBlacklist = "0";
						} else {
							isBlacklist = "1";
						}
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mAppContext, R.string.app_connnect_failure,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// The switch shows the state the server confirmed, so a failed request puts it back.
			toggleButton.setChecked("1".equals(isBlacklist));
		}

	};
	/**
	 * Server-confirmed blacklist state, "1" for blacklisted; this default applies until initView
	 * overwrites it from the intent.
	 */
	String isBlacklist = "0";

	private void commit() {
		createDialog();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rel_id", user_id);// 被查看人ID

		RequestServerUtils util = new RequestServerUtils();
		// The current confirmed state decides the call: blacklisted sends the remove request, and
		// any other value sends the add request.
		if ("1".equals(isBlacklist)) {
			util.load2Server(map,
					"https://203.0.113.10:443/fw_sns_service/userAction/doDelUserBlacklist",
					handler);
		} else {
			util.load2Server(map,
					"https://203.0.113.10:443/fw_sns_service/userAction/doAddUserBlacklist",
					handler);
		}
	}

}
