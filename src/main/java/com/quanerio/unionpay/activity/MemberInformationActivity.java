/*
 * Shows another user's profile and lets the current user follow or unfollow them, open their fans
 * or followed lists, send a message, or open a settings screen for them. On create it requests the
 * profile for the "dest_user_id" extra; handler parses the result with Gson, stores it in bean,
 * fills the views, and sets the follow button from the profile's follow flag. The follow button
 * sends an add or delete request chosen by isHaveAttent, and handlerAttent flips that flag and the
 * button's look only after the server replies OK. The settings and message actions do nothing
 * until bean is set.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.UserInformationBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.view.XCRoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息
 */
@SuppressLint("ResourceAsColor")
public class MemberInformationActivity extends Activity {

	private static final String TAG = "MemberInformationActivity";
	@ViewInject(R.id.img_user)
	XCRoundImageView img_user;
	@ViewInject(R.id.tv_name)
	TextView user_name;
	@ViewInject(R.id.tv_fansnumber)
	TextView user_fansnumber;
	@ViewInject(R.id.tv_attentnumber)
	TextView user_attentnumber;
	@ViewInject(R.id.user_bir)
	TextView user_bir;// 生日

	@ViewInject(R.id.user_place)
	TextView user_place;// 地区
	@ViewInject(R.id.user_work)
	TextView user_work;// 职业

	@ViewInject(R.id.user_email)
	TextView user_email;

	@ViewInject(R.id.user_tel)
	TextView user_tel;
	@ViewInject(R.id.user_sex)
	TextView user_sex;// 性别

	@ViewInject(R.id.to_attent)
	LinearLayout to_attent;
	@ViewInject(R.id.attent_icon)
	ImageView attent_icon;
	@ViewInject(R.id.attent_text)
	TextView attent_text;

	@ViewInject(R.id.user_llayout_info)
	LinearLayout userInfo;

	RelativeLayout DynamicUser;

	private ProgressDialog dialog = null;
	private Context mAppContext = null;
	/**
	 * Index 0 is shown for gender code "1", index 1 for any other non-empty code.
	 */
	String[] Gender = { "男", "女" };
	/**
	 * Id of the profile being viewed, from the launching Intent; sent with every request and
	 * passed on to the screens opened from here.
	 */
	private String dest_user_id;
	/**
	 * Starts at "0", is replaced by the profile's value, then toggles between "0" and "1" after
	 * each successful follow request.
	 */
	String isHaveAttent = "0";
	/**
	 * Null until the profile request returns OK.
	 */
	UserInformationBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_information);
		ViewUtils.inject(this);
		mAppContext = this.getApplicationContext();
		// init reads the Intent and starts the profile request, so the views must already be
		// injected.
		init();

	}

	public void init() {
		dest_user_id = this.getIntent().getStringExtra("dest_user_id");
		getUserInformation();
	}

	@OnClick({ R.id.menu_back, R.id.layout_to_fans, R.id.layout_to_attention, R.id.more_setting, R.id.to_msg,
			R.id.to_attent, R.id.img_user })
	public void onButtonClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		case R.id.layout_to_fans:
			startActivity(new Intent(mAppContext, NeighborFansActivity.class).putExtra("dest_user_id", dest_user_id));
			break;
		case R.id.layout_to_attention:
			startActivity(new Intent(mAppContext, NeighborAttentionActivity.class)
					.putExtra("dest_user_id", dest_user_id));
			break;
		case R.id.img_user:
		case R.id.more_setting:
			// bean is null until the profile request succeeds; until then this branch and toMsg
			// open nothing.
			if (bean == null) break;
			intent.setClass(this, NeighborSettingActivity.class);
			intent.putExtra("user_id", dest_user_id);
			// The settings screen receives the blacklist flag from the loaded profile.
			intent.putExtra("isBlacklist", bean.getIsBlacklist());
			startActivity(intent);
			break;
		case R.id.to_msg:
			toMsg();
			break;
		case R.id.to_attent:
			commitAttent();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the message screen with the target's id, nickname and image name, all taken from the
	 * loaded profile.
	 */
	public void toMsg() {
		if (bean == null) return;
		Intent i = new Intent();

		i.putExtra("dest_user_id", dest_user_id);
		i.putExtra("dest_user_nickname", bean.getUser_nickname());
		i.putExtra("dest_user_image", bean.getUser_image());

		i.setClass(mAppContext, SendMessageActivity.class);
		startActivity(i);
	}

	public void setGender(String gender) {
		// A null or empty gender leaves the field's existing text unchanged.
		if (!TextUtils.isEmpty(gender)) {
			if ("1".equals(gender)) {
				user_sex.setText(Gender[0]);
			} else {
				user_sex.setText(Gender[1]);
			}
		}
	}

	/**
	 * Handles the reply to a follow or unfollow request; only an OK reply changes isHaveAttent, so
	 * after a failure the button keeps its state.
	 */
	private Handler handlerAttent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_do_ok, Toast.LENGTH_SHORT).show();
						// Flips the flag: "1" becomes "0", and any other value becomes "1".
						if ("1".equals(isHaveAttent)) {
							isHaveAttent = "0";
							setAttenButton(isHaveAttent);
						} else {
							isHaveAttent = "1";
							setAttenButton(isHaveAttent);
						}

					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					// Parse errors are only logged; no toast is shown and the button stays as it
					// was.
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * 获取好友信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Unlike handlerAttent, this never dismisses dialog, because the profile request does
			// not open one.
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						// A FAIL status here shows the connection-failure text, not toast_fail.
						Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						// bean is assigned before the views are filled, so if a later step throws,
						// the click actions still see the profile.
						bean = gson.fromJson(jsonObject.getString("results"), UserInformationBean.class);
						setGender(bean.getUser_gender());
						user_name.setText(bean.getUser_nickname());
						user_fansnumber.setText(bean.getFansNum());
						user_attentnumber.setText(bean.getAttentsNum());
						user_bir.setText(bean.getUser_birthday());
						user_place.setText(bean.getUser_province_name());
						user_work.setText(bean.getUser_profession());
						user_email.setText(bean.getUser_email());
						user_tel.setText(bean.getUser_tel());

						String image_url = bean.getUser_image();

						if (!TextUtils.isEmpty(image_url)) {
							// The server supplies only the image name, which is appended to a
							// fixed image base path.
							String imageUrl = "https://203.0.113.11:443/app/images/" + image_url;

							AsyncImageLoaderUtil.getInstance().display(img_user, imageUrl);
						}

						// The server's flag sets the first button state and decides which request
						// commitAttent sends next.
						isHaveAttent = bean.getIsHaveAttent();
						setAttenButton(isHaveAttent);
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 获取好友信息
	 */
	private void getUserInformation() {

		// With no connection nothing is requested, so bean stays null and the profile-dependent
		// actions do nothing.
		if (!Utils.isConnect(this)) {
			Toast.makeText(this, R.string.app_connecting_network_no_connect, Toast.LENGTH_SHORT).show();

		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("dest_user_id", dest_user_id);

			RequestServerUtils util = new RequestServerUtils();
			util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/getUserAccountByUserId",
					handler);
		}
	}

	/**
	 * Any value other than "0", including null, shows the gold followed style.
	 */
	public void setAttenButton(String isHaveAttent) {
		if ("0".equals(isHaveAttent)) {
			to_attent.setBackgroundResource(R.drawable.button_gray_stroke_shape);
			attent_icon.setImageResource(R.drawable.ic_bt_unattent);
			attent_text.setText(R.string.user_addattention);
			attent_text.setTextColor(getResources().getColor(R.color.gray));
		} else {
			to_attent.setBackgroundResource(R.drawable.button_gold_stroke_shape);
			attent_icon.setImageResource(R.drawable.ic_bt_attent);
			attent_text.setTextColor(getResources().getColor(R.color.gold));
			attent_text.setText(R.string.user_attentioned);
		}
	}

	/**
	 * One dialog is reused for every follow request and cannot be cancelled, so only handlerAttent
	 * dismisses it.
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
	 * Chooses the endpoint by the current flag: "1" sends the unfollow request, any other value
	 * the follow request. The flag itself changes only in handlerAttent.
	 */
	private void commitAttent() {
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		// The target user is sent as rel_id.
		map.put("rel_id", dest_user_id);
		RequestServerUtils util = new RequestServerUtils();
		if ("1".equals(isHaveAttent)) {
			util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/doDelUserAttentUser",
					handlerAttent);
		} else {
			util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/doAddUserAttentUser",
					handlerAttent);
		}
	}

}
