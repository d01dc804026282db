/*
 * Shows a paged, pull-to-refresh list of favourites fetched with type "1", opens
 * PolicyDetailActivity for a tapped row, and sends delete requests for ticked rows. onCreateView
 * injects the views, init reads the "tag", "tagAll" and "select" arguments and wires the listeners
 * and adapter, and then page 1 is requested. Pull-down resets start and clears commentList.
 * Pull-up advances start while loadingMore holds. Each list reply reaches handler, which appends
 * the page and, when select is "selectid", calls DelCollection for ticked ids found in the list.
 * Delete replies reach handlerDel.
 */
package com.quanerio.unionpay.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.PolicyDetailActivity;
import com.quanerio.unionpay.bean.CommentListReportsBean;
import com.quanerio.unionpay.bean.MyCommentBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class CollectionFragmentTab01 extends Fragment {
	/**
	 * Tag for both handlers, which log every raw server reply at error level.
	 */
	private static String TAG = "CollectionFragmentTab01";
	private Context mAppContext = null;
	private ProgressDialog dialog = null;
	/**
	 * Rows the adapter draws; each successful reply appends one page, and only startPage empties
	 * it.
	 */
	List<CommentListReportsBean> commentList;
	/**
	 * News ids of rows whose check box the user tapped on; DelCollection reads it by index.
	 */
	List<String> selectid;
	ListView listView;
	/**
	 * Page number sent as "page"; it starts at 1, nextPage raises it, and failed replies lower it
	 * again while loadingMore is set.
	 */
	private int start = 1;
	/**
	 * True while the latest page came back non-empty; it gates both the advance in nextPage and
	 * the roll-back on failure.
	 */
	private boolean loadingMore = true;
	@ViewInject(R.id.lv_my_commentlist)
	PullToRefreshListView mPullRefreshListView;
	MyCommentAdapter adapter = null;
	/**
	 * tag sets box visibility ("edit" hides it, "cancel" shows it), tagAll forces its checked
	 * state ("all" or "no"), and select "selectid" turns on deletion after a load; other values
	 * leave the recycled box unchanged.
	 */
	private String tag="";
	private String tagAll="";
	private String select="";
	/**
	 * One holder shared by all rows and reassigned on every getView call; the click listeners do
	 * not read it.
	 */
	ViewHolder holder = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, container,
				false);
		// The application context is used for toasts, inflation and intents, so no activity is
		// held by the handlers.
		mAppContext = inflater.getContext().getApplicationContext();
		// Injection must come before init, which reads mPullRefreshListView.
		ViewUtils.inject(this, view);
		init();
		getCommentList(true);
		return view;
	}

	public void init() {
		selectid = new ArrayList<String>();
		Bundle bundle=getArguments();
		// All three argument keys must be present: a missing key makes getString return null and
		// toString throw.
		tag=bundle.getString("tag").toString();
		tagAll=bundle.getString("tagAll").toString();
		select=bundle.getString("select").toString();
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// position is offset by one for the pull-to-refresh header
				CommentListReportsBean commentListReportsBean = commentList
						.get(position - 1);
				Intent intent = new Intent();
				// PolicyDetailActivity receives the row's news id under "news_id".
				intent.putExtra("news_id",
						commentListReportsBean.getNews_id());
				intent.setClass(mAppContext,
						PolicyDetailActivity.class);
				startActivity(intent);
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						startPage();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						nextPage();
					}
				});

		// The list and adapter exist before onCreateView sends the first request, so handler
		// always has a list to append to.
		commentList = new ArrayList<CommentListReportsBean>();
		adapter = new MyCommentAdapter();
		listView.setAdapter(adapter);
	}

	private void createDialog() {
		// One dialog is built lazily and reused; it cannot be cancelled, so the user waits until
		// handler dismisses it.
		if (dialog == null) {
			dialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/**
	 * 获取收藏列表
	 * 
	 * @param ifDialog
	 *            是否显示dialog
	 */
	private void getCommentList(boolean ifDialog) {
		if (ifDialog)
			createDialog();
		Map<String, Object> map = new HashMap<String, Object>();

		// Tab02 calls the same endpoint with type "2"; pageNum is the page size from
		// Const.MAX_DATA_LIMIT.
		map.put("type", "1");
		map.put("page", start);
		map.put("pageNum", Const.MAX_DATA_LIMIT);

		RequestServerUtils requestServerUtils = new RequestServerUtils();
		// The call returns at once; the reply arrives later on handler with REQUEST_SERVER_SUCCESS
		// or REQUEST_SERVER_FAILURE in msg.what.
		requestServerUtils
				.load2Server(
						map,
						"https://203.0.113.10:443/fw_sns_service/userAction/listFavoritesByType",
						handler);
	}

	private void nextPage() {
		// After an empty page start is not advanced, so the same page is asked for again; e.g.
		// pages 1 and 2 full, page 3 empty, and the next pull-up asks for page 3 again.
		if (loadingMore) {
			start = start + 1;
		}
		// No dialog here; the pull-to-refresh view shows its own progress indicator.
		getCommentList(false);
	}

	private void startPage() {
		start = 1;
		// Clearing before the request makes the reply's page replace the list, and notifying at
		// once keeps the ListView's count matched to the emptied list.
		commentList.clear();
		adapter.notifyDataSetChanged();
		getCommentList(true);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed on every reply, including pull-ups where it was never shown.
			if (dialog != null)
				dialog.dismiss();
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				// a failed pull-up leaves the page where it was, to be asked for again
				if (loadingMore) start = start - 1;
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					// "FAIL" shows the server's resultdesc, "OK" parses the page, and any other
					// status is handled as a session timeout.
					if ("FAIL".equals(success)) {
						String resultdesc = jsonObject.getString("resultdesc");
						Toast.makeText(mAppContext, resultdesc,
								Toast.LENGTH_SHORT).show();
						if (loadingMore) start = start - 1;
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						Type beanType = new TypeToken<MyCommentBean>() {
						}.getType();
						MyCommentBean comments = gson.fromJson(
								jsonObject.getString("results"), beanType);
						// A page with items, e.g. 10, sets loadingMore true; a missing or empty
						// list sets it false.
						if (comments.getListNewsFavorite() != null
								&& comments.getListNewsFavorite().size() != 0) {
							loadingMore = true;
						} else {
							loadingMore = false;
						}
						if (comments.getListNewsFavorite() != null)
							commentList.addAll(comments.getListNewsFavorite());
						// For each ticked id i, every row with that news id fires
						// DelCollection(i), so one request goes out per matching row.
						if("selectid".equals(select)){
							for(int i=0;i<selectid.size();i++){
								for(int j=0;j<commentList.size();j++){
									if(selectid.get(i).equals(commentList.get(j).getNews_id())){
										DelCollection(i);
									}
								}
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (loadingMore) start = start - 1;
				}
				break;
			}
			// Called on every path so the pull indicator stops spinning.
			mPullRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * Reads commentList directly; getItem returns null, so rows are looked up in commentList by
	 * position.
	 */
	class MyCommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New rows inflate the layout and store their holder in the view's tag; recycled rows
			// take it back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext,
						R.layout.item_my_collection, null);
				holder.collection_title = (TextView) convertView
						.findViewById(R.id.collection_title);
				holder.collection_username = (TextView) convertView
						.findViewById(R.id.collection_username);
				holder.zan_number = (TextView) convertView
						.findViewById(R.id.zan_number);
				holder.reply_number = (TextView) convertView
						.findViewById(R.id.reply_number);
				holder.cb_choice = (CheckBox) convertView
						.findViewById(R.id.cb_choice);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			CommentListReportsBean commentBean = commentList.get(position);
			 // A fresh listener is set on each bind and captures this position, so a recycled box
			 // acts on the row it now shows.
			 holder.cb_choice.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // The tap has already toggled the tapped box v, which is kept so, and selectid is
					 // kept in step with it. Removal is by value, the row's news id.
					 if(!((CheckBox) v).isChecked()){
						 ((CheckBox) v).setChecked(false);
						 selectid.remove(commentList.get(position).getNews_id());
					}else {
						((CheckBox) v).setChecked(true);
						selectid.add(commentList.get(position).getNews_id());
					}
				}
			});
			holder.collection_title.setText(commentBean.getNews_title());
			holder.collection_username.setText(commentBean.getUser_nickname());
			holder.zan_number.setText(commentBean.getCountSupports());
			holder.reply_number.setText(commentBean.getCountComment());
			// Box state is taken from the arguments on each bind; setChecked here fires no click
			// listener, so selectid is not changed by "all" or "no".
			if("edit".equals(tag)){
				holder.cb_choice.setVisibility(View.GONE);
			}else if("cancel".equals(tag)){
				holder.cb_choice.setVisibility(View.VISIBLE);
			}
			if("all".equals(tagAll)){
				holder.cb_choice.setChecked(true);
			}else if("no".equals(tagAll)){
				holder.cb_choice.setChecked(false);
			}
			return convertView;
		}
	}

	/**
	 * Caches the five child views of one item row, so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder {
		CheckBox cb_choice;
		private TextView collection_title;
		private TextView collection_username;
		private TextView zan_number;
		private TextView reply_number;
				
	}
	/**
	 * Sends the id at index i of selectid as "news_id"; the reply goes to handlerDel.
	 */
	private void DelCollection(int i){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("news_id", selectid.get(i));
		RequestServerUtils requestServerUtils = new RequestServerUtils();
        requestServerUtils.load2Server(map, "https://203.0.113.10:443/fw_sns_service/newsAction/doDelNewsFavorite", handlerDel);
	}
	
	private Handler handlerDel = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Unlike handler, it dismisses no dialog and does not call onRefreshComplete.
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
						Toast.makeText(mAppContext,R.string.toast_fail,
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						// Only redraws the list; commentList is not changed, so the deleted row
						// stays until the next pull-down reload.
						Toast.makeText(mAppContext,R.string.success_del_collect,
								Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					// Parse errors are only printed; no toast is shown.
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
