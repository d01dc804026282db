/*
 * Drives a forgotten-password flow in three steps: it checks that an account name and phone number
 * belong together, asks the server to text a code to that phone, and then hands the name, phone
 * and typed code to ReplacePasswordActivity. A tap on second_text reaches checkUserNameAndTel,
 * handlerCheck calls sendNum only when the server accepts the pair, and handlerMsg then records in
 * checkStr which phone received the SMS. sendNum also starts a 60-second countdown on second_text
 * through handler and runnable, which blocks repeat requests. The fields tel, user and verify are
 * refreshed on every click and shared by all these steps.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.ResultBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.util.Validation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetCheckNumActivity extends Activity {
	private static final String TAG = "ForgetCheckNumActivity";
	@ViewInject(R.id.menu_title)
	TextView menutitle;
	@ViewInject(R.id.tel_num)
	TextView tel_num;
	@ViewInject(R.id.check_num)
	EditText check_num;
	@ViewInject(R.id.next_button)
	Button next_button;
	@ViewInject(R.id.second_text)
	TextView second_text;
	@ViewInject(R.id.user)
	EditText user_name;

	PopupWindow pop;
	View view;
	/**
	 * Seconds left in the SMS countdown; runnable lowers it before showing it and sets it back to
	 * 60 when it reaches 0.
	 */
	private int timeLen = 60;
	private ProgressDialog dialog = null;

	String tel = "";
	/**
	 * Phone number that last got an SMS; handlerMsg sets it to tel on success and to a non-phone
	 * marker on failure, and the next button compares it with the current tel.
	 */
	String checkStr = "";
	String verify = "";
	String user = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_check_num);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		menutitle.setText(R.string.forget_title);
		// The watcher only reacts to edits, so until the code field first changes, the next button
		// keeps the state from the layout.
		check_num.addTextChangedListener(mTextWatcher);
	}

	@OnClick({ R.id.menu_back, R.id.second_text, R.id.next_button,R.id.choose_other })
	public void onButtonClick(View v) {
		// These are re-read on every click, back included, so the request maps and the Intent
		// always use what is on screen at that moment.
		tel = tel_num.getText().toString();
		verify = check_num.getText().toString();
		user = user_name.getText().toString();
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		case R.id.second_text:
			// An invalid user name stops the branch here, so the phone number is not checked at
			// all.
			if(!Validation.isENG_NUM_(user)){
				Toast.makeText(this, R.string.login_userid_error, Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.isMobileNum(tel)) {
				Toast.makeText(this, R.string.register_tel_error, Toast.LENGTH_SHORT).show();
			} else {
				checkUserNameAndTel();
			}
			break;
		case R.id.next_button:
			// 尚未获取验证码时不允许通过
			if (TextUtils.isEmpty(verify) || !tel.equals(checkStr)) {
				Toast.makeText(this, R.string.register_verify_error, Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent(this, ReplacePasswordActivity.class);
				i.putExtra("user_name", user);
				i.putExtra("user_tel", tel);
				i.putExtra("validate_code", verify);
				// 99 is the request code that onActivityResult matches.
				startActivityForResult(i, 99);
				ForgetCheckNumActivity.this.finish();
			}
			break;
		case R.id.choose_other:
			finish();
			break;
		}
	}

	/**
	 * Keeps one ProgressDialog for the Activity; it cannot be cancelled, so it stays until a
	 * handler dismisses it when a reply arrives.
	 */
	private void createDialog() {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/**
	 * Gets the name/phone check reply; only a success message whose status is not "FAIL" leads to
	 * sendNum, and a JSON parse error is printed with no toast shown.
	 */
	private Handler handlerCheck = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:// 失败
				Toast.makeText(ForgetCheckNumActivity.this, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:// 成功
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Gson gson = new Gson();
						// On "FAIL", the text shown comes from the "results" object parsed as a
						// ResultBean.
						ResultBean bean = gson.fromJson(jsonObject.getString("results"), ResultBean.class);
						Toast.makeText(ForgetCheckNumActivity.this, bean.getResult(), Toast.LENGTH_SHORT).show();
					} else {
						sendNum();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	public void checkUserNameAndTel() {
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", user);
		map.put("user_tel", tel);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/checkUserNameAndTel", handlerCheck);
	}

	/**
	 * The countdown starts at once, without waiting for the SMS reply, so second_text is disabled
	 * even when sending later fails.
	 */
	public void sendNum() {
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_tel", tel);
		map.put("sms_type", "1");
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/smsAction/sendSms", handlerMsg);
		countDown();
	}

	/**
	 * Gets the SMS send reply and stores the outcome in checkStr, which the next button checks.
	 */
	private Handler handlerMsg = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:// 失败
				Toast.makeText(ForgetCheckNumActivity.this, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:// 成功
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(ForgetCheckNumActivity.this, R.string.register_send_fail, Toast.LENGTH_SHORT)
								.show();
						checkStr = "num is null";//没有获取到验证码
					} else {
						checkStr = tel;// 验证码发往的手机号，验证码由服务器在重置密码时核对
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(check_num.getText().toString())) {
				next_button.setClickable(false);
				next_button.setBackgroundResource(R.drawable.button_unclick_shape);
				next_button.setTextColor(getResources().getColor(R.color.white));
			} else {
				next_button.setClickable(true);
				next_button.setBackgroundResource(R.drawable.button_gold_stroke_transparent_shape);
				next_button.setTextColor(getResources().getColor(R.color.gold));
			}
		}
	};

	Handler handler = new Handler();

	/**
	 * Example: countDown shows 60; one second later run shows 59 and posts itself again; on the
	 * 60th run timeLen is 0, so the label, colour and clickability come back and timeLen is reset
	 * to 60.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			timeLen = timeLen - 1;
			second_text.setText(String.format(getString(R.string.forget_check_second),
					String.valueOf(timeLen)));
			if (timeLen > 0) {
				handler.postDelayed(this, 1000);
			} else if (timeLen == 0) {
				second_text.setText(R.string.register_send_verify);
				second_text.setTextColor(getResources().getColor(R.color.gold));
				second_text.setClickable(true);
				// 重置倒计时，以便再次发送
				timeLen = 60;
			}
		}
	};

	/**
	 * Greys out and disables second_text so no second request can start during the countdown, then
	 * schedules the first tick one second later.
	 */
	private void countDown() {
		second_text.setText(String.format(getString(R.string.forget_check_second),
				String.valueOf(timeLen)));
		second_text.setTextColor(getResources().getColor(R.color.text_hit_color));
		second_text.setClickable(false);
		handler.postDelayed(runnable, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending runnable post so the countdown does not touch views after the Activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Uses ACTION_CALL, which dials the hotline number from resources right away instead of
	 * opening the dialer.
	 */
	public void next() {
		Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ getString(R.string.forget_hotline_tel)));
		startActivity(phoneIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 98 from the password screen closes this screen too.
		if (requestCode == 99 && resultCode == 98) {
			finish();
		}
	}
}
