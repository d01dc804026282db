/*
 * Lets a user set a new password. The screen reads the user name and phone number from the
 * launching Intent, checks that both password fields are filled and equal and that a network is
 * up, then posts the name, phone, a Utils.getMd5 value of the password and the Intent's
 * validate_code through RequestServerUtils. The reply arrives on handler, which shows a toast and
 * closes the screen only when the server status is OK.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplacePasswordActivity extends Activity {
	
	private static String TAG = ReplacePasswordActivity.class.getSimpleName();
	
	@ViewInject(R.id.menu_title)
	TextView menutitle;
	
	@ViewInject(R.id.edit_info)
	EditText edit_info;
	@ViewInject(R.id.confirm_info)
	EditText confirm_info;
	
	private Context mAppContext = null;
	String tel = "";
	String user = "";
	
	PopupWindow pop;
	View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replace_pwd);
		// Injection must run after setContentView so the @ViewInject fields bind to this layout
		// before initView uses menutitle.
		ViewUtils.inject(this);
		
		mAppContext = this.getApplicationContext();
		initView();
	}
	
	private void initView(){
		menutitle.setText(R.string.replace_pwd_title);
		
		// Either extra is null if the launching Intent lacks it, and save sends the value as it
		// is.
		user = getIntent().getStringExtra("user_name");
		tel = getIntent().getStringExtra("user_tel");
	}
	
	@OnClick({R.id.menu_back, R.id.next_button, R.id.message})
	public void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.menu_back:
			this.finish();
			break;
		case R.id.message:
			Intent forget = new Intent(ReplacePasswordActivity.this, ForgetCheckNumActivity.class);
			startActivity(forget);
			break;
		case R.id.next_button:
			// The checks run in order and stop at the first failure: empty new password, empty
			// confirmation, mismatch, then no network. For example, "abc" and "abd" fail at the
			// mismatch check and nothing is sent.
			if(TextUtils.isEmpty(edit_info.getText().toString())){
				Toast.makeText(this, R.string.password_new_pwd_error, Toast.LENGTH_SHORT).show();
				return ;
			}
			if(TextUtils.isEmpty(confirm_info.getText().toString())){
				Toast.makeText(this, R.string.password_confirm_error, Toast.LENGTH_SHORT).show();
				return ;
			}
			if(!edit_info.getText().toString().equals(confirm_info.getText().toString())){
				Toast.makeText(this, R.string.password_confirm_eq_error, Toast.LENGTH_SHORT).show();
				return ;
			}
			if(!Utils.isConnect(this)){
				Toast.makeText(this, R.string.app_connecting_network_no_connect, Toast.LENGTH_SHORT).show();
				return ;
			}
			save();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets result code 98 before finishing, for a caller that started this screen for a result.
	 */
	public void next(){
		setResult(98);
		finish();
	}
	
	private void save(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", user);
		map.put("user_tel", tel);
		// Only the getMd5 value of the new password goes into the request, not the typed text.
		map.put("user_pass", Utils.getMd5(edit_info.getText().toString()));
		map.put("validate_code", getIntent().getStringExtra("validate_code"));
		
		RequestServerUtils loadUtils = new RequestServerUtils();
		String url = "https://203.0.113.1:443/fw_sns_service/userAction/doResetUserPass";
		// The reply comes back later through handler, so save returns before any answer arrives.
		loadUtils.load2Server(map, url, handler);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Log.e(TAG, (String)msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE://http访问失败
				// A failed HTTP call only shows a toast, and the screen stays open so the user can
				// try again.
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
				
			case Const.REQUEST_SERVER_SUCCESS:// 服务器处理
				try {
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					String success = jsonObject.getString("status");
					// FAIL carries a results object, which is parsed into ResultBean and its text
					// shown. OK finishes the screen, and any other status goes to
					// Utils.sessionTimeout.
					if("FAIL".equals(success)){
						Gson gson = new Gson();
						ResultBean bean = gson.fromJson(
								jsonObject.getString("results"), ResultBean.class);
						
						Toast.makeText(mAppContext, bean.getResult(), Toast.LENGTH_SHORT).show();
					} else if("OK".equals(success)){
						Toast.makeText(mAppContext, R.string.toast_send_ok, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		};
	};
}
