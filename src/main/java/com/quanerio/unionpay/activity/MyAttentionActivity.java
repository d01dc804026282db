/*
 * Shows a paged, pull-to-refresh list of users and lets a tap on a row switch that user's
 * attention flag on the server. onCreate wires the list and loads page 1. Pull-down resets to page
 * 1 and clears the list, pull-up asks for the next page, and every list reply lands in handler,
 * which appends rows and ends the refresh. A row tap stores the row's index, user id and flag in
 * fields, then sends one of two requests chosen by the flag. handlerAttent reads those same fields
 * back to remove or update the row, and both handlers share one progress dialog.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.MyAttentionBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyAttentionActivity extends Activity {

	private static String TAG = "MyAttentionActivity";

	private Context mAppContext = null;
	private ProgressDialog dialog = null;

	/**
	 * Server page number, starting at 1; nextPage raises it, startPage resets it, and handler
	 * lowers it again when a page request fails so that page is retried.
	 */
	private int start = 1;
	/**
	 * Turns false after a reply with no rows; while false, nextPage leaves start as is, so pull-up
	 * asks for the same page instead of going past the end. Example: start 2 returns nothing,
	 * loadingMore turns false, and the next pull-up sends page 2 again.
	 */
	private boolean loadingMore = true;
	/**
	 * Flag of the tapped row, compared with "1" both to pick the request and, when the reply
	 * comes, to choose between removing and updating the row.
	 */
	String isHaveAttent;
	/**
	 * User id of the tapped row, sent as rel_id by commitAttent.
	 */
	String dest_user_id;

	/**
	 * Rows shown by the adapter; handler appends pages to it, startPage empties it, and
	 * handlerAttent removes or updates one entry.
	 */
	List<MyAttentionBean> attentionList;
	MyAttentionAdapter adapter = null;
	ListView listView;

	@ViewInject(R.id.lv_my_attentionlist)
	PullToRefreshListView mPullRefreshListView;

	@ViewInject(R.id.menu_title)
	TextView menutitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_my_attention);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();
		init();
		getAttentionList(true);
	}

	public void init() {
		menutitle.setText(R.string.my_attention_title);
		// The pull-to-refresh widget wraps a plain ListView; the click listener and the adapter
		// are set on that inner list.
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表首项为下拉刷新头部
				position = position - 1;
				// Kept in a field because the reply arrives later in handlerAttent, which needs
				// the index to find the row.
				attentPosition = position;
				MyAttentionBean bean = attentionList.get(position);
				dest_user_id = bean.getUser_id();
				isHaveAttent = bean.getIfHaveAttent();
				// The three fields must be set before this call, since commitAttent reads them
				// instead of taking arguments.
				commitAttent();
			}
		});
		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up, mapped to a
		// fresh reload and to the next page.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				startPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				nextPage();
			}

		});
		// The list and adapter must exist before the first reply, since getAttentionList runs
		// right after init and handler appends to attentionList.
		attentionList = new ArrayList<MyAttentionBean>();
		adapter = new MyAttentionAdapter();
		listView.setAdapter(adapter);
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
	 * Reuses one dialog: the first call creates it as non-cancelable, later calls show it again;
	 * both handlers dismiss it when a reply arrives.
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
	 * Sends the current page number and the page size from Const, with the reply going to handler.
	 * Pull-up passes false, so no blocking dialog covers the list while paging.
	 */
	private void getAttentionList(boolean ifDialog) {
		if (ifDialog)
			createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", start);
		map.put("pageNum", Const.MAX_DATA_LIMIT);
		RequestServerUtils util = new RequestServerUtils();
		String url = "https://203.0.113.1:443/fw_sns_service/userAction/listUsersByAttent";
		util.load2Server(map, url, handler);

	}

	private void nextPage() {
		if (loadingMore) {
			start++;
		}
		getAttentionList(false);
	}

	/**
	 * Empties the list at once so the old rows vanish before the reload; page 1's reply then fills
	 * it again.
	 */
	private void startPage() {
		start = 1;
		attentionList.clear();
		adapter.notifyDataSetChanged();
		getAttentionList(true);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, for every kind of reply, so the dialog closes whatever the outcome.
			if (dialog != null)
				dialog.dismiss();
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				// A failed page takes back the step nextPage made, so it is asked for again.
				if (loadingMore) start--;
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// "FAIL" shows the server's own resultdesc text, "OK" parses results, and any
					// other status goes to Utils.sessionTimeout.
					String status = jsonObject.getString("status");
					if ("FAIL".equals(status)) {
						Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
						if (loadingMore) start--;
					} else if ("OK".equals(status)) {
						Gson gson = new Gson();
						String results = jsonObject.getString("results");
						Type type = new TypeToken<ArrayList<MyAttentionBean>>() {
						}.getType();
						List<MyAttentionBean> list = gson.fromJson(results, type);
						// An empty or missing results array stops paging until a page with rows
						// sets the flag back to true.
						if (list == null || list.size() == 0) {
							loadingMore = false;
						} else {
							loadingMore = true;
						}
						// Rows are appended, so pages pile up in order; only startPage clears
						// them.
						attentionList.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						Utils.sessionTimeout(mAppContext);
					}

				} catch (Exception e) {
					// A malformed reply or a missing key counts as a failed page: the page step is
					// undone and the connection-failure toast is shown.
					e.printStackTrace();
					if (loadingMore) start--;
					Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Runs after every message, success or not, so the pull indicator stops.
			mPullRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * Handler handlerAttent 添加关注处理结果
	 */
	private Handler handlerAttent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null)
				dialog.dismiss();
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String status = jsonObject.getString("status");
					if ("FAIL".equals(status)) {
						Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(status)) {

						// With flag "1" the row is dropped from the list on success; otherwise the
						// row's flag becomes "1" and it stays, showing the other icon.
						if ("1".equals(isHaveAttent)) {
							isHaveAttent = "0";
							attentionList.remove(attentPosition);
							adapter.notifyDataSetChanged();
						} else {
							isHaveAttent = "1";
							attentionList.get(attentPosition).setIfHaveAttent(isHaveAttent);
							adapter.notifyDataSetChanged();
						}

					} else {
						Utils.sessionTimeout(mAppContext);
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

	/**
	 * Index into attentionList of the last tapped row, already shifted past the header row by the
	 * click listener.
	 */
	int attentPosition = 0;

	/**
	 * 添加删除关注
	 */
	private void commitAttent() {
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rel_id", dest_user_id);
		RequestServerUtils util = new RequestServerUtils();
		// The flag picks which of the two endpoints receives rel_id; both replies go to
		// handlerAttent.
		if ("1".equals(isHaveAttent)) {
			String url = "https://203.0.113.1:443/fw_sns_service/userAction/doDelUserAttentUser";
			util.load2Server(map, url, handlerAttent);
		} else {
			String url = "https://203.0.113.1:443/fw_sns_service/userAction/doAddUserAttentUser";
			util.load2Server(map, url, handlerAttent);
		}
	}

	/**
	 * Adapter over attentionList; getItem returns null, so rows are read from the list by
	 * position.
	 */
	class MyAttentionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return attentionList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated and looked up only for a new row; a recycled row brings its
			// holder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext, R.layout.item_my_attention, null);
				holder.attention_user_name = (TextView) convertView.findViewById(R.id.attention_user_name);
				holder.attention_user_headimg = (ImageView) convertView.findViewById(R.id.attention_user_headimg);
				holder.img_iffans = (ImageView) convertView.findViewById(R.id.img_iffans);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyAttentionBean bean = attentionList.get(position);
			holder.attention_user_name.setText(bean.getUser_nickname());

			// 下载用户头像
			if (bean.getUser_image() != null) {

				// 取头像值
				String userImage = bean.getUser_image();

				// 拼接图片URL地址
				String imageUrl = "https://203.0.113.2:443/app/images/" + userImage;

				// 利用单例方法设置头像
				AsyncImageLoaderUtil.getInstance().display(holder.attention_user_headimg, imageUrl);
			} else {
				// Set explicitly because a recycled row may still show the previous user's
				// picture.
				holder.attention_user_headimg.setImageResource(R.drawable.ic_head_image_default);
			}

			// 根据是否关注来区分不同图标显示
			if ("1".equals(bean.getIfHaveAttent())) {
				holder.img_iffans.setImageResource(R.drawable.fensi_friend);
			} else {
				holder.img_iffans.setImageResource(R.drawable.fensi_add);
			}

			// This local shadows the activity field of the same name, so opening a profile here
			// doesn't change what commitAttent sends. Listeners are set again on every bind, so a
			// recycled row opens the user it now shows.
			final String dest_user_id = bean.getUser_id();
			final String current_id = Session.getInstance().getPersistUserData("user_id");
			// 点击跳转到用户信息
			holder.attention_user_headimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// Tapping your own entry opens the personal page; anyone else opens the member
					// page with their id as the dest_user_id extra.
					if (dest_user_id.equals(current_id)) {
						i.setClass(mAppContext, PersonalHomePageActivity.class);
						startActivity(i);
					} else {
						i.putExtra("dest_user_id", dest_user_id);
						i.setClass(mAppContext, MemberInformationActivity.class);
						startActivity(i);
					}
				}
			});
			// Same navigation as the head image.
			holder.attention_user_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					if (dest_user_id.equals(current_id)) {
						i.setClass(mAppContext, PersonalHomePageActivity.class);
						startActivity(i);
					} else {
						i.putExtra("dest_user_id", dest_user_id);
						i.setClass(mAppContext, MemberInformationActivity.class);
						startActivity(i);
					}
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		private TextView attention_user_name;
		private ImageView attention_user_headimg;
		private ImageView img_iffans;
	}
}
