/*
 * Changes the user's password. The form checks in onButtonClick run in a fixed order and stop at
 * the first problem. Only when all of them pass and a network is present does save send the old
 * and new passwords, each passed through Utils.getMd5. handler turns the reply into a toast and
 * closes the screen on success.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class SetPassActivity extends Activity {
	
	private static String TAG = "SetPassActivity";
	@ViewInject(R.id.edit_info)
	EditText edit_info;
	@ViewInject(R.id.confirm_info)
	EditText confirm_info;
	@ViewInject(R.id.old_info)
	EditText old_info;
	@ViewInject(R.id.menu_title)
	TextView ment_title;
	@ViewInject(R.id.menu_canael)
	TextView menu_canael;
	@ViewInject(R.id.menu_right)
	TextView menu_send;
	
	private Context mAppContext = null;//获得应用程序的context
		
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if("FAIL".equals(success)){
						Gson gson = new Gson();
						ResultBean bean = gson.fromJson(jsonObject.getString("results"), ResultBean.class);
						Toast.makeText(mAppContext, bean.getResult(), Toast.LENGTH_SHORT).show();
					}else if("OK".equals(success)){
						Toast.makeText(mAppContext, R.string.toast_send_ok, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext(); //首先初始化全局context
		initView();
		
	}
	
	
	private void initView(){
		ment_title.setText(R.string.password_title);
		menu_canael.setText(R.string.publish_question_cancel);
		menu_send.setText(R.string.button_submit);
	}
	
	@OnClick({R.id.menu_right, R.id.menu_canael})
	public void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.menu_canael:
			finish();
			break;
		case R.id.menu_right:
			// Checks run in this order: old password present, new present, confirmation present,
			// new equals confirmation, and the first failure picks the toast. Example: an empty
			// old field together with mismatched new fields shows only the old-password message.
			if(TextUtils.isEmpty(old_info.getText().toString())){
				Toast.makeText(this, R.string.password_old_pwd_error, Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(edit_info.getText().toString())){
				Toast.makeText(this, R.string.password_pwd_error, Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(confirm_info.getText().toString())){
				Toast.makeText(this, R.string.password_confirm_error, Toast.LENGTH_SHORT).show();
			}else if(!edit_info.getText().toString().equals(confirm_info.getText().toString())){
				Toast.makeText(this, R.string.password_confirm_eq_error, Toast.LENGTH_SHORT).show();
			}else{
				if(!Utils.isConnect(this)){
					Toast.makeText(this, R.string.app_connecting_network_no_connect, Toast.LENGTH_SHORT).show();
				}else{
					save();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The map carries the Utils.getMd5 results rather than the typed text. No progress dialog is
	 * shown, and the reply arrives on handler.
	 */
	private void save(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_old_pass", Utils.getMd5(old_info.getText().toString()));
		map.put("user_new_pass", Utils.getMd5(edit_info.getText().toString()));
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/doUpdateUserAccount", handler);
	}

}
