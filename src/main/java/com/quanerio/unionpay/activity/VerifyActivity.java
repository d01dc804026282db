/*
 * Identity check before registration: it collects name, ID number, bank and card type, checks them
 * locally, then sends them through RequestServerUtils, whose reply arrives on the handler. The
 * bank comes back from ChooseBankActivity as result 99 on request 1. An OK reply opens
 * RegidterActivity on request 2, and that screen's result 98 is passed up before this one
 * finishes. One progress dialog, created once and reused, covers each request until the handler
 * dismisses it.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.quanerio.unionpay.RegidterActivity;
import com.quanerio.unionpay.bean.ResultBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 注册前的身份验证：姓名、身份证号、发卡行、卡类型
 */
public class VerifyActivity extends Activity {
	private static final String TAG = "VerifyActivity";
	/**
	 * cardType indexes this array, and the server gets cardType + 1, so 借记卡 is sent as "1" and 信用卡
	 * as "2".
	 */
	private static final String[] CARD_TYPES = { "借记卡", "信用卡" };
	private ProgressDialog dialog = null;

	@ViewInject(R.id.menu_title)
	TextView menutitle;

	@ViewInject(R.id.name)
	EditText nameEditText;

	@ViewInject(R.id.cardID)
	EditText cardIDEditText;

	@ViewInject(R.id.bankTextView)
	TextView bankTextView;

	@ViewInject(R.id.typeTextView)
	TextView typeTextView;

	/**
	 * Both stay empty until a bank is chosen; the next button refuses to continue while bankBin is
	 * empty.
	 */
	private String bankBinName = "";
	private String bankBin = "";
	/**
	 * 0 by default, so the first card type shows before any choice is made.
	 */
	private int cardType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		ViewUtils.inject(this);

		menutitle.setText(R.string.register_identity_verify_title);
		typeTextView.setText(CARD_TYPES[cardType]);
	}

	@OnClick({ R.id.menu_back, R.id.bankSelector, R.id.typeSelector, R.id.next_button })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		case R.id.bankSelector:
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(new Intent(this, ChooseBankActivity.class).putExtra("backName", bankBinName), 1);
			break;
		case R.id.typeSelector:
			new AlertDialog.Builder(this).setTitle(R.string.register_type_hint)
					.setItems(CARD_TYPES, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cardType = which;
							typeTextView.setText(CARD_TYPES[which]);
						}
					}).show();
			break;
		case R.id.next_button:
			// The checks run in order, and the first that fails shows its toast and returns, so no
			// request is sent.
			if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
				Toast.makeText(this, R.string.register_name_er, Toast.LENGTH_SHORT).show();
				return;
			}
			// The whole, untrimmed text must be 17 digits followed by a digit, X or x. A 15-digit
			// number, or one with a trailing space, fails.
			if (!cardIDEditText.getText().toString().matches("\\d{17}[\\dXx]")) {
				Toast.makeText(this, R.string.register_card_er, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(bankBin)) {
				Toast.makeText(this, R.string.register_bank_er, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isConnect(this)) {
				Toast.makeText(this, R.string.app_connecting_network_no_connect, Toast.LENGTH_SHORT).show();
				return;
			}
			verify();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 99 updates the bank, so any other result keeps the previous choice.
		if (requestCode == 1 && resultCode == 99) {
			bankBinName = data.getStringExtra("bankBinName");
			bankBin = data.getStringExtra("bankBin");
			bankTextView.setText(bankBinName);
		} else if (requestCode == 2 && resultCode == 98) {
			// 注册成功，交给登录页进入主界面
			setResult(98);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages still queued so that none is handled after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private void createDialog() {
		if (dialog == null) {
			// ProgressDialog.show already displays the dialog. It is not cancellable, so only the
			// handler closes it.
			dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, whatever the reply.
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(VerifyActivity.this, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// Any status other than "OK" parses "results" as a ResultBean and shows its
					// text. It falls back to a generic message when that text is missing or empty.
					if ("OK".equals(jsonObject.getString("status"))) {
						Toast.makeText(VerifyActivity.this, R.string.register_verify_ok, Toast.LENGTH_SHORT).show();
						startActivityForResult(new Intent(VerifyActivity.this, RegidterActivity.class), 2);
					} else {
						ResultBean bean = new Gson().fromJson(jsonObject.optString("results"), ResultBean.class);
						if (bean != null && !TextUtils.isEmpty(bean.getResult())) {
							Toast.makeText(VerifyActivity.this, bean.getResult(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(VerifyActivity.this, R.string.register_verify_er, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private void verify() {
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_realname", nameEditText.getText().toString().trim());
		map.put("user_idcard", cardIDEditText.getText().toString());
		map.put("bank_bin", bankBin);
		map.put("card_type", String.valueOf(cardType + 1));

		RequestServerUtils util = new RequestServerUtils();
		// Returns at once; the reply is delivered later to the handler.
		util.load2Server(map, Const.DO_UNIAUTH, handler);
	}
}
