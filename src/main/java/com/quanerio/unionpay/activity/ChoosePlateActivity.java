/*
 * Fetches the community plate list once on creation and shows it in a grid. Tapping a plate starts
 * PublishThemeActivity with its "plate_id" and closes this screen. getOnlineCommunity shows a
 * progress dialog and hands an empty parameter map and the handler to RequestServerUtils. The
 * handler dismisses the dialog, branches on the reply's "status", and for a good reply appends the
 * parsed "results" to plateList before refreshing the adapter. plateList is the state shared by
 * the handler, the adapter and the click listener.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.OnlineCommunityBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @Description 选择社区界面
 */
public class ChoosePlateActivity extends Activity {
	@ViewInject(R.id.menu_title)
	TextView menutitle;
	@ViewInject(R.id.gridview)
	GridView gridview;
	PlateAdapter adapter;
	ImageLoaderUtils imagaLoader;

	private Context mAppContext = null;
	private static final String TAG = "ChoosePlateActivity";
	/**
	 * Created on the first request and reused after that; the handler dismisses it on any reply.
	 */
	private ProgressDialog dialog = null;

	/**
	 * The handler appends to this list, the adapter sizes the grid by it, and the click listener
	 * indexes it by position. Nothing here ever clears it.
	 */
	List<OnlineCommunityBean> plateList; // 在线社区数据列表

	/**
	 * 消息获取
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			// 网络连接失败
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			// 执行成功
			case Const.REQUEST_SERVER_SUCCESS:
				// The reply is split on "status": "FAIL" shows the server's "resultdesc", "OK"
				// appends the "results" array, and any other value is treated as an expired
				// session. A missing key or malformed JSON lands in the catch, so the grid stays
				// as it was.
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext,
								jsonObject.getString("resultdesc"),
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the generic element type, so Gson
						// builds OnlineCommunityBean objects rather than maps.
						Type listType = new TypeToken<ArrayList<OnlineCommunityBean>>() {
						}.getType();
						List<OnlineCommunityBean> list = gson.fromJson(
								jsonObject.getString("results"), listType);
						plateList.addAll(list);
						adapter.notifyDataSetChanged();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_plate);
		mAppContext = getApplicationContext();
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		menutitle.setText(R.string.choose_plate_title);
		imagaLoader = new ImageLoaderUtils(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions match plateList indices because the adapter's count is the list's
				// size.
				OnlineCommunityBean bean = plateList.get(position);
				Intent intent=new Intent();
				intent.putExtra("plate_id",bean.getPlate_id());
				intent.setClass(mAppContext, PublishThemeActivity.class);
				startActivity(intent);
				// Closing here means that leaving the publish screen returns past this chooser.
				finish();
				
			}
		});
		plateList = new ArrayList<OnlineCommunityBean>();
		adapter = new PlateAdapter();
		gridview.setAdapter(adapter);
		getOnlineCommunity(true);
	}

	@OnClick({ R.id.menu_back })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		}
	}

	/**
	 * 创建进度条样式窗口
	 */
	private void createDialog() {
		if (dialog == null) {
			// Not cancelable, so it stays up until the handler dismisses it.
			dialog = ProgressDialog.show(this, null,
					getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/*** 获取在线社区数据 */
	private void getOnlineCommunity(boolean ifDialog) {
		if (ifDialog) {
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/listSnsPlates", handler);
	}

	class PlateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return plateList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; the other code reads plateList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are looked up only when a row is first inflated; recycled rows get them
			// back from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext,
						R.layout.item_fragment_image, null);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.textview_title);
				holder.textFocus = (TextView) convertView
						.findViewById(R.id.text_focus);
				holder.imageCommunity = (ImageView) convertView
						.findViewById(R.id.image_community);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OnlineCommunityBean bean = plateList.get(position);
			holder.textFocus
					.setText(bean.getPlate_attention_nums() + "" + "关注");
			holder.textTitle.setText(bean.getPlate_name());
			// Only plates with an image path get an image; a recycled row otherwise shows the
			// layout's default image.
			if (bean.getPlate_image_url() != null) {
				try {
					// The bean holds a relative path that is appended to the image host's base
					// path. A failure is only printed, leaving the row's previous image in place.
					String imageUrl = "https://203.0.113.11:443/app/images/"
							+ bean.getPlate_image_url();
					imagaLoader.display(holder.imageCommunity, imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				holder.imageCommunity.setImageResource(R.drawable.ic_pic_default_square);
			}
			return convertView;
		}

	}

	static class ViewHolder {
		TextView textTitle;
		TextView textFocus;
		ImageView imageCommunity;
	}
}
