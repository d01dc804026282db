/*
 * Login screen: it checks that the user name and password fields are filled and that a network is
 * available, then posts the name and an MD5 hash of the password to the login service. The reply
 * arrives on a main-thread handler, which dismisses the progress dialog, reads the status and
 * results JSON, and on success fills the Session singleton and opens the main menu for a result.
 * The register button launches the verification screen with request code 99, and onActivityResult
 * uses result 99 to close this screen or result 98 to move on to the main menu.
 */
package com.quanerio.unionpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.quanerio.unionpay.activity.ForgetCheckNumActivity;
import com.quanerio.unionpay.activity.VerifyActivity;
import com.quanerio.unionpay.bean.LoginBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 登录注册
 */
public class LoginActivity extends Activity {
	private static final String TAG = "LoginActivity";
	private ProgressDialog dialog = null;
	
	@ViewInject(R.id.menu_back)
	ImageView back;
	
	@ViewInject(R.id.menu_title)
	TextView title;
	
	@ViewInject(R.id.right_textView)
	TextView rightText;
	
	@ViewInject(R.id.login_count) // 用户名
	private EditText userIdEditText;
	
	@ViewInject(R.id.login_pwd) // 密码
	private EditText userPwdEditText;
	
	/**
	 * These hold the last submitted credentials. The handler reads them after the reply arrives,
	 * so they must be set before commitButton sends the request.
	 */
	String userId = "";
	String userPwd = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);// 注解View
		
		initView();
	}
	
	public void initView(){
		title.setText(R.string.login_title);
		// The back arrow is hidden on this screen, and the right-hand text becomes the register
		// entry.
		back.setVisibility(View.INVISIBLE);
		
		rightText.setText("注册");
	}
	
	@OnClick({R.id.login_commit_button,R.id.forget,R.id.menu_right})
	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.forget:
			startActivity(new Intent(this,ForgetCheckNumActivity.class));
			break;
		case R.id.login_commit_button:
			userId = userIdEditText.getText().toString();
			userPwd = userPwdEditText.getText().toString();
			// The checks run in this order: name, then password, then network. The first one that
			// fails shows its toast and returns without sending anything.
			if (TextUtils.isEmpty(userId)) {
				Toast.makeText(this, R.string.login_userid_error,Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(userPwd)) {
				Toast.makeText(this, R.string.login_userpwd_error,Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isConnect(this)) {
				Toast.makeText(this, R.string.app_connecting_network_no_connect,Toast.LENGTH_SHORT).show();
				return;
			}
			commitButton();
			break;
		case R.id.menu_right:
			startActivityForResult(new Intent(this,VerifyActivity.class),99);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 99 closes the login screen, for example when MenuMainActivity, launched here with
		// request 99, exits after a double back press. Result 98 opens the main menu and then
		// closes the login screen.
		if(requestCode == 99 && resultCode == 99){
			finish();
		}else if(requestCode == 99 && resultCode == 98){
			startActivityForResult(new Intent(this,MenuMainActivity.class),99);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped so that a late server reply does not touch this activity
		// after it is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	private void createDialog() {
		// The dialog is created once and shown again on later requests. The handler only dismisses
		// it, so the same instance is reused.
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null,getString(R.string.app_connecting_dialog_text));
			dialog.setIndeterminate(false);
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

				Toast.makeText(LoginActivity.this,R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					// msg.obj is expected to be the response body as a string, holding a status
					// field and a results object. A parse error, a missing field or a failed cast
					// falls to the catch, which shows the connect-failure toast.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					
					Gson gson = new Gson(); 
					// results is parsed before the status check because the FAIL branch shows the
					// result text from it.
					LoginBean bean = gson.fromJson(jsonObject.getString("results"), LoginBean.class); 
					
					if ("FAIL".equals(success)) {
						Toast.makeText(LoginActivity.this, bean.getResult(), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The Session is bound to the private shared preferences before the login data
					// and persisted fields are set. save is called only after all of them are in
					// place.
					Session.getInstance().initialize(getSharedPreferences(Const.SHARED_PREF, MODE_PRIVATE));
					// The stored password is the MD5 hash, the same value that was sent in the
					// request.
					Session.getInstance().login(userId,Utils.getMd5(userPwd),bean.getSessionId(),bean.getUser_nickname());
					
					Session.getInstance().setPersistUserData("user_image",bean.getUser_image());
					Session.getInstance().setPersistUserData("user_id",bean.getUser_id());
					
					
					// The default city code and name are written only when no city is stored, so
					// an earlier choice survives a new login.
					if(TextUtils.isEmpty(Session.getInstance().getPersistUserData("city_code"))){
						Session.getInstance().setPersistUserData("city_code", "35");
						Session.getInstance().setPersistUserData("city_name", "全国");
					}
					
					Session.getInstance().save();
					
					// Request code 99 lets the menu's exit result of 99 reach onActivityResult and
					// close this screen.
					startActivityForResult(new Intent(LoginActivity.this,MenuMainActivity.class),99);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this,R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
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
		// The password is sent only as its MD5 hash, not as the typed text.
		map.put("user_pass", Utils.getMd5(userPwd));
		
		RequestServerUtils util = new RequestServerUtils();
		// The handler expects msg.what to be Const.REQUEST_SERVER_SUCCESS or
		// REQUEST_SERVER_FAILURE; any other value is ignored.
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/doLogin", handler);
	}
}
