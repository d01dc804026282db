/*
 * Shows a paged, pull-to-refresh list of the users related to the person passed in the
 * dest_user_id extra, and lets a tap on a row follow or unfollow that user. onCreate wires the
 * views and fetches page 1. Pull-down restarts at page 1, pull-up asks for the next page, and each
 * request goes through getAttentionList. Its JSON reply lands in handler and is appended to
 * attentionList, which MyAttentionAdapter draws. A row tap stores that row's index, user id and
 * follow flag in fields; commitAttent sends them and handlerAttent later reads them to flip that
 * row's flag, while one ProgressDialog is shared by both kinds of request.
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
 * 邻居关注列表
 * 
 */
public class NeighborAttentionActivity extends Activity {
	private static String TAG = "MyAttentionActivity";
	@ViewInject(R.id.lv_my_attentionlist)
	PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.menu_title)
	TextView menutitle;
	List<MyAttentionBean> attentionList;
	private Context mAppContext = null;
	private ProgressDialog dialog = null;
	/**
	 * start is the 1-based page number sent as "page"; nextPage moves it up and the failure paths
	 * in handler move it back down.
	 */
	private int start = 1;
	/**
	 * loadingMore records whether the last successful page had rows; while it is false, pull-up
	 * asks for the same page again instead of advancing.
	 */
	private boolean loadingMore = true;
	MyAttentionAdapter adapter = null;
	ListView listView;
	String user_id;
	/**
	 * attentPosition, dest_user_id and isHaveAttent describe the last tapped row; commitAttent and
	 * handlerAttent both read them, so the click listener must set them before the request goes
	 * out.
	 */
	int attentPosition = 0;
	String dest_user_id;
	String isHaveAttent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_attention);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();
		init();
		// init must run first so that attentionList and adapter exist before handler appends to
		// them; this first load shows the blocking dialog.
		getAttentionList(true);
	}

	public void init() {
		// The user whose list is shown arrives in the dest_user_id extra and is sent as rel_id on
		// every page request.
		user_id = getIntent().getStringExtra("dest_user_id");
		menutitle.setText(R.string.my_attention_title);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long l) {
				// the pull-to-refresh header occupies position 0
				attentPosition = position - 1;
					MyAttentionBean bean = attentionList.get(attentPosition);
					dest_user_id = bean.getUser_id();
					isHaveAttent = bean.getIfHaveAttent();
					
				commitAttent();
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	startPage();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                nextPage();
            }
        });
		attentionList = new ArrayList<MyAttentionBean>();
		adapter = new MyAttentionAdapter();
		listView.setAdapter(adapter);
	}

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

	/**
	 * Creates the progress dialog once and shows the same instance again on later requests; the
	 * user cannot cancel it, and it is closed when one of the two handlers dismisses it.
	 */
	private void createDialog() {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null,
					getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/**
	 * Sends one page request with rel_id, page number and page size, and the reply is delivered to
	 * handler. ifDialog is false on pull-up, so the list stays usable while more rows load.
	 */
	private void getAttentionList(boolean ifDialog) {
		if (ifDialog)createDialog();
		Map<String, Object> map = new HashMap<String, Object>(); 
		map.put("rel_id", user_id);
		map.put("page", start);
		map.put("pageNum", Const.MAX_DATA_LIMIT);
		RequestServerUtils server = new RequestServerUtils();
		server.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/listUsersByUserId", handler);
	}

	private void nextPage() {
		// 如果上一次加载没有数据了，就不在去取下一页了
		if (loadingMore) {
			start++;
		}
		// Example: start is 2 and page 2 came back empty, so loadingMore is false; the next
		// pull-up sends page 2 again rather than page 3.
		getAttentionList(false);
	}

	private void startPage() {
		// Clearing the list and redrawing before the request keeps the old rows from being shown
		// twice when page 1 is appended again.
		start = 1;
		attentionList.clear();
		adapter.notifyDataSetChanged();
		getAttentionList(true);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// msg.obj is logged as response text before either path is handled.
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
					JSONObject jsobObject = new JSONObject((String) msg.obj);
					String status = jsobObject.getString("status");
					if ("FAIL".equals(status)) {
						String errorMessage = jsobObject.getString("resultdesc");
						Toast.makeText(mAppContext, errorMessage,
								Toast.LENGTH_SHORT).show();
						if (loadingMore) start--;
					} else if ("OK".equals(status)) {
						String strInfoList = jsobObject.getString("results");
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<MyAttentionBean>>() {}.getType();
						List<MyAttentionBean> infoList = gson.fromJson(strInfoList, type);
						// An empty or missing result list marks the end of the data, so nextPage
						// stops advancing.
						if (infoList != null && infoList.size() != 0) {
							loadingMore = true;
						} else {
							loadingMore = false;
						}
						attentionList.addAll(infoList);
						adapter.notifyDataSetChanged();
					} else {
						// Any status other than FAIL or OK is passed to Utils.sessionTimeout.
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error is handled like a network failure: the page step is taken back
					// and a toast is shown.
					if (loadingMore) start--;
					Toast.makeText(mAppContext, R.string.app_connnect_failure,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Ends the pull-to-refresh animation whatever the outcome of the request.
			mPullRefreshListView.onRefreshComplete();
		}
	};
	
	/**
	 * Draws one row for each entry in attentionList and reuses inflated rows through ViewHolder
	 * tags.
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
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext, R.layout.item_my_attention, null);
				holder.attention_user_name = (TextView) convertView.findViewById(R.id.attention_user_name);
				holder.attention_user_headimg = (ImageView) convertView.findViewById(R.id.attention_user_headimg);
				holder.img_iffans = (ImageView) convertView.findViewById(R.id.img_iffans);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			MyAttentionBean bean = attentionList.get(position);
			holder.attention_user_name.setText(bean.getUser_nickname());
			final String dest_user_id = bean.getUser_id();
			// Tapping either the avatar or the name opens the personal home page when the row is
			// the signed-in user (Session user_id); otherwise it opens the member page with that
			// row's user id.
			final String current_id = Session.getInstance().getPersistUserData("user_id");
			holder.attention_user_headimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					if(dest_user_id.equals(current_id)){
						i.setClass(mAppContext,PersonalHomePageActivity.class);
						startActivity(i);
					}else{
						i.putExtra("dest_user_id", dest_user_id);
						i.setClass(mAppContext, MemberInformationActivity.class);
						startActivity(i);
					}
				}
			});
			holder.attention_user_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					if(dest_user_id.equals(current_id)){
						i.setClass(mAppContext,PersonalHomePageActivity.class);
						startActivity(i);
					}else{
						i.putExtra("dest_user_id", dest_user_id);
						i.setClass(mAppContext, MemberInformationActivity.class);
						startActivity(i);
					}
				}
			});
			// With no image name, the row shows the layout's default picture.
			if (bean.getUser_image() != null) {
				String url = "https://203.0.113.11:443/app/images/"+bean.getUser_image();
				AsyncImageLoaderUtil async = AsyncImageLoaderUtil.getInstance();
				async.display(holder.attention_user_headimg, url);
			} else {
				holder.attention_user_headimg.setImageResource(R.drawable.ic_head_image_default);
			}
			// A flag of "1" shows the friend badge; any other value, null included, shows the add
			// badge.
			if("1".equals(bean.getIfHaveAttent())){
				holder.img_iffans.setImageResource(R.drawable.fensi_friend);
			}else{
				holder.img_iffans.setImageResource(R.drawable.fensi_add);
			}
			return convertView;
		}
	}

	/**
	 * Follows or unfollows the last tapped user. A flag of "1" means the user is already followed,
	 * so the delete endpoint is called; otherwise the add endpoint is called.
	 */
	private void commitAttent() {
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rel_id", dest_user_id);
		RequestServerUtils server = new RequestServerUtils();
		if ("1".equals(isHaveAttent)) {
			server.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/doDelUserAttentUser", handlerAttent);
		} else {
			server.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/doAddUserAttentUser", handlerAttent);
		}

	}
	
	/**
	 * On OK, flips the stored flag and writes it back to the row at attentPosition so that row's
	 * badge redraws. FAIL only shows a toast and leaves the row unchanged.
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
					JSONObject jsobObject = new JSONObject((String) msg.obj);
					String status = jsobObject.getString("status");
					if ("FAIL".equals(status)) {
						Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(status)) {
						if ("1".equals(isHaveAttent)) {
							isHaveAttent = "0";
							attentionList.get(attentPosition).setIfHaveAttent(isHaveAttent);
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
					// Parse errors are only printed: no toast is shown and the row keeps its old
					// flag.
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Caches a row's three child views so that getView skips findViewById on reused rows.
	 */
	class ViewHolder{
		private TextView attention_user_name;
		private ImageView attention_user_headimg;
		private ImageView img_iffans;
	}
}
