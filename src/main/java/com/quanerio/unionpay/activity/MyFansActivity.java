/*
 * Loads a paged list of users from the server into a pull-to-refresh list, and a tap on a row
 * sends a follow or unfollow request for that user. onCreate wires the list and fetches page 1.
 * Pulls reset or advance the page counter start, and handler appends each page's results to
 * attentionList, which the inner adapter draws. A row tap stores the row index and user fields in
 * attentPosition, dest_user_id and isHaveAttent, and handlerAttent reads them back when the reply
 * arrives to flip that row's follow flag.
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

public class MyFansActivity extends Activity {

	private static String TAG = "MyAttentionActivity";
	@ViewInject(R.id.menu_title)
	TextView menutitle;
	@ViewInject(R.id.lv_my_attentionlist)
	PullToRefreshListView mPullRefreshListView;
	
	ListView listView;
	/**
	 * Backing data for the adapter: pages are only ever appended to it, and it is emptied only by
	 * a pull-down refresh.
	 */
	List<MyAttentionBean> attentionList;
	
	/**
	 * Set by a row tap and read by commitAttent and handlerAttent, so together these describe the
	 * row whose request is in flight.
	 */
	String dest_user_id;
	String isHaveAttent;
	private Context mAppContext = null;
	/**
	 * Created once by createDialog and reused after that; both handlers dismiss it on every reply.
	 */
	private ProgressDialog dialog = null;	

	/**
	 * 1-based page number sent as "page". nextPage advances it, and a failed request steps it back
	 * so the same page is asked for again.
	 */
	private int start = 1;
	/**
	 * Turns false once a page comes back empty, so later pull-ups ask for the same page again
	 * instead of moving past the end.
	 */
	private boolean loadingMore = true;
	
	MyAttentionAdapter adapter = null;
	
	/**
	 * Index into attentionList of the tapped row, which handlerAttent uses to update that bean
	 * once the server replies.
	 */
	int attentPosition = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_attention);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();
		
		init();
		getAttentionList(true);

	}

	public void init() {
		menutitle.setText(R.string.my_fans_title);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The refreshable list puts a header row ahead of the data, so list position 1 is
				// attentionList index 0.
				attentPosition = position-1;
				MyAttentionBean myAttentionBean = attentionList.get(attentPosition);
				dest_user_id = myAttentionBean.getUser_id();
				isHaveAttent = myAttentionBean.getIfHaveAttent();
				
				commitAttent();
			}
		});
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
		// The list and adapter must exist before the first fetch, because handler appends to
		// attentionList and notifies the adapter.
		attentionList = new ArrayList<MyAttentionBean>();
		adapter = new MyAttentionAdapter();
		listView.setAdapter(adapter);
	}

	@OnClick({ R.id.menu_back})
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void createDialog() {
		if(dialog == null){
			// The dialog can't be cancelled, so no other row can be tapped while a request is
			// pending, which keeps attentPosition on the row being changed.
			dialog = ProgressDialog.show(MyFansActivity.this, null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		}else{
			dialog.show();
		}
	}

	private void getAttentionList(boolean ifDialog){
		if(ifDialog){
			createDialog();
		}
		Map<String,Object>parameters = new HashMap<String,Object>();
		// The page number is sent as it stands, with the page size taken from
		// Const.MAX_DATA_LIMIT.
		parameters.put("page", start);
		parameters.put("pageNum", Const.MAX_DATA_LIMIT);
		RequestServerUtils utils = new RequestServerUtils();

		// The reply goes to handler, which dismisses the dialog even when ifDialog was false and
		// no dialog was shown for this call.
		utils.load2Server(parameters,"https://203.0.113.1:443/fw_sns_service/userAction/listFans",handler);
	}
	/**
	 * Example: with start at 2 and loadingMore true, start becomes 3. If page 3 then comes back
	 * empty, loadingMore turns false, and the next pull-up asks for page 3 again.
	 */
	private void nextPage(){
		if(loadingMore){
			start++;
		}
		getAttentionList(false);
	}
	private void startPage(){
		start = 1;
		// Clearing first makes the new page 1 replace the old rows instead of being appended after
		// them.
		attentionList.clear();
		adapter.notifyDataSetChanged();
		getAttentionList(true);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may change the list, the adapter
	 * and the views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(dialog != null){
				dialog.dismiss();
			}
			Log.e(TAG, (String)msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				// A failed page takes back the step nextPage made, so it is asked for again.
				if(loadingMore) start--;
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject root = new JSONObject((String)msg.obj);
					String status = root.getString("status");
					if("FAIL".equals(status)){
						Toast.makeText(mAppContext, root.getString("resultdesc"), Toast.LENGTH_SHORT).show();
						if(loadingMore) start--;
					}else if("OK".equals(status)){						
						Gson gson = new Gson();
						// A TypeToken is needed so Gson builds a list of MyAttentionBean objects
						// rather than untyped maps.
						Type type = new TypeToken<ArrayList<MyAttentionBean>>(){}.getType();
						List<MyAttentionBean>tempList = gson.fromJson(root.getString("results"), type);
						
						// An empty or missing page stops start from advancing on the next pull-up.
						if(tempList == null||tempList.size() == 0){
							loadingMore = false;
						}else{
							loadingMore = true;
						}
						
						attentionList.addAll(tempList);
						adapter.notifyDataSetChanged();
					}else{
						// Any status other than FAIL or OK is treated as an expired session.
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(loadingMore) start--;
					Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Called for every reply, success or not, so the pull indicator always stops.
			mPullRefreshListView.onRefreshComplete();
		}
	};

	private Handler handlerAttent = new Handler(){
		public void handleMessage(Message msg){
			if(dialog != null){
				dialog.dismiss();
			}
			Log.e(TAG, (String)msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
				//修改关注按钮图标
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject root = new JSONObject((String)msg.obj);
					String status = root.getString("status");
					if("FAIL".equals(status)){
						Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
					}else if("OK".equals(status)){
						//状态为已关注
						if("1".equals(isHaveAttent)){
							// The server accepted the change, so the stored flag and the tapped
							// row's bean flip together, and the adapter redraws that row's icon.
							isHaveAttent = "0";
							attentionList.get(attentPosition).setIfHaveAttent(isHaveAttent);
							adapter.notifyDataSetChanged();
						}else{
							isHaveAttent = "1";
							attentionList.get(attentPosition).setIfHaveAttent(isHaveAttent);
							adapter.notifyDataSetChanged();
						}
					}else{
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
	 * Chooses the endpoint by the tapped row's current flag: "1" sends an unfollow, and any other
	 * value sends a follow. Either way the row's user id goes as rel_id.
	 */
	private void commitAttent(){

		createDialog();
		Map<String,Object>parameters = new HashMap<String,Object>();
		parameters.put("rel_id", dest_user_id);
		RequestServerUtils utils = new RequestServerUtils();	
		if ("1".equals(isHaveAttent)) {
			//取消关注
			utils.load2Server(parameters,"https://203.0.113.1:443/fw_sns_service/userAction/doDelUserAttentUser",handlerAttent);

		}else {
			//添加关注
			utils.load2Server(parameters,"https://203.0.113.1:443/fw_sns_service/userAction/doAddUserAttentUser",handlerAttent);
		}
	}
	/**
	 * Caches a row's child views in the row view's tag, so a reused row skips findViewById.
	 */
	class ViewHolder{
		private TextView attention_user_name;
		private ImageView attention_user_headimg;
		private ImageView img_iffans;
	}
	class MyAttentionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return attentionList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("ViewHolder") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(mAppContext, R.layout.item_my_attention, null);
				viewHolder.attention_user_name = (TextView) convertView.findViewById(R.id.attention_user_name);
				viewHolder.attention_user_headimg = (ImageView) convertView.findViewById(R.id.attention_user_headimg);
				viewHolder.img_iffans = (ImageView) convertView.findViewById(R.id.img_iffans);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The dest_user_id declared here is this row's own id and hides the field, so the
			// listeners below open the user of this row and not the last tapped one.
			final MyAttentionBean bean = attentionList.get(position);
			viewHolder.attention_user_name.setText(bean.getUser_nickname());
			final String dest_user_id = bean.getUser_id();
			final String current_id = Session.getInstance().getPersistUserData("user_id");


			// Listeners are set again on every bind because a recycled view may now show a
			// different user.
			viewHolder.attention_user_headimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// Tapping your own entry opens the personal home page with no extra. Any other
					// user opens the member page with dest_user_id.
					if(dest_user_id.equals(current_id)){
						intent.setClass(mAppContext, PersonalHomePageActivity.class);
						startActivity(intent);
					}else{
						intent.putExtra("dest_user_id", dest_user_id);
						intent.setClass(mAppContext, MemberInformationActivity.class);
						startActivity(intent);
					}
				}
			});
			viewHolder.attention_user_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					if(dest_user_id.equals(current_id)){
						intent.setClass(mAppContext, PersonalHomePageActivity.class);
						startActivity(intent);
					}else{
						intent.putExtra("dest_user_id", dest_user_id);
						intent.setClass(mAppContext, MemberInformationActivity.class);
						startActivity(intent);
					}
				}
			});
			// With no image name, the avatar view shows the layout's default picture.
			if(bean.getUser_image() != null){
				String urlImage = "https://203.0.113.2:443/app/images/" 
						+ bean.getUser_image();
				AsyncImageLoaderUtil.getInstance().display(viewHolder.attention_user_headimg, urlImage);
			}else{
				viewHolder.attention_user_headimg.setImageResource(R.drawable.ic_head_image_default);
			}
			//判断是否关注该用户
			String ifAttention = bean.getIfHaveAttent();
			// Only "1" shows the followed icon; null or any other value shows the add icon.
			if ("1".equals(ifAttention)) {
				viewHolder.img_iffans.setImageResource(R.drawable.fensi_friend);
			}else {
				viewHolder.img_iffans.setImageResource(R.drawable.fensi_add);
			}
			return convertView;
		}

	}
	
}
