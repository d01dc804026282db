/*
 * Edits one profile value passed in the info extra, with setType choosing its kind: "1" email, "2"
 * nickname, "3" phone. Saving returns the edited text to the caller in an info extra, with a
 * result code that depends on setType. Nickname (50) and phone (60) are returned at once. Email
 * (30) is returned only after checkEmailSecurity passes local validation and a network check and
 * the server's checkUserEmail reply, read by handler, is OK. For any other setType the title is
 * left unchanged and save does nothing beyond the empty check.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.util.Validation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetInfoActivity extends Activity {

	private static String TAG = "SetInfoActivity";
	@ViewInject(R.id.edit_info)
	EditText edit_info;
	@ViewInject(R.id.menu_title)
	TextView ment_title;
	@ViewInject(R.id.menu_canael)
	TextView menu_canael;
	@ViewInject(R.id.menu_right)
	TextView menu_send;
	
	String info, setType;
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
						Toast.makeText(SetInfoActivity.this, R.string.set_mail_exist_er, Toast.LENGTH_SHORT).show();
						edit_info.setText("");
					}else if("OK".equals(success)){
						Intent data = new Intent();
						// The field is read again when the reply arrives, so the result carries
						// whatever is in the box at that moment.
						data.putExtra("info", edit_info.getText().toString());
						setResult(30, data);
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
		setContentView(R.layout.activity_set_info);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext(); //首先初始化全局context
		initView();
		
	}
	
	/**
	 * Prefills the field with the incoming value and sets the input type or limit for setType;
	 * nickname input is capped at 20 characters.
	 */
	private void initView(){
		menu_canael.setText(R.string.publish_question_cancel);
		menu_send.setText(R.string.save);
		info = getIntent().getStringExtra("info");
		setType = getIntent().getStringExtra("setType");
		edit_info.setText(info);
		if("1".equals(setType)){
			ment_title.setText("设置邮箱");
			edit_info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}else if("2".equals(setType)){
			ment_title.setText("设置昵称");
			edit_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}else if("3".equals(setType)){
			ment_title.setText("设置手机信息");
			edit_info.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}
	
	@OnClick({R.id.menu_canael, R.id.menu_right})
	public void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.menu_right:
			save();
			break;
		case R.id.menu_canael:
			finish();
			break;
		default:
			break;
		}
	}
	
	public void save(){
		// Only the email path waits for the server; the nickname and phone paths return at once
		// without further checks.
		if (TextUtils.isEmpty(edit_info.getText().toString())) {
			Toast.makeText(this, R.string.set_null_er, Toast.LENGTH_SHORT).show();
		}else if ("1".equals(setType)) {
			checkEmailSecurity();
		}else if("2".equals(setType)){
			Intent data = new Intent();
			data.putExtra("info", edit_info.getText().toString());
			setResult(50, data);
			finish();
		}else if("3".equals(setType)){
			Intent data = new Intent();
			data.putExtra("info", edit_info.getText().toString());
			setResult(60, data);
			finish();
		}
	}
	/**
	 * Checks the format with Validation.isEmail and then connectivity before asking the server
	 * about the address; each failed check only shows a toast.
	 */
	private void checkEmailSecurity(){
		String email =edit_info.getText().toString();
		if(!Validation.isEmail(email)){
			Toast.makeText(this, R.string.set_mail_er, Toast.LENGTH_SHORT).show();
		}else{
			if(!Utils.isConnect(this)){
				Toast.makeText(this, R.string.app_connecting_network_no_connect, Toast.LENGTH_SHORT).show();
			}else{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_email", edit_info.getText().toString());
				RequestServerUtils util = new RequestServerUtils();
				util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/checkUserEmail", handler);
			}
		}
	}

}
