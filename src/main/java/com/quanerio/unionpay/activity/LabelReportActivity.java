/*
 * Lets the user report a post by tapping one of the reasons listed from a string-array resource;
 * the tap both marks the row and submits the report at once. The tapped position fills the request
 * fields, and commit shows a blocking progress dialog and passes a parameter map to
 * RequestServerUtils with handler as the callback. The handler dismisses the dialog and reads the
 * JSON "status": "OK" shows a success toast and closes the screen, "FAIL" shows a failure toast,
 * and any other value goes to Utils.sessionTimeout.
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
 * 帖子举报
 */
public class LabelReportActivity extends Activity {

	private static final String TAG = "LabelReportActivity";
	@ViewInject(R.id.menu_back)
	ImageView menuBack;
	@ViewInject(R.id.menu_title)
	TextView menuTitle;
	@ViewInject(R.id.listView)
	ListView listView;
	/**
	 * Overwritten by every getView call, so each of these holds the views of the row built most
	 * recently, not of any particular row.
	 */
	TextView textCategory;
	ImageView imageChoose;
	private Context mAppContext = null;
	private ProgressDialog dialog = null;

	/**
	 * Loaded from R.array.reportTitle; its order decides both the rows shown and the numeric
	 * acc_type sent for each.
	 */
	String[] reasonArray = null;
	int isSelected = 0;

	/**
	 * Request fields sent by commit: the first three are set on each list tap, rel_id once from
	 * the launching Intent.
	 */
	String acc_type = "";
	String acc_content = "";
	String rel_type = "";
	String rel_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_report);
		mAppContext = this.getApplicationContext();
		// Must run after setContentView so the annotated views can be found, and before initView,
		// which uses them.
		ViewUtils.inject(this);
		initView();
		setOnListener();
	}

	private void setOnListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redraws the list so the tapped row shows its check image before the request goes
				// out.
				proAdapter.changeSelected(position);
				// acc_type is 1-based: tapping the third row (position 2) sends "3".
				acc_type = String.valueOf(position + 1);
				acc_content = reasonArray[position];
				// rel_type is the same "1" whatever reason is tapped.
				rel_type = "1";
				// Each tap submits immediately; there is no separate confirm step.
				commit();
			}
		});
	}

	private void initView() {
		// Null if the launching Intent has no "post_id" extra; it is passed to the server as it
		// is.
		rel_id = this.getIntent().getStringExtra("post_id");
		menuTitle.setText("帖子举报");
		reasonArray = getResources().getStringArray(R.array.reportTitle);
		// The adapter must exist before a tap reaches changeSelected, which holds because onCreate
		// calls initView before setOnListener.
		proAdapter = new ProAdapter();
		listView.setAdapter(proAdapter);
	}

	@OnClick(R.id.menu_back)
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there; msg.obj is cast to String and read
	 * as the server's response body.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Dismissed first so the dialog goes away whatever the outcome.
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

						Toast.makeText(mAppContext, R.string.toast_send_ok, Toast.LENGTH_SHORT).show();
						LabelReportActivity.this.finish();

					} else {
						// Any status other than "OK" or "FAIL" is treated as an expired session.
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					// Malformed JSON or a missing "status" key lands here and is shown as a
					// connection failure.
					e.printStackTrace();
					Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};

	/**
	 * One dialog is reused for every submission: the first call creates and shows it, later calls
	 * reshow it. It cannot be cancelled, so it stays up until handler dismisses it.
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
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("acc_type", acc_type);
		map.put("acc_content", acc_content);
		map.put("rel_type", rel_type);
		map.put("rel_id", rel_id);
		RequestServerUtils util = new RequestServerUtils();
		// handler receives the outcome, with msg.what telling success from failure.
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/othersAction/doAccusation", handler);
	}

	ProAdapter proAdapter;

	/**
	 * Builds one row per reason; mSelect starts at -1, so no row shows the check image until the
	 * first tap.
	 */
	class ProAdapter extends BaseAdapter {
		int mSelect = -1; // 选中项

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

		public void changeSelected(int positon) { // 刷新方法
			// Tapping the already marked row skips the redraw.
			if (positon != mSelect) {
				mSelect = positon;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row on every call and ignores convertView, so rows are never
			// recycled.
			View layout = View.inflate(mAppContext, R.layout.item_reason_select, null);
			textCategory = (TextView) layout.findViewById(R.id.textView_category);
			TextView textJob = (TextView) layout.findViewById(R.id.textView_job);
			imageChoose = (ImageView) layout.findViewById(R.id.imageView_choose);

			// Only the row at mSelect shows the check image; GONE on the others also removes the
			// space it takes.
			if (mSelect == position) {
				imageChoose.setVisibility(View.VISIBLE);
			} else {
				imageChoose.setVisibility(View.GONE);
			}
			textJob.setText(reasonArray[position]);
			return layout;
		}

	}
}
