/*
 * Registration screen. Every click first reads all five fields. The send button requests an SMS
 * code for a valid mobile number and starts a 60-second countdown that disables it. Submit checks
 * the name format, the phone, both passwords and that they match, a filled code, that the phone
 * equals the number a code was last sent to, and the network. It then posts the name, MD5
 * password, phone and code to the register service. handlerMsg records the number on a successful
 * send, and handler logs the user into the Session and finishes with result 98.
 */
package com.quanerio.unionpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.bean.LoginBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.util.Validation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 登录注册
 */
public class RegidterActivity extends Activity {
	private static final String TAG = "RegidterActivity";
	private ProgressDialog dialog = null;
	
	@ViewInject(R.id.menu_back)
	ImageView back;
	
	@ViewInject(R.id.menu_title)
	TextView title;
	
	@ViewInject(R.id.right_textView)
	TextView rightText;
	
	@ViewInject(R.id.login_count) // 用户名
	private EditText userIdEditText;
	
	@ViewInject(R.id.tel) // 电话
	private EditText telEditText;
	
	@ViewInject(R.id.login_pwd) // 密码
	private EditText userPwdEditText;
	
	@ViewInject(R.id.confirm_pwd) // 确认密码
	private EditText confirmEditText;
	
	@ViewInject(R.id.verify) // 验证码
	private EditText verifyEditText;
	
	@ViewInject(R.id.sendMsg) // 发送验证码
	TextView sendMsg;
	
	String userId = "";
	String tel = "";
	String userPwd = "";
	String confirm = "";
	String verify = "";
	
	/**
	 * Seconds left on the resend countdown. countDown resets it to 60, and each tick of the
	 * runnable lowers it by one.
	 */
	private int timeLen = 60;
	/**
	 * The phone number of the last successful SMS request. It stays empty until then, so
	 * submitting before any successful send fails the code check.
	 */
	private String checkStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);// 注解View
		
		initView();
	}
	
	public void initView(){
		title.setText(R.string.register_title);
	}
	
	@OnClick({R.id.login_commit_button,R.id.menu_back,R.id.sendMsg})
	public void onButtonClick(View view) {
		// The fields are read before the switch, so the send request and the handler that later
		// reads userId and userPwd see the values current at the click.
		userId = userIdEditText.getText().toString();
		tel = telEditText.getText().toString();
		userPwd = userPwdEditText.getText().toString();
		confirm = confirmEditText.getText().toString();
		verify = verifyEditText.getText().toString();
		switch (view.getId()) {
		case R.id.menu_back:
			finish();
			break;
		case R.id.sendMsg:
			// Sending a code checks only the phone; the other fields are not validated at this
			// point.
			if (!Utils.isMobileNum(tel)) {
				Toast.makeText(this, R.string.register_tel_error,Toast.LENGTH_SHORT).show();
				return;
			}
			sendMsg();
			
			break;
		case R.id.login_commit_button:
			// The checks run in order, and the first one that fails shows its toast and returns
			// without sending.
			if (!Validation.isENG_NUM_(userId)) {
				Toast.makeText(this, R.string.login_userid_error,Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isMobileNum(tel)) {
				Toast.makeText(this, R.string.register_tel_error,Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(userPwd)) {
				Toast.makeText(this, R.string.login_userpwd_error,Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(confirm)) {
				Toast.makeText(this, R.string.register_confirm_error,Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (!userPwd.equals(confirm)) {
				Toast.makeText(this, R.string.register_confirm_eq_error,Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(verify)) {
				Toast.makeText(this, R.string.register_verify_error,Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Example: a code is sent to one number, then the phone field is changed to another;
			// this check then fails. The code itself is not compared here.
			if (!checkStr.equals(tel)) {
				Toast.makeText(this, R.string.register_verify_error,Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (!Utils.isConnect(this)) {
				Toast.makeText(this, R.string.app_connecting_network_no_connect,Toast.LENGTH_SHORT).show();
				return;
			}

			commitButton();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		// Both queues are cleared so that neither a late register reply nor a countdown tick
		// touches the views after destroy.
		handlerCount.removeCallbacksAndMessages(null);
	}
	
	/**
	 * One dialog is shared by the send and submit requests, and whichever handler replies
	 * dismisses it.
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
			// the response carries the session id, so only the result code is logged
			Log.e(TAG, "response: " + msg.what);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:

				Toast.makeText(RegidterActivity.this,R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					
					Gson gson = new Gson(); 
					// results is parsed before the status check because the FAIL branch shows its
					// result text.
					LoginBean bean = gson.fromJson(jsonObject.getString("results"), LoginBean.class); 
					
					if ("FAIL".equals(success)) {
						Toast.makeText(RegidterActivity.this, bean.getResult(), Toast.LENGTH_SHORT).show();
						return;
					}
					
					Toast.makeText(RegidterActivity.this,R.string.toast_regidter_ok, Toast.LENGTH_SHORT).show();
					
					Session s = Session.getInstance();
					s.initialize(getSharedPreferences(Const.SHARED_PREF, MODE_PRIVATE));
					// The Session gets the same login fields as in LoginActivity, with the MD5 of
					// the password.
					s.login(userId,Utils.getMd5(userPwd),bean.getSessionId(),bean.getUser_nickname());
					s.setPersistUserData("user_image",bean.getUser_image());
					s.setPersistUserData("user_id",bean.getUser_id());
					
					// 98 is the result code that LoginActivity's onActivityResult answers by
					// opening the main menu.
					setResult(98);
					
					finish();
					
				} catch (Exception e) {
					// A parse failure is only printed; the dialog is already dismissed and no
					// toast is shown.
					e.printStackTrace();
				}
				break;

			
			default:
				break;
			}
		}
	};
	
	private void commitButton(){
		createDialog();
		Map<String , Object> map = new HashMap<String, Object>();
		map.put("user_name", userId);
		map.put("user_pass", Utils.getMd5(userPwd));
		map.put("user_tel", tel);
		map.put("validate_code", verify);
		
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/doReg", handler);
	}
	
	private void sendMsg(){
		createDialog();
		Map<String , Object> map = new HashMap<String, Object>();
		map.put("user_tel", tel);
		map.put("sms_type", "1");
		
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/smsAction/sendSms", handlerMsg);
		
		// The countdown starts as soon as the request is queued, whether or not the send later
		// succeeds.
		countDown();
	}
	
	private Handler handlerMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// only the result code is logged
			Log.e(TAG, "response: " + msg.what);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:

				Toast.makeText(RegidterActivity.this,R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					// On FAIL, checkStr is left unchanged, so it still holds any earlier
					// successful number.
					if ("FAIL".equals(success)) {
						Toast.makeText(RegidterActivity.this, R.string.register_send_fail, Toast.LENGTH_SHORT).show();
						return;
					}
					
					checkStr = tel;// 验证码发往的手机号，验证码由服务器在注册时核对

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			
			default:
				break;
			}
		}
	};
	
	/**
	 * Created on the main thread, so the countdown runnable updates the button there.
	 */
	Handler handlerCount = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Example: countDown sets 60 and posts the first tick one second later. Tick 1 shows
			// 59, and tick 60 shows 0 and then restores the label, the gold color and
			// clickability, so the button stays locked for about 60 seconds.
			timeLen--;
			sendMsg.setText(String.format(getString(R.string.forget_check_second), String.valueOf(timeLen)));
			// Ticks stop once timeLen reaches 0; the else-if matches only exactly 0.
			if (timeLen > 0) {
                handlerCount.postDelayed(this, 1000);
            } else if (timeLen == 0) {
            	sendMsg.setText(R.string.register_send_verify);
            	sendMsg.setTextColor(getResources().getColor(R.color.gold));
            	sendMsg.setClickable(true);
            }
		}
		
	  };
	  
	private void countDown(){
		timeLen = 60;
		sendMsg.setText(String.format(getString(R.string.forget_check_second), String.valueOf(timeLen)));
		sendMsg.setTextColor(getResources().getColor(R.color.text_hit_color));
		// The button stays disabled until the runnable reaches 0 and enables it again.
		sendMsg.setClickable(false);
		
		handlerCount.postDelayed(runnable, 1000);
	}
}
