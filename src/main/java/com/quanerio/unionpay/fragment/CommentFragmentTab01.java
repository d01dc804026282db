/*
 * Lists the user's comments on news items (request type "1") in a paged pull-to-refresh list, and
 * tapping a row opens that news item's detail screen by its news id. onCreateView injects the
 * views, init wires the list and its listeners, and then the first page is requested. Each
 * response reaches handler, which appends the page to commentList and refreshes the adapter. The
 * page counter start and the flag loadingMore are shared by nextPage, startPage and handler. The
 * adapter binds each row's text and loads the avatar from an image path.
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
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.PolicyDetailActivity;
import com.quanerio.unionpay.bean.CommentListReportsBean;
import com.quanerio.unionpay.bean.MyCommentBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class CommentFragmentTab01 extends Fragment {
	private static String TAG = CommentFragmentTab01.class.getSimpleName();

	private Context mAppContext = null;
	private ProgressDialog dialog = null;
	/**
	 * Every loaded row; listNewsComment holds only the most recent page.
	 */
	List<CommentListReportsBean> commentList ;
	List<CommentListReportsBean> listNewsComment;
	@ViewInject(R.id.lv_my_commentlist)
	PullToRefreshListView mPullRefreshListView;
	ListView listView;
	/**
	 * The one-based page number sent as "page".
	 */
	private int start = 1;
	/**
	 * Guards both the increment in nextPage and the step back in handler, so a failure undoes only
	 * an increment that was made.
	 */
	private boolean loadingMore = true;
	MyCommentAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_comment, container,
				false);
		mAppContext = inflater.getContext().getApplicationContext();
		// This fills mPullRefreshListView, so it must run before init.
		ViewUtils.inject(this, mView);
		init();
		getCommentList(true);
		return mView;
	}
	public void init() {

		 listView= mPullRefreshListView.getRefreshableView();
		 listView .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position 0 is the pull-to-refresh header row, so tapped position 1 is
				// commentList index 0.
				CommentListReportsBean commentListReportsBean = commentList.get(position - 1);
				Intent i = new Intent();
				i.putExtra("news_id", commentListReportsBean.getNews_id());
				i.setClass(mAppContext,PolicyDetailActivity.class);
				startActivity(i);
			}
		});
		// Pull-down restarts at page 1; pull-up asks for the next page.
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
	 * Reuses one non-cancelable dialog, created from the activity the first time.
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
	 * Only the first load and pull-down show the dialog. The result comes back to handler as
	 * msg.what plus a String in msg.obj.
	 */
	private void getCommentList(boolean ifDialog) {
		if (ifDialog) {
			createDialog();
		}
		Map<String, Object> parm = new HashMap<String, Object>();
		parm.put("type", "1");
		parm.put("page", start);
		parm.put("pageNum", Const.MAX_DATA_LIMIT);
		RequestServerUtils requestServerUtils = new RequestServerUtils();
		requestServerUtils.load2Server(parm, "https://203.0.113.10:443/fw_sns_service/userAction/listCommentsByType", handler);
	}
	/**
	 * Created with the fragment, so it handles messages on that thread's looper.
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
			case Const.REQUEST_SERVER_SUCCESS:

				try {
					JSONObject obj = new JSONObject(string);
					String status = obj.getString("status");
					// A status of "FAIL" shows resultdesc, "OK" parses "results", and any other
					// status is handled as a session timeout.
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

						// An empty or missing page clears loadingMore, so the next pull-up repeats
						// the same page number.
						if (myCommentBean.getListNewsComment()==null || myCommentBean.getListNewsComment().size()==0) {
							loadingMore=false;
						}else {
							loadingMore=true;
						}
						// If the list is null, addAll throws and the catch below handles it.
						// loadingMore is already false by then, so start is not stepped back and
						// the adapter is not notified.
						listNewsComment= myCommentBean.getListNewsComment();
						commentList.addAll(listNewsComment);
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
			// Runs for every message, stopping the refresh indicator for either pull direction.
			mPullRefreshListView.onRefreshComplete();
		}
	};
	/**
	 * Advances only when the previous page had items.
	 */
	private void nextPage() {
		if (loadingMore) {
			start++;
		}
		getCommentList(false);
	}

	/**
	 * Clears the old rows before requesting page 1 again.
	 */
	private void startPage() {
		start = 1;
		commentList.clear();
		adapter.notifyDataSetChanged();
		getCommentList(true);
	}

	/**
	 * Reads commentList directly; getItemId is the row position.
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row keeps its child views in a holder stored as its tag, so findViewById runs
			// only on inflation.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext,
						R.layout.item_my_comment, null);
				holder.comment_username  = (TextView) convertView.findViewById(R.id.comment_username );
				holder.comment_usertime = (TextView) convertView
						.findViewById(R.id.comment_usertime);
				holder.comment_content  = (TextView) convertView
						.findViewById(R.id.comment_content );
				holder.reply_my_comment  = (TextView) convertView
						.findViewById(R.id.reply_my_comment );
				holder.comment_user_headimg  = (ImageView) convertView
						.findViewById(R.id.comment_user_headimg );
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommentListReportsBean commentListReportsBean = commentList.get(position);
			holder.comment_username.setText(commentListReportsBean.getUser_nickname());
			holder.comment_usertime.setText(commentListReportsBean.getNews_add_date());
			holder.comment_content.setText(commentListReportsBean.getNews_title());
			// The comment text is shown after a fixed label.
			holder.reply_my_comment.setText("我的评论:"+commentListReportsBean.getComment_content());


			// The avatar is requested only when an image name is present; without one the row shows
			// the layout's default head again. The name is appended to the image base path, so
			// "a.png" becomes ".../app/images/a.png".
			if (commentListReportsBean.getUser_image()!= null) {

				final String imageUrl = "https://203.0.113.11:443/app/images/"+ commentListReportsBean.getUser_image();
				AsyncImageLoaderUtil.getInstance().display(holder.comment_user_headimg, imageUrl);
			} else {
				holder.comment_user_headimg.setImageResource(R.drawable.user_head);
			}


			return convertView;
		}
	}

	/**
	 * Cached child views of one comment row.
	 */
	class ViewHolder {
		private TextView comment_username;
		private TextView comment_usertime;
		private TextView comment_content;
		private TextView reply_my_comment;
		private ImageView comment_user_headimg;

	}

}
