/*
 * Shows a paged, pull-to-refresh list of the fans of the user whose id arrives as the dest_user_id
 * extra, and lets a tap on a row follow or unfollow that fan. onCreate injects the views, init
 * wires the listeners and the empty list, and then the first page is requested. Replies come back
 * as messages to handler, which appends the parsed beans to attentionList and refreshes
 * MyAttentionAdapter. Pull-down starts again at page 1, while pull-up moves start forward only
 * while loadingMore is true. A row tap stores the row index, target id and current follow flag in
 * fields that commitAttent and handlerAttent read afterwards, so all three must be set before each
 * request.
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

/**
 * 我的粉丝
 */
public class NeighborFansActivity extends Activity {

	private static String TAG = "MyAttentionActivity";

	/**
	 * Backing rows for the adapter; created in init before any request is sent, it grows by
	 * appended pages and is emptied only by startPage.
	 */
	List<MyAttentionBean> attentionList;// 我的粉丝

	@ViewInject(R.id.lv_my_attentionlist)
	PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.menu_title)
	TextView menutitle;
	/**
	 * The inner list taken from mPullRefreshListView; item clicks and the adapter are set on it,
	 * not on the wrapper.
	 */
	ListView listView;
	private Context mAppContext = null;
	private ProgressDialog dialog = null;

	/**
	 * Page number sent as "page"; it starts at 1, is reset by startPage, is raised by nextPage and
	 * is lowered again when a page it raised fails.
	 */
	private int start = 1;
	/**
	 * True while the last page held rows. nextPage advances start only when this is true, so after
	 * an empty page a pull-up asks for the same page again: if page 2 returns nothing, loadingMore
	 * becomes false and the next pull-up requests page 2 rather than 3.
	 */
	private boolean loadingMore = true;
	MyAttentionAdapter adapter = null;
	/**
	 * Index into attentionList of the row whose follow state is being changed; handlerAttent
	 * updates that bean when the reply succeeds.
	 */
	int attentPosition = 0;
	/**
	 * Handles list-page replies. Every message dismisses the dialog and ends the pull indicator at
	 * the bottom, whatever the outcome.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				// A failed page takes back the step nextPage made, so it is asked for again.
				if (loadingMore) start--;
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// A status other than OK or FAIL is treated as an expired session.
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext,
								jsonObject.getString("resultdesc"),
								Toast.LENGTH_SHORT).show();
						if (loadingMore) start--;
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						Type listType = new TypeToken<ArrayList<MyAttentionBean>>() {
						}.getType();
						List<MyAttentionBean> list = gson.fromJson(
								jsonObject.getString("results"), listType);
						// 判断分页数已经加载完毕
						if (list == null || list.size() == 0) {
							loadingMore = false;
						} else {
							loadingMore = true;
						}
						// New rows are appended, not replaced; startPage is what clears the old
						// rows before page 1 is fetched again.
						attentionList.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (loadingMore) start--;
					Toast.makeText(mAppContext, R.string.app_connnect_failure,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			mPullRefreshListView.onRefreshComplete();
		}

	};

	/**
	 * Handles follow/unfollow replies using isHaveAttent as it was when the row was tapped. On OK,
	 * "1" (followed) becomes "0" and any other value becomes "1", and the flag is written into the
	 * bean at attentPosition so that getView redraws that row's icon.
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
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_fail,
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						if ("1".equals(isHaveAttent)) {
							isHaveAttent = "0";
							attentionList.get(attentPosition).setIfHaveAttent(
									isHaveAttent);
							adapter.notifyDataSetChanged();
						} else {
							isHaveAttent = "1";
							attentionList.get(attentPosition).setIfHaveAttent(
									isHaveAttent);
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
	 * Id of the user whose fans are listed; read from the dest_user_id extra in init and sent as
	 * rel_id on every page request.
	 */
	String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_my_attention);
		// Fills the @ViewInject fields and binds onButtonClick; init needs menutitle and
		// mPullRefreshListView already set.
		ViewUtils.inject(this);

		mAppContext = getApplicationContext();
		// 1.初始化数据
		init();

		// 2.加载数据
		getAttentionList(true);

	}

	public void init() {
		user_id = getIntent().getStringExtra("dest_user_id");
		menutitle.setText(R.string.my_fans_title);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Row positions run one ahead of attentionList indices, so position 1 maps to the
				// first fan.
				attentPosition = position - 1;
				MyAttentionBean bean = attentionList.get(attentPosition);
				dest_user_id = bean.getUser_id();
				isHaveAttent = bean.getIfHaveAttent();
				// The tap itself toggles following, with no confirm step; the three fields above
				// must be filled before this call.
				commitAttent();
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						startPage();
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						nextPage();
					}

				});
		// The list is created before setAdapter and before onCreate sends the first request, so
		// neither handler nor getCount sees it null.
		attentionList = new ArrayList<MyAttentionBean>();
		adapter = new MyAttentionAdapter();
		listView.setAdapter(adapter);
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
	 * 创建对话框
	 */
	private void createDialog() {
		// One dialog is reused for all requests; the user cannot cancel it, so it stays until a
		// handler dismisses it.
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null,
					getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/**
	 * 获得粉丝列表
	 */
	private void getAttentionList(boolean ifDialog) {
		// nextPage passes false because the pull indicator already shows progress; the first load
		// and startPage show the dialog.
		if (ifDialog) {
			createDialog();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rel_id", user_id);// 被查看人ID
		map.put("page", start);
		map.put("pageNum", Const.MAX_DATA_LIMIT);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(
				map,
				"https://203.0.113.10:443/fw_sns_service/snsAction/listFansByUserId",
				handler);
	}

	private void nextPage() {
		if (loadingMore) {
			start++;
		}
		getAttentionList(false);
	}

	private void startPage() {
		// Clearing and notifying before the request empties the screen at once, so the new page 1
		// is not appended after the old rows.
		start = 1;
		attentionList.clear();
		adapter.notifyDataSetChanged();
		getAttentionList(true);
	}

	/**
	 * Target of the pending follow change, with its follow flag ("1" means already followed)
	 * below, both copied from the tapped bean.
	 */
	String dest_user_id;
	String isHaveAttent;

	private void commitAttent() {
		createDialog();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rel_id", dest_user_id);// 被关注人ID
		RequestServerUtils util = new RequestServerUtils();
		// A "1" flag means the fan is already followed, so the delete call is sent; any other
		// value, null included, sends the add call.
		if ("1".equals(isHaveAttent)) {
			util.load2Server(map,
					"https://203.0.113.10:443/fw_sns_service/userAction/doDelUserAttentUser",
					handlerAttent);
		} else {
			util.load2Server(map,
					"https://203.0.113.10:443/fw_sns_service/userAction/doAddUserAttentUser",
					handlerAttent);
		}
	}

	/****
	 * 
	 * ADAPTER
	 * 
	 ***/
	class MyAttentionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count reads attentionList directly, so each change to the list must be
			// followed by notifyDataSetChanged.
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
			ViewHolder holder;
			// Each row is inflated once and its child views are cached in a ViewHolder on the tag;
			// later binds reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext,
						R.layout.item_my_attention, null);
				holder.attention_user_name = (TextView) convertView
						.findViewById(R.id.attention_user_name);
				holder.attention_user_headimg = (ImageView) convertView
						.findViewById(R.id.attention_user_headimg);
				holder.img_iffans = (ImageView) convertView
						.findViewById(R.id.img_iffans);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MyAttentionBean bean = attentionList.get(position);
			holder.attention_user_name
					.setText(bean.getUser_nickname());

			// Captured per bind, so the listeners below point at this row's user even after the
			// view is recycled for another position.
			final String dest_user_id = bean.getUser_id();
			final String current_id = Session.getInstance()
					.getPersistUserData("user_id");
			holder.attention_user_headimg.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// Tapping one's own entry opens the personal home page without an extra; any
					// other user opens the member page with their id.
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
			holder.attention_user_name.setOnClickListener(new View.OnClickListener(){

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
			
			// Users without an image show the layout's default picture.
			if (bean.getUser_image() != null) {
				String imageUrl = "https://203.0.113.11:443/app/images/"
						+ bean.getUser_image();
				AsyncImageLoaderUtil.getInstance().display(
						holder.attention_user_headimg, imageUrl);
			} else {
				holder.attention_user_headimg.setImageResource(R.drawable.ic_head_image_default);
			}

			// "1" shows the friend icon and any other value shows the add icon; handlerAttent
			// flips this flag after a follow change.
			if ("1".equals(bean.getIfHaveAttent())) {
				holder.img_iffans.setImageResource(R.drawable.fensi_friend);
			} else {
				holder.img_iffans.setImageResource(R.drawable.fensi_add);
			}
			return convertView;
		}

	}

	class ViewHolder {
		private TextView attention_user_name;// 好友姓名
		private ImageView attention_user_headimg;// 好友头像
		private ImageView img_iffans;//是否粉丝
	}

}
