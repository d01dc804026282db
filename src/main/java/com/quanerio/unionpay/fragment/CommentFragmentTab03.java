/*
 * Shows the user's comments of request type "3", read from the listSnsComment part of each reply,
 * in a pull-to-refresh list loaded page by page. onCreateView runs init to build the list, adapter
 * and pull listeners, then asks for page 1. Every reply comes back on handler, which appends rows,
 * refreshes the adapter and stops the pull indicator. start holds the page to request and
 * loadingMore whether the last page had rows, and both are shared between the request methods and
 * handler. Tapping a row opens the community post screen for that row's post_id.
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
import com.quanerio.unionpay.activity.CommunityPostMessageActivity;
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
public class CommentFragmentTab03 extends Fragment {			
	private static String TAG = "CommentFragmentTab03"; 
	@ViewInject(R.id.lv_my_commentlist) PullToRefreshListView mPullRefreshListView;
	/**
	 * Application context set in onCreateView; used for toasts, row inflation and the post Intent.
	 */
	private Context mAppContext = null;
	
	ListView listView;
	/**
	 * Gains one page per successful reply in handler, is cleared by startPage and is created anew
	 * by init.
	 */
	List<CommentListReportsBean> commentList;
	
	private ProgressDialog dialog = null;
    /**
     * 1-based page to request next. It rises in nextPage only while loadingMore is true and falls
     * back after a failed or rejected reply under the same condition. For example, a pull-up that
     * fails on page 4 returns start to 3, so the next pull-up retries page 4.
     */
    private int start = 1;
    /**
     * Becomes false when a reply's list is null or empty. From then on a pull-up re-requests the
     * current page: an empty page 5 leaves start at 5 for the next request.
     */
    private boolean loadingMore = true;
    
    MyCommentAdapter adapter = null;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed on each reply, whether or not this request showed the dialog.
			if(dialog != null){
				dialog.dismiss();
			}
			// msg.obj is read as a String for both failure and success and is logged first.
			Log.e(TAG,(String)msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
		       Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				// a failed pull-up leaves the page where it was, to be asked for again
				if (loadingMore) start -= 1;
				break;
			case Const.REQUEST_SERVER_SUCCESS:	//请求成功
				try {
					// The status field picks the branch. "OK" decodes results into MyCommentBean,
					// "FAIL" toasts resultdesc, and any other value goes to Utils.sessionTimeout.
					JSONObject jsonObject =new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if("FAIL".equals(success)){
						Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
						if (loadingMore) start -= 1;
					}else if("OK".equals(success)){
						Gson gson = new Gson();
						Type beanType = new TypeToken<MyCommentBean>() {}.getType();
						MyCommentBean mycommentBean = gson.fromJson(jsonObject.getString("results"), beanType);
						if(mycommentBean.getListSnsComment()== null || mycommentBean.getListSnsComment().size() ==0){
							loadingMore = false;
						}else{
							loadingMore = true;
						}
						
						// New rows go after the existing ones; only a pull-down empties the list
						// first.
						commentList.addAll(mycommentBean.getListSnsComment());
						adapter.notifyDataSetChanged();
					}else{
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					// A parse error counts as a failed request and undoes the page advance if one
					// happened.
					e.printStackTrace();
					if (loadingMore) start -= 1;
				}
				break;
			default:
				break;
			}
			// Ends the pull indicator after every message, in every branch.
			mPullRefreshListView.onRefreshComplete();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, container, false);
		mAppContext = inflater.getContext().getApplicationContext();
		
		ViewUtils.inject(this, view);
		init();
		
		// Needs init() first, because the handler writes into commentList and adapter. A view made
		// again starts again at page 1, as its list does.
		start = 1;
		getCommentList(true);
		
		return view;
	}
	
	/**
	 * Puts a new commentList and adapter on the inner ListView of the pull-to-refresh view. It
	 * also wires row taps to the post screen and the two pull directions to startPage and
	 * nextPage.
	 */
	public void init(){
		
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The click position is one past the commentList index, so position 1 reads the
				// first comment at index 0.
				CommentListReportsBean bean =  commentList.get(position - 1);
				Intent i = new Intent();
				i.putExtra("post_id",bean.getPost_id());
				i.setClass(mAppContext, CommunityPostMessageActivity.class);
				startActivity(i);
			}
		});
		
		//listview 的分页功能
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
		
		commentList = new ArrayList<CommentListReportsBean>();
		
		adapter = new MyCommentAdapter();
		listView.setAdapter(adapter);
		
	}
	//请求数据是否显示dialog
	private void createDialog(){
		// Makes the dialog once, with the activity as its context and back-key cancel off, then
		// re-shows that same dialog on later calls.
		if(dialog == null){
			dialog = ProgressDialog.show(getActivity(), null,getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		}else{
			dialog.show();
		}
	}
	
	//获取我的评论
	private void getCommentList(boolean ifDialog){
		// One page request with type "3", page start and page size Const.MAX_DATA_LIMIT; the reply
		// is delivered to handler. The dialog is shown for the first load and for pull-down, but
		// not for pull-up.
		if(ifDialog){
			createDialog();
		}
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("type", "3");
		map.put("page",start);
		map.put("pageNum",Const.MAX_DATA_LIMIT);
		RequestServerUtils load = new RequestServerUtils();
		load.load2Server(map,"https://203.0.113.10:443/fw_sns_service/userAction/listCommentsByType", handler);
	}
	
	 //下一页
    private void nextPage() {
        // Moves to the next page only when the previous reply had rows; otherwise the same page is
        // fetched again.
        if (loadingMore) {
            start += 1;
        }
        getCommentList(false);
    }

    //重新加载第一页
    private void startPage() {
        // Empties the rows and notifies the adapter before requesting, so nothing old stays shown
        // while page 1 loads.
        start = 1;
        commentList.clear();
        adapter.notifyDataSetChanged();
        getCommentList(true);
    }
	
	/**
	 * getItem returns null, so code reads rows from commentList itself, as the click listener
	 * does; ids equal positions.
	 */
	class MyCommentAdapter extends BaseAdapter{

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

		/**
		 * A new row is inflated with its five views held in a ViewHolder tag; a recycled row takes
		 * them from the tag instead.
		 */
		@SuppressLint("ViewHolder") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext, R.layout.item_my_comment, null);
				holder.comment_username = (TextView) convertView.findViewById(R.id.comment_username);
				holder.comment_usertime = (TextView) convertView.findViewById(R.id.comment_usertime);
				holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
				holder.reply_my_comment = (TextView) convertView.findViewById(R.id.reply_my_comment);
				holder.comment_user_headimg = (ImageView) convertView.findViewById(R.id.comment_user_headimg);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Rows show the nickname, the post time and the post title, then the user's comment
			// text after a fixed label.
			CommentListReportsBean bean =  commentList.get(position);
			holder.comment_username.setText(bean.getUser_nickname());
			holder.comment_usertime.setText(bean.getPost_add_time());
			holder.comment_content.setText(bean.getPost_title());
			holder.reply_my_comment.setText("我的评论:"+bean.getComment_content());
			// Without an image name the avatar view shows the layout's default head again, not an
			// earlier user's image.
			if(bean.getUser_image()!=null){
		        // The avatar URL joins a fixed image base with user_image, and
		        // AsyncImageLoaderUtil shows it in the view.
		        String imageUrl = "https://203.0.113.11:443/app/images/" + bean.getUser_image();
		        AsyncImageLoaderUtil.getInstance().display(holder.comment_user_headimg,imageUrl);
		     }else{
		        holder.comment_user_headimg.setImageResource(R.drawable.user_head);
		     }
			return convertView;
		}
	}
	
	class ViewHolder{
		private TextView comment_username,comment_usertime,comment_content;
		private ImageView comment_user_headimg;
		private TextView reply_my_comment;
	}
	
}
