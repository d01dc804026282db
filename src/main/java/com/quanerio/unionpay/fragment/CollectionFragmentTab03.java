/*
 * Shows the user's favourited posts (request type "3") in a paged pull-to-refresh list, opens a
 * post when its row is tapped, and can send delete requests for favourites ticked with checkboxes.
 * onCreateView injects the views, init reads the "tag", "tagAll" and "select" arguments and wires
 * the list, and then the first page is requested. Each response reaches handler, which appends the
 * page to commentList and refreshes the adapter. The page counter start and the flag loadingMore
 * are shared by nextPage, startPage and handler. Delete requests go out from handler and report
 * back through handlerDel.
 */
package com.quanerio.unionpay.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.quanerio.unionpay.activity.CommunityPostMessageActivity;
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
public class CollectionFragmentTab03 extends Fragment {
	private static String TAG = CollectionFragmentTab03.class.getSimpleName();
	private Context mAppContext = null;
	private ProgressDialog dialog = null;
	/**
	 * Rows the adapter reads directly; each loaded page is appended, and only startPage empties
	 * it.
	 */
	List<CommentListReportsBean> commentList ;
	@ViewInject(R.id.lv_my_commentlist)
	PullToRefreshListView mPullRefreshListView;
	ListView listView;
	/**
	 * The one-based page number sent as "page".
	 */
	private int start = 1;
	/**
	 * True while the last page held at least one item. The same flag guards the increment in
	 * nextPage and the step back in handler, so a failed request undoes only an increment that was
	 * actually made.
	 */
	private boolean loadingMore = true;
	MyCommentAdapter adapter = null;
	/**
	 * Read from the arguments: tag "edit" hides the row checkboxes and "cancel" shows them; tagAll
	 * "all" or "no" ticks or clears every box; select "selectid" turns on the delete pass after a
	 * page loads.
	 */
	private String tag="";
	private String tagAll = "";
	private String select = "";
	/**
	 * Ids gathered from checkbox taps, matched against each row's report id in handler.
	 */
	List<String> selectid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_comment, container,
				false);
		mAppContext = inflater.getContext().getApplicationContext();
		// This fills the @ViewInject fields, so it must run before init, which uses
		// mPullRefreshListView.
		ViewUtils.inject(this, mView);
		init();
		// init has to run before this, because the response appends to the commentList and adapter
		// created there.
		getCommentList(true);
		return mView;
	}

	public void init() {
		selectid = new ArrayList<String>();
		Bundle bundle = getArguments();
		// The arguments must hold all three keys; for a missing one getString gives null and
		// toString throws.
		tag = bundle.getString("tag").toString();
		tagAll = bundle.getString("tagAll").toString();
		select = bundle.getString("select").toString();
		 listView = mPullRefreshListView.getRefreshableView();
		 listView .setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The refreshable ListView carries the pull-to-refresh header row at position
					// 0, so tapped position 1 maps to commentList index 0.
					CommentListReportsBean commentListReportsBean = commentList.get(position - 1);
					Intent i = new Intent();
					i.putExtra("post_id", commentListReportsBean.getPost_id());
					i.setClass(mAppContext,CommunityPostMessageActivity.class);
					startActivity(i);
				}
			});
		// OnRefreshListener2 separates the two gestures: pull-down restarts at page 1 and pull-up
		// asks for the next page.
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
		 commentList = new ArrayList<CommentListReportsBean>();
		adapter = new MyCommentAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Keeps a single non-cancelable dialog. It is created from the activity on first use and shown
	 * again afterwards.
	 */
	private void createDialog() {
		if (dialog == null) {

			dialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/**
	 * Only the first load and pull-down pass true; pull-up loads run without the dialog. The
	 * result comes back to handler as msg.what plus a String in msg.obj.
	 */
	private void getCommentList(boolean ifDialog) {
		if (ifDialog) {
			createDialog();
		}
		Map<String, Object> parm = new HashMap<String, Object>();
		parm.put("type", "3");
		parm.put("page", start);
		parm.put("pageNum", Const.MAX_DATA_LIMIT);
		RequestServerUtils requestServerUtils = new RequestServerUtils();
		requestServerUtils.load2Server(parm, "https://203.0.113.10:443/fw_sns_service/userAction/listFavoritesByType", handler);
	}
	/**
	 * Constructed with the fragment, so it handles messages on that thread's looper.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			String string = (String) msg.obj;
			Log.e(TAG, string);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext,
						R.string.app_connnect_failure, Toast.LENGTH_SHORT)
						.show();
				// a failed pull-up leaves the page where it was, to be asked for again
				if (loadingMore) start--;
				break;
			// A status of "FAIL" shows the server's resultdesc, "OK" parses "results", and any
			// other status is handled as a session timeout.
			case Const.REQUEST_SERVER_SUCCESS:

				try {
					JSONObject obj = new JSONObject(string);
					String status = obj.getString("status");
					if ("FAIL".equals(status)) {
						Toast.makeText(mAppContext,
								obj.getString("resultdesc"), Toast.LENGTH_SHORT)
								.show();
						if (loadingMore) start--;
					} else if ("OK".equals(status)) {
						Gson gson = new Gson();
						Type type = new TypeToken<MyCommentBean>() {
						}.getType();
						MyCommentBean  myCommentBean = gson.fromJson(obj.getString("results"), type);

						// An empty or missing page clears loadingMore. The next pull-up then asks
						// for the same page number again instead of advancing: if page 3 came back
						// empty, start stays 3.
						if (myCommentBean.getListSnsPostsFavorite()==null || myCommentBean.getListSnsPostsFavorite().size()==0) {
							loadingMore=false;
						}else {
							loadingMore=true;
						}
						if (myCommentBean.getListSnsPostsFavorite() != null) {
							commentList.addAll(myCommentBean.getListSnsPostsFavorite());
						}
						// delete the favourites whose ids were selected
						if("selectid".equals(select)){
							// For each selected id, every row is scanned and one delete request
							// goes out per matching report id. The rows stay in commentList.
							for(int i=0;i<selectid.size();i++){
								for (int j = 0; j < commentList.size(); j++) {
									if(selectid.get(i).equals(commentList.get(j).getReport_id())){
										DelCollection(j);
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
					if (loadingMore) start--;
				}

				break;

			default:
				break;
			}
			// Runs for every message, so the refresh indicator stops for both pull directions and
			// on failure.
			mPullRefreshListView.onRefreshComplete();
		}
	};
	/**
	 * Advances only when the previous page had items; otherwise it repeats the current page.
	 */
	private void nextPage() {
		if (loadingMore) {
			start++;
		}
		getCommentList(false);
	}

	/**
	 * Resets to page 1 and empties the list before requesting, so old rows are not shown during
	 * the reload.
	 */
	private void startPage() {
		start = 1;
		commentList.clear();
		adapter.notifyDataSetChanged();
		getCommentList(true);
	}


		/**
		 * i must be a valid index into commentList. The row's report id is sent, and the answer
		 * goes to handlerDel.
		 */
		private void DelCollection(int i) {
			Map<String, Object> parm = new HashMap<String, Object>();
			parm.put("report_id", commentList.get(i).getReport_id());
			RequestServerUtils requestServerUtils = new RequestServerUtils();
			requestServerUtils.load2Server(parm, "https://203.0.113.10:443/fw_sns_service/reportsAction/doDelReportsFavorite",
					handlerDel);
		}
		/**
		 * Shows a toast and refreshes the adapter. It never dismisses the dialog or changes
		 * commentList, and on "FAIL" it shows a fixed message instead of resultdesc.
		 */
		private Handler handlerDel = new Handler() {


			public void handleMessage(
					android.os.Message msg) {
				String string = (String) msg.obj;
				Log.e(TAG, string);

				switch (msg.what) {

				case Const.REQUEST_SERVER_FAILURE:
					Toast.makeText(mAppContext, R.string.app_connnect_failure,
							Toast.LENGTH_SHORT).show();

					break;
				case Const.REQUEST_SERVER_SUCCESS:

					try {
						JSONObject obj = new JSONObject(string);
						String status = obj.getString("status");
						if ("FAIL".equals(status)) {
							Toast.makeText(mAppContext, R.string.toast_fail,
									Toast.LENGTH_SHORT).show();
						} else if ("OK".equals(status)) {

							Toast.makeText(mAppContext, R.string.success_del_collect,
									Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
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
			};
		};
	/**
	 * Shared by all getView calls; each call reassigns it before using it.
	 */
	ViewHolder holder = null;

	class MyCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext,
						R.layout.item_my_collection, null);
				holder.collection_title  = (TextView) convertView.findViewById(R.id.collection_title );
				holder.collection_username = (TextView) convertView
						.findViewById(R.id.collection_username);
				holder.zan_number  = (TextView) convertView
						.findViewById(R.id.zan_number );
				holder.reply_number  = (TextView) convertView
						.findViewById(R.id.reply_number );
				holder.cb_choice = (CheckBox) convertView
						.findViewById(R.id.cb_choice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final CommentListReportsBean commentListReportsBean = commentList.get(position);
			// Set on every bind, because a recycled row keeps its old listener; capturing position
			// makes the tap update this row's id.
			holder.cb_choice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tap has already toggled the tapped box v, which is kept so.
					if (!((CheckBox) v).isChecked()) {
						((CheckBox) v).setChecked(false);
						selectid.remove(commentList.get(position).getNews_id());
					} else {
						((CheckBox) v).setChecked(true);
						selectid.add(commentList.get(position).getNews_id());
					}
				}
			});
			holder.collection_title.setText(commentListReportsBean.getPost_title());
			holder.collection_username.setText(commentListReportsBean.getUser_nickname());
			holder.zan_number.setText(commentListReportsBean.getCountSupports());
			holder.reply_number.setText(commentListReportsBean.getCountComment());


			// Runs on every bind. Any tag other than these two values leaves a recycled box as it
			// was.
			if ("edit".equals(tag)) {
				holder.cb_choice.setVisibility(View.GONE);
			} else if ("cancel".equals(tag)) {
				holder.cb_choice.setVisibility(View.VISIBLE);
			}
			// With "all" or "no", every bind resets the box, so a manual tick lasts only until the
			// row is bound again.
			if ("all".equals(tagAll)) {
				holder.cb_choice.setChecked(true);

			} else if ("no".equals(tagAll)) {
				holder.cb_choice.setChecked(false);
			}

			return convertView;
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		private TextView collection_title;
		private TextView collection_username;
		private TextView zan_number;
		private TextView reply_number;
		private CheckBox cb_choice;

	}

}
