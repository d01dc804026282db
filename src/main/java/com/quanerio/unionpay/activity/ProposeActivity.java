/*
 * Collects a feedback message, a contact string and one of four feedback types, then posts them to
 * a remote service and reports the outcome. The four check boxes act as a single-choice group:
 * check() unchecks every box but one and records the chosen type. Pressing commit shows a blocking
 * progress dialog, builds the request map and passes it to RequestServerUtils together with
 * handler. The handler closes the dialog, reads the JSON "status" field and shows a toast for the
 * outcome.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProposeActivity extends Activity {
	private static final String TAG = "ProposeActivity";
	@ViewInject(R.id.content)
	EditText content;
	@ViewInject(R.id.contact)
	EditText contact;

	@ViewInject(R.id.checkBox1)
	CheckBox checkBox1;
	@ViewInject(R.id.checkBox2)
	CheckBox checkBox2;
	@ViewInject(R.id.checkBox3)
	CheckBox checkBox3;
	@ViewInject(R.id.checkBox4)
	CheckBox checkBox4;
	List<CheckBox> checkList;

	@ViewInject(R.id.menu_title)
	TextView menutitle;
	/**
	 * Selected type from 1 to 4, set by check(); it stays 0 only until initView runs check(0).
	 */
	int ischeck = 0;
	View view;
	PopupWindow pop;

	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_propose);
		// Injection must run before initView, because the annotated view fields are null until it
		// fills them.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		menutitle.setText(R.string.propose_title);
		checkList = new ArrayList<CheckBox>();
		checkList.add(checkBox1);
		checkList.add(checkBox2);
		checkList.add(checkBox3);
		checkList.add(checkBox4);
		check(0);
	}

	/**
	 * A click on an already checked box still goes through check(), which sets it back to checked,
	 * so one box always stays selected.
	 */
	@OnClick({ R.id.menu_back, R.id.commit_button, R.id.checkBox1,
			R.id.checkBox2, R.id.checkBox3, R.id.checkBox4 })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			this.finish();
			break;
		case R.id.checkBox1:
			check(0);
			break;
		case R.id.checkBox2:
			check(1);
			break;
		case R.id.checkBox3:
			check(2);
			break;
		case R.id.checkBox4:
			check(3);
			break;
		case R.id.commit_button:
			if (ischeck == 0) {
				Toast.makeText(this, R.string.propose_type_err_toast,
						Toast.LENGTH_SHORT).show();
			} else {
				commit();
			}
			break;
		}
	}

	// Checks only the box at checkNum; ischeck holds its 1-based type
	private void check(int checkNum) {
		ischeck = checkNum + 1;
		for (int i = 0; i < checkList.size(); i++) {
			if (i == checkNum) {
				checkList.get(i).setChecked(true);
			} else {
				checkList.get(i).setChecked(false);
			}
		}
	}

	private void commit() {
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_contact", contact.getText().toString());
		// The 1-based index of the ticked box, so checkBox3 is sent as 3.
		map.put("feedback_type", ischeck);
		map.put("feedback_content", content.getText().toString());
		RequestServerUtils util = new RequestServerUtils();
		// The dialog is created first so that handleMessage has one to dismiss when the reply
		// arrives.
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service//othersAction/doFeedBack", handler);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so the
	 * UI calls in handleMessage run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(ProposeActivity.this,
						R.string.app_connnect_failure, Toast.LENGTH_SHORT)
						.show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jb = new JSONObject((String) msg.obj);
					// getString throws if "status" is absent; the catch below then shows the
					// send-failure toast.
					String errInfo = jb.getString("status");
					if ("FAIL".equals(errInfo)) {
						Toast.makeText(ProposeActivity.this,
								R.string.toast_send_fail, Toast.LENGTH_SHORT)
								.show();
					} else if ("OK".equals(errInfo)) {
						Toast.makeText(ProposeActivity.this,
								R.string.toast_send_ok, Toast.LENGTH_SHORT)
								.show();
						// The activity closes only when status is "OK"; a FAIL reply keeps the
						// form open for another try, an unknown session goes to the login screen.
						finish();
					} else {
						Utils.sessionTimeout(ProposeActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ProposeActivity.this,
							R.string.toast_send_fail, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	private void createDialog() {
		// One dialog is reused across submissions; it cannot be cancelled, so the form stays
		// blocked until the handler dismisses it.
		if (dialog == null) {
			dialog = ProgressDialog.show(ProposeActivity.this, null,
					getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else
			dialog.show();
	}
}
