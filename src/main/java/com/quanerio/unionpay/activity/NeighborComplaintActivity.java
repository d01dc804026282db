/*
 * Lists complaint reasons from the complaintTitle string array and, when one is tapped, marks that
 * row and at once submits a complaint about the user passed in the user_id extra. setOnListener
 * fills the request fields from the tapped position, and commit sends them behind a shared
 * progress dialog. handler shows the result and closes the screen once the server answers OK.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 用户投诉
 * 
 */
public class NeighborComplaintActivity extends Activity {

	private static final String TAG = "NeighborComplaintActivity";
	private Context mAppContext = null;
	private ProgressDialog dialog = null;

	// 投诉列表
	@ViewInject(R.id.listview)
	ListView listviewProfession;
	@ViewInject(R.id.menu_back)
	ImageView menuBack;
	@ViewInject(R.id.menu_title)
	TextView menuTitle;

	ProAdapter proAdapter;
	TextView textCategory;
	ImageView imageChoose;
	/**
	 * reasonArray supplies both the rows and the complaint text, and a row's index decides
	 * com_type.
	 */
	String[] reasonArray = null;
	int isSelected = 0;
	String com_type = "";
	String com_content = "";
	String rel_type = "";
	/**
	 * rel_id holds the id of the user being complained about, taken from the user_id extra.
	 */
	String rel_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbor_complaint);

		mAppContext = this.getApplicationContext();
		ViewUtils.inject(this);

		initView();
		setOnListener();

	}

	private void setOnListener() {
		listviewProfession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				proAdapter.changeSelected(position);
				// com_type is 1-based: tapping the third row (position 2) sends "3", with the
				// third reason as com_content.
				com_type  = String.valueOf(position + 1);
				com_content = reasonArray[position];
				rel_type = "2";
				commit();
			}
		});

	}

	private void initView() {
		rel_id = getIntent().getStringExtra("user_id");
		menuTitle.setText("用户投诉");
		reasonArray = getResources().getStringArray(R.array.complaintTitle);
		proAdapter = new ProAdapter();
		listviewProfession.setAdapter(proAdapter);

	}

	/*
	 * 点击事件
	 */
	@OnClick({ R.id.menu_back })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back: // 返回
			this.finish();
			break;
		default:
			break;
		}
	}

	class ProAdapter extends BaseAdapter {
		/**
		 * mSelect is the highlighted row; it starts at -1, so no check mark shows before the first
		 * tap.
		 */
		int mSelect = -1;

		@Override
		public int getCount() {
			return reasonArray.length;
		}

		@Override
		public Object getItem(int position) {
			return reasonArray[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Redraws only when the selection changes. Tapping the same row again still submits,
		 * because the click listener calls commit on every tap.
		 */
		public void changeSelected(int positon) {
			if (positon != mSelect) {
				mSelect = positon;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row without reuse, and textCategory and imageChoose end
			// up holding the views of the last row drawn.
			View layout = View.inflate(mAppContext, R.layout.item_reason_select, null);

			textCategory = (TextView) layout.findViewById(R.id.textView_category);
			TextView textJob = (TextView) layout.findViewById(R.id.textView_job);
			imageChoose = (ImageView) layout.findViewById(R.id.imageView_choose);
			if (mSelect == position) {
				imageChoose.setVisibility(View.VISIBLE);
			} else {
				imageChoose.setVisibility(View.GONE);
			}
			textJob.setText(reasonArray[position]);
			return layout;
		}
	}
	/**
	 * Creates the non-cancellable progress dialog once and shows it again on later submits;
	 * handler dismisses it.
	 */
	private void createDialog() {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}
	
	private void commit() {
		createDialog();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("com_type", com_type);
		map.put("com_content", com_content);
		map.put("rel_type", rel_type);
		map.put("rel_id", rel_id);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/othersAction/doComplain", handler);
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
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsobObject = new JSONObject((String) msg.obj);
					String status = jsobObject.getString("status");
					if ("FAIL".equals(status)) {
						Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(status)) {
						// Only an OK reply closes the screen. FAIL or a network failure leaves it
						// open so that another reason can be tapped.
						Toast.makeText(mAppContext, R.string.toast_send_ok, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// Any other status is passed to Utils.sessionTimeout.
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					// Malformed JSON is only printed, and no toast is shown.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

}
