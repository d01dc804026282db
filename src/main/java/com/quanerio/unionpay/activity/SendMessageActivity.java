/*
 * Shows a chat thread with one other user, named by the dest_user_id, dest_user_nickname and
 * dest_user_image intent extras, and lets the user post new messages to it. Messages are requested
 * page by page using the page number in start. Page 1 replaces msgList, and each pull-down fetches
 * the next page and inserts it above the rows already shown. handler applies list replies to
 * msgList and refreshes MsgListAdapter, while handlerMsg handles the reply to a send and reloads
 * page 1 on success. Both handlers close the one progress dialog that createDialog opens and
 * reuses.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.quanerio.unionpay.bean.MsgBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SendMessageActivity extends Activity{

	private static final String TAG = "SendMessageActivity";
	@ViewInject(R.id.menu_right)
	ImageView menuRight;
	@ViewInject(R.id.menu_title)
	TextView menuTitle;
	@ViewInject(R.id.msg_list)
	PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.msg)
	EditText msg_info;
	@ViewInject(R.id.comment_layout)
	RelativeLayout comment_layout;
	@ViewInject(R.id.msg_null_img)
	ImageView msg_null_img;
	@ViewInject(R.id.msg_null_txt)
	TextView msg_null_txt;
	
	
	String msg_content;
	String dest_user_id;
	String dest_user_nickname, dest_user_image;
	
	private Context mAppContext = null;//获得应用程序的context
	public ProgressDialog dialog = null;
	/**
	 * 1-based page number of the latest list request; startPage resets it to 1, nextPage advances
	 * it while loadingMore is true, and a failed request steps it back.
	 */
	private int start = 1;
	/**
	 * Cleared when a page comes back empty, so later pulls ask for the same page again instead of
	 * moving past it; any non-empty page sets it again.
	 */
	private boolean loadingMore = true;
	MsgListAdapter adapter;
	ListView listView;

	/**
	 * Backing list for MsgListAdapter; page 1 replaces its contents and later pages are inserted
	 * at its front.
	 */
	List<MsgBean> msgList;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				// A failed page takes back the step nextPage made, so it is asked for again.
				if(loadingMore) start--;
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if("FAIL".equals(success)){
						Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
						if(loadingMore) start--;
					}else if ("OK".equals(success)) {
						Gson gson = new Gson();
						Type listType = new TypeToken<ArrayList<MsgBean>>(){}.getType();
						List<MsgBean> list = gson.fromJson(jsonObject.getString("results"), listType);
						// An empty or missing page ends the refresh here and leaves msgList and
						// the view visibility as they were. Example: with start at 3, an empty
						// page leaves start at 3 and loadingMore false, so the next pull asks for
						// page 3 again.
						if((list==null) || (list != null && list.size() == 0)){
							loadingMore = false;
							mPullRefreshListView.onRefreshComplete();
							return;
						}
						// Each page is reversed before use, so its rows are shown in the opposite
						// of the order the server lists them.
						Collections.reverse(list);
						
						loadingMore = true;
						mPullRefreshListView.setVisibility(View.VISIBLE);
						// Page 1 replaces the whole list; a later page is inserted at index 0 so
						// it lands above the rows already shown.
						if(start == 1){
							msgList.clear();
							msgList.addAll(list);
						}else{
							if(loadingMore){
								// Auto-scroll to the bottom is turned off before prepending, so
								// the view does not jump away from where the user pulled; it stays
								// off for later loads.
								listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
								msgList.addAll(0, list);
							}else{
								msgList.clear();
								msgList.addAll(list);
							}
						}
						// The empty-state image and text show only when the merged list has no
						// rows.
						if(msgList.size() == 0){
							msg_null_txt.setVisibility(View.VISIBLE);
							msg_null_img.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}else{
							msg_null_txt.setVisibility(View.GONE);
							msg_null_img.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();

					}else{
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					// Malformed JSON or a missing status or results key lands here, and the page
					// step is undone as for a failed request.
					e.printStackTrace();
					if(loadingMore) start--;
				}
				break;
			}
			mPullRefreshListView.onRefreshComplete();
		};
	};
	
	
	/**
	 * Handles the reply to send. On OK it clears the input, hides the keyboard and fetches page 1
	 * again so the new message appears. FAIL only shows a toast and keeps the typed text.
	 */
	private Handler handlerMsg = new Handler(){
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
					if("FAIL".equals(success)){
						Toast.makeText(mAppContext, R.string.toast_msg_fail, Toast.LENGTH_SHORT).show();
					}else if ("OK".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_msg_ok, Toast.LENGTH_SHORT).show();
						msg_info.setText("");
						hideKeyboard();
						startPage();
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
		setContentView(R.layout.activity_send_message);
		mAppContext = getApplicationContext(); //首先初始化全局context
		// Injection must run before initView, which reads the injected views. mAppContext is
		// already set here for the toasts the handlers show.
		ViewUtils.inject(this);
		initView();
	}
	
	@OnClick({R.id.menu_back, R.id.send})
	public void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.send:
			send();
			break;
		case R.id.menu_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts the typed text to dest_user_id. Empty text is refused locally; otherwise the progress
	 * dialog stays up until handlerMsg dismisses it.
	 */
	private void send(){
		msg_content = msg_info.getText().toString();
		if(TextUtils.isEmpty(msg_content)){
			Toast.makeText(this, R.string.toast_msg_null, Toast.LENGTH_SHORT).show();
		}else{
			createDialog();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("dest_user_id", dest_user_id);
			map.put("msg_content", msg_content);
			RequestServerUtils util = new RequestServerUtils();
			util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/doAddChatMsg", handlerMsg);
		}
	}

	/**
	 * Reads the conversation partner from the intent, wires the list to msgList through
	 * MsgListAdapter, and loads page 1. Pull-down loads the next page; pull-up does nothing.
	 */
	private void initView() {
		dest_user_id = getIntent().getStringExtra("dest_user_id");
		dest_user_nickname = getIntent().getStringExtra("dest_user_nickname");
		dest_user_image = getIntent().getStringExtra("dest_user_image");
		menuTitle.setText(dest_user_nickname);
		menuRight.setVisibility(View.INVISIBLE);
		msgList = new ArrayList<MsgBean>();
		adapter = new MsgListAdapter();
		listView = mPullRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		// New rows keep the list scrolled to the bottom until a later page is prepended.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				nextPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			}
		});
		startPage();
	}
	
	/**
	 * 创建进度对话框
	 */
	public void createDialog(){
		// One dialog is created and then reused. It cannot be cancelled, so the screen waits until
		// a handler dismisses it.
		if(dialog == null){
			dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		}else{
			dialog.show();
		}
	}
	

	private void nextPage() {
		// start only moves forward while loadingMore is true; after an empty page the same page
		// number is requested again.
		if (loadingMore) {
			start++;
		}
		getInfoList(false);
	}
	
	private void startPage() {
		start = 1;
		getInfoList(true);
	}
	
	/**
	 * Requests page start with Const.MAX_DATA_LIMIT rows. ifDialog is true for startPage and false
	 * for pull-down, where the list shows its own refresh indicator.
	 */
	private void getInfoList(boolean ifDialog){
		if(ifDialog){
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dest_user_id", dest_user_id);
		map.put("page", start);
		map.put("pageNum", Const.MAX_DATA_LIMIT);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/listChatMsgByUser", handler);
	}
	
	private void hideKeyboard() {  //关闭软键盘
		// peekDecorView returns null before the window has a decor view, and then there is no
		// window token to hide the keyboard from.
		View view = getWindow().peekDecorView();  
		if (view != null) {  
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
		}  
	}  
	
	/**
	 * Draws the msgList rows. A msg_type of "1" uses the right-side layout and the session's
	 * stored user_image; any other value uses the left-side layout and dest_user_image.
	 */
	class MsgListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			MsgBean bean = msgList.get(position);
			ViewHolder holder = null;
			// a fresh pair of row views is inflated for every call
			if (true) {
				holder = new ViewHolder();
				ViewHolder lholder = new ViewHolder();
				ViewHolder rholder = new ViewHolder();
				View rightConvertView = View.inflate(mAppContext, R.layout.chat_item_right, null);
				rholder.icon = (ImageView) rightConvertView.findViewById(R.id.icon);
				rholder.msg = (TextView) rightConvertView.findViewById(R.id.msg);
				rholder.datetime = (TextView) rightConvertView.findViewById(R.id.datetime);
				View leftConvertView = View.inflate(mAppContext, R.layout.chat_item_left, null);
				lholder.icon = (ImageView) leftConvertView.findViewById(R.id.icon);
				lholder.msg = (TextView) leftConvertView.findViewById(R.id.msg);
				lholder.datetime = (TextView) leftConvertView.findViewById(R.id.datetime);
				// The tag holds both row views and their holders at fixed indices: 0 right view, 1
				// left view, 2 right holder, 3 left holder. The tag lookups in this method rely on
				// that order.
				List<Object> msgView = new ArrayList<Object>();
				msgView.add(rightConvertView);
				msgView.add(leftConvertView);
				msgView.add(rholder);
				msgView.add(lholder);
				if ("1".equals(bean.getMsg_type())) {
					view = rightConvertView;
					holder = rholder;
				}else{
					view = leftConvertView;
					holder = lholder;
				}
				view.setTag(msgView);
			} else {
				List<Object> msgView = (ArrayList<Object>) convertView.getTag();
				if ("1".equals(bean.getMsg_type())) {
					view = (View) msgView.get(0);
					holder = (ViewHolder) msgView.get(2);
				}else{
					view = (View) msgView.get(1);
					holder = (ViewHolder) msgView.get(3);
				}
				view.setTag(msgView);
			}
			
			// The avatar path ends with dest_user_image for the other user, or with the session's
			// persisted user_image for the user's own messages.
			String url = "https://203.0.113.11:443/app/images/" + dest_user_image;
			if ("1".equals(bean.getMsg_type())) {
				url = "https://203.0.113.11:443/app/images/" + Session.getInstance().getPersistUserData("user_image");
			}
			AsyncImageLoaderUtil.getInstance().display(holder.icon, url);
			holder.msg.setText(bean.getMsg_content());
			holder.datetime.setText(bean.getMsg_add_time());
			return view;
		}

	}
	
	/**
	 * Holds the three child views of one chat row so getView can fill them after a single lookup.
	 */
	static class ViewHolder {
		public ImageView icon;
		public TextView msg;
		public TextView datetime;
	}
	

}
