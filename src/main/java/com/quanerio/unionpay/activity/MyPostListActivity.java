/*
 * Fetches pages of posts from a server into questionlist and shows them in a pull-to-refresh list,
 * where each row can toggle a support mark or receive a comment. Each request goes through
 * RequestServerUtils.load2Server and comes back as a Message to one of three Handlers. Each
 * handler dismisses the shared progress dialog and reads a JSON reply whose status is OK, FAIL or
 * anything else, with the data under results. Paging state lives in start and loadingMore. The
 * support and comment replies act on the row recorded in viewholder or commentholder by the most
 * recent tap, so a tap must come before its request.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.adapter.CommentCommunityAdapter;
import com.quanerio.unionpay.adapter.NickNameListAdapter;
import com.quanerio.unionpay.adapter.RectangularImageAdapter;
import com.quanerio.unionpay.bean.AttentionCommunityListBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.widget.NoScrollGridView;
import com.quanerio.unionpay.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的帖子
 */
public class MyPostListActivity extends Activity {
	@ViewInject(R.id.question_list)
    PullToRefreshListView mPullRefreshListView;
	
	@ViewInject(R.id.comment_layout)
	RelativeLayout comment_layout;
	@ViewInject(R.id.my_comment)
	EditText my_comment;
	
	@ViewInject(R.id.menu_title)
	TextView menutitle;
	@ViewInject(R.id.menu_right)
	ImageView menuRight;
	@ViewInject(R.id.image_right)
	ImageView image_right;
	@ViewInject(R.id.layout_attention)
	RelativeLayout layout_attention;	
	
	/**
	 * Backing data for the list adapter; rows are appended page by page and cleared only by
	 * startPage.
	 */
	List<AttentionCommunityListBean> questionlist;
	ListView listView;
	QuestionListAdapter adapter ;
	RectangularImageAdapter imageAdapter ;
	CommentCommunityAdapter commentAdapter ;
	NickNameListAdapter nameListAdapter ;
	ImageLoaderUtils imagaLoader ;
	
	private ProgressDialog dialog = null;
	/**
	 * One-based page number sent as "page"; it is moved forward by nextPage and moved back by the
	 * handler when a load fails.
	 */
	private int start = 1;
	/**
	 * Starts true and becomes false once a page comes back empty. While false, nextPage stops
	 * advancing and failed loads no longer move start back.
	 */
	private boolean loadingMore = true;
	private Context mAppContext = null;
	private static final String TAG = "MyPostListActivity";
	/**
	 * Post of the row most recently tapped for support or comment; support() sends it as the
	 * request parameter.
	 */
	private String post_id;
	/**
	 * Holder of the row whose support button was tapped last; support() and handlerSupport both
	 * index questionlist through its position.
	 */
	ViewHolder viewholder;
	/**
	 * Holder of the row whose comment button was tapped last; send() and handlerCommon depend on
	 * it being set before a send tap.
	 */
	ViewHolder commentholder;
	/**
	 * Tracks whether comment() last showed the comment box, so the next comment tap hides it and
	 * vice versa.
	 */
	boolean isComment = false;
	
	private String comment_content;
	private String user_id;
	private String user_nickname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_attentions);
		mAppContext = getApplicationContext();
		// Fills the @ViewInject fields and binds @OnClick; it must run after setContentView and
		// before initViews, which uses those fields.
		ViewUtils.inject(this);
		imagaLoader = new ImageLoaderUtils(mAppContext);
		initViews();
		// First load shows the blocking dialog; later pull-up loads pass false and rely on the
		// list's own refresh indicator.
		getquestionList(true);
	}
	
	@OnClick({R.id.menu_back,R.id.menu_right,R.id.send})
	public void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		case R.id.menu_right:
			Intent i = new Intent(MyPostListActivity.this,PublishThemeActivity.class);
			// Request code 99 is passed, but no result handling for it appears in this class.
			startActivityForResult(i, 99);
			break;
		case R.id.send:
			// The comment is sent for the post of the row whose comment button was tapped last; a
			// support tap in between does not change it.
			comment_content = my_comment.getText().toString();
			send(true);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	public void initViews() {
		layout_attention.setVisibility(View.GONE);
		menutitle.setText(R.string.user_my_post);
		menuRight.setVisibility(View.VISIBLE);
		menuRight.setImageResource(R.drawable.ic_menu_write_txt);	
		
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The click position is offset by one, so position 1 maps to index 0 of
				// questionlist, matching one header row placed before the data rows.
				AttentionCommunityListBean bean = questionlist.get(position-1);
				Intent i = new Intent();
				i.putExtra("post_id", bean.getPost_id());
				i.setClass(mAppContext,CommunityPostMessageActivity.class);
				startActivity(i);
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the start of a finger drag hides the comment box; fling and idle states
				// leave it as it is, and isComment is not changed here.
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
					comment_layout.setVisibility(View.GONE);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {				
			}
		});
		
        mPullRefreshListView.setOnRefreshListener( new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down restarts from page 1 and pull up loads the following page; both end
				// when the handler calls onRefreshComplete.
				startPage();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				nextPage();
			}
		});
        
		// The list and adapter are created here, before onCreate issues the first request, so the
		// handler always has a list to append to.
		questionlist = new ArrayList<AttentionCommunityListBean>();
		adapter = new QuestionListAdapter();
		listView.setAdapter(adapter);
	}
	
	private void createDialog() {
		// One dialog is created lazily and reused by every request. It cannot be cancelled, so it
		// stays up until a handler dismisses it.
		if (dialog == null) 
		{
			dialog = ProgressDialog.show(this, null, this.getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} 
		else 
		{
			dialog.show();
		}
	}
	
	/**
	 * 获取我的帖子列表
	 * @param ifDialog
	 */
	private void getquestionList(boolean ifDialog) {
		if(ifDialog){
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// The server gets the page number and the page size Const.MAX_DATA_LIMIT; the reply is
		// delivered to handler on the main thread.
		map.put("page", start);
		map.put("pageNum", Const.MAX_DATA_LIMIT);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.120:443/fw_sns_service/userAction/listSnsPostsByUserId" ,handler);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// msg.obj is cast to String, so every message posted here, failures included, must
			// carry a String payload.
			Log.e(TAG, (String)msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE://链接服务器失败
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				// a failed pull-up leaves the page where it was, to be asked for again
				if (loadingMore) start--;
				break;
				
			case Const.REQUEST_SERVER_SUCCESS://链接服务器成功:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject((String)msg.obj);
					String success = jsonObject.getString("status");
					if("FAIL".equals(success)){
						Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
						// A FAIL status rewinds the page the same way a connection failure does.
						// For example, a failed first load moves start from 1 to 0, so the next
						// pull-up asks for page 1 again.
						if (loadingMore) start--;
					}else if ("OK".equals(success)){
						Gson gson = new Gson();
			  			Type listType = new TypeToken<ArrayList<AttentionCommunityListBean>>(){}.getType();
			  			List<AttentionCommunityListBean> list = gson.fromJson(jsonObject.getString("results"), listType);
			  			
			  			// An empty or null results array marks the end of the data; any non-empty
			  			// page re-enables paging.
			  			if(list == null || list.size() == 0){
			  				loadingMore = false;
			  			} else {
			  				loadingMore = true;
			  			}
			  			// New rows are appended rather than replacing the list, which is why
			  			// startPage clears questionlist before reloading page 1.
			  			questionlist.addAll(list);
			  			adapter.notifyDataSetChanged();
					}else{
						// Any status other than OK or FAIL is handled as an expired session.
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error also rewinds start while paging is active, so the same page is
					// asked for on the next pull-up.
					if (loadingMore) start--;
				}
				break;
			}
			// Runs for every message so the pull indicator never stays spinning, whatever the
			// outcome.
			mPullRefreshListView.onRefreshComplete();
		}
	};
	
	/**
	 * 下一页
	 */
	private void nextPage(){
		// After an empty page, start is not advanced. For example, when page 3 came back empty,
		// each later pull-up asks for page 3 again.
		if(loadingMore){
			start++;
		}
		getquestionList(false);
	}
	
	/**
	 * 回到首页
	 */
	private void startPage(){
		start = 1;
		// Clearing and notifying before the request empties the visible list at once. loadingMore
		// is left as it is until the reply resets it.
		questionlist.clear();
		adapter.notifyDataSetChanged();
		getquestionList(true);
	}
	
	class QuestionListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return questionlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null, so rows read their data from questionlist by position instead of
			// through getItem.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			final AttentionCommunityListBean bean = questionlist.get(position);
			if(convertView == null){
				holder = new ViewHolder();
				// Inflated with no parent; the ViewHolder stored as the tag lets recycled rows
				// skip the findViewById lookups.
				convertView = View.inflate(mAppContext, R.layout.item_attention_appear, null);
				holder.question_user_headimg = (ImageView) convertView.findViewById(R.id.question_user_headimg);
				holder.question_user_name = (TextView) convertView.findViewById(R.id.question_user_name);
				holder.question_start_time = (TextView) convertView.findViewById(R.id.textview_time);
				holder.qustion_image = (ImageView) convertView.findViewById(R.id.image_question);
				holder.question_text_title = (TextView) convertView.findViewById(R.id.textview_title);
				holder.question_text_focus = (TextView) convertView.findViewById(R.id.text_focus);
				holder.question_main_content = (TextView) convertView.findViewById(R.id.question_main_content);
				holder.question_lv_comment = (NoScrollListView) convertView.findViewById(R.id.question_lv_comment);
				holder.do_support = (LinearLayout)convertView.findViewById(R.id.do_support);
				holder.do_comment = (LinearLayout)convertView.findViewById(R.id.do_comment);
				holder.people_layout = (LinearLayout)convertView.findViewById(R.id.people_layout);
				holder.support_image = (ImageView)convertView.findViewById(R.id.question_support);
				holder.lv_people_name = (ListView)convertView.findViewById(R.id.lv_people);
				holder.comment_layout = (LinearLayout)convertView.findViewById(R.id.comment_layout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// When the user image is null, the avatar view shows the layout's default head again.
			if(bean.getUser_image() != null){
				String imageUrl = "https://203.0.113.121:443/app/images/" + bean.getUser_image();
				AsyncImageLoaderUtil.getInstance().display(holder.question_user_headimg, imageUrl);
			}else{
				holder.question_user_headimg.setImageResource(R.drawable.user_head);
			}
			// Only the first attached image is shown as the post picture. When a post has no
			// images, the recycled ImageView shows the layout's placeholder again.
			if(bean.getListSnsPostsImages().size() > 0){
				String imageUrl = "https://203.0.113.121:443/app/images/" + bean.getListSnsPostsImages().get(0).getPost_image_url();
				imagaLoader.display(holder.qustion_image, imageUrl);
			}else{
				holder.qustion_image.setImageResource(R.drawable.ic_pic_default_h);
			}
			holder.question_start_time.setText(bean.getPost_add_time());
			holder.question_text_title.setText(bean.getPost_title());
			holder.question_main_content.setText(bean.getPost_content());
			holder.question_user_name.setText(bean.getUser_nickname());	
			
			holder.question_user_headimg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					i.setClass(mAppContext,PersonalHomePageActivity.class);
					// Opens the profile screen without extras, so which user it shows is not
					// passed from this row.
					startActivity(i);
				}
			});
						
			// Refreshed on every bind, so a recycled row's holder always points at the index it
			// currently shows; the click listeners read it at tap time.
			holder.position = position;
			
			// The holder travels as the button's tag, so a click resolves the row from the
			// holder's current position, not from the position captured when the listener was
			// made.
			holder.do_support.setTag(holder);
			holder.do_support.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					viewholder = (ViewHolder) view.getTag();
					AttentionCommunityListBean bean = questionlist.get(viewholder.position);
					post_id = bean.getPost_id();
					// support(true) decides between adding and removing the mark from the bean's
					// current ifHaveSupports value.
					support(true);
				}
			});
			
			holder.do_comment.setTag(holder);
			holder.do_comment.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					commentholder = (ViewHolder) view.getTag();
					AttentionCommunityListBean bean = questionlist.get(commentholder.position);
					post_id = bean.getPost_id();
					user_id = bean.getUser_id();
					user_nickname = bean.getUser_nickname();
					// Besides toggling the comment box, the tap records post_id, user_id and
					// user_nickname for the row; send() reads the post from commentholder.
					comment();
				}
			});
			
			// The value "1" marks a post as already supported by the user; any other value, null
			// included, shows the hollow icon.
			if("1".equals(bean.getIfHaveSupports())){
				holder.support_image.setImageResource(R.drawable.support);
			}else{
				holder.support_image.setImageResource(R.drawable.support_hollow);
			}
			
			if(bean.getListSnsPostsSupports().size() > 0){
				// A fresh adapter is built on every bind, so a recycled row never keeps the
				// previous post's supporter names.
				nameListAdapter = new NickNameListAdapter(mAppContext);
				holder.lv_people_name.setAdapter(nameListAdapter);
				nameListAdapter.addAll(bean.getListSnsPostsSupports());
				holder.people_layout.setVisibility(View.VISIBLE);
			}else{
				holder.people_layout.setVisibility(View.GONE);
			}
			
			if(bean.getListSnsPostsComments().size() > 0){
				// Comments also get a fresh adapter per bind; the comment section is hidden when
				// the post has none.
				commentAdapter = new CommentCommunityAdapter(mAppContext);
				holder.question_lv_comment.setAdapter(commentAdapter);
				commentAdapter.addAll(bean.getListSnsPostsComments());	
				holder.comment_layout.setVisibility(View.VISIBLE);
			}else{
				holder.comment_layout.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * 点赞回调
	 */
	private Handler handlerSupport = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String)msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE://链接服务器失败
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				// A failed support request changes no state, so the icon and flag keep their
				// values from before the tap.
				break;
				
			case Const.REQUEST_SERVER_SUCCESS://链接服务器成功:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject((String)msg.obj);
					String success = jsonObject.getString("status");
					if("FAIL".equals(success)){
						Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
					}else if ("OK".equals(success)){
						// viewholder is shared across all rows and set by the last support click,
						// so if a second row is tapped before this reply arrives, the result is
						// applied to that later row.
						AttentionCommunityListBean bean = questionlist.get(viewholder.position);
						// The flag read here still holds its value from before the request, the
						// same value support() used to pick the endpoint. A reply to a removal
						// therefore sets it to "0", and a reply to an addition sets it to "1".
						if("1".equals(bean.getIfHaveSupports())){
							Toast.makeText(mAppContext, R.string.toast_support_cancel_ok, Toast.LENGTH_SHORT).show();
							bean.setIfHaveSupports("0");
							viewholder.support_image.setImageResource(R.drawable.support_hollow);
						}else{
							Toast.makeText(mAppContext, R.string.toast_support_ok, Toast.LENGTH_SHORT).show();
							bean.setIfHaveSupports("1");
							viewholder.support_image.setImageResource(R.drawable.support);
							viewholder.people_layout.setVisibility(View.VISIBLE);
						}
						Gson gson = new Gson();
						Type listType = new TypeToken<AttentionCommunityListBean>(){}.getType();
			  			// The reply's results is a single post object whose supporter list
			  			// replaces the row's list. The supporter area is hidden when that list is
			  			// empty, even right after an addition showed it.
			  			AttentionCommunityListBean pBean = gson.fromJson(jsonObject.getString("results"), listType);
			  			if(pBean.getListSnsPostsSupports().size() == 0){
			  				viewholder.people_layout.setVisibility(View.GONE);
			  			}else{
			  				NickNameListAdapter nameAdapter = new NickNameListAdapter(mAppContext);
							viewholder.lv_people_name.setAdapter(nameAdapter);
							nameAdapter.setData(pBean.getListSnsPostsSupports());
			  			}
			  			bean.setListSnsPostsSupports(pBean.getListSnsPostsSupports());
			  			// Stores the updated bean back at the same index so later binds of that
			  			// row show the new flag and supporter list.
			  			questionlist.set(viewholder.position, bean);
					}else{
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * 点赞
	 * @param ifDialog
	 */
	private void support(boolean ifDialog) {
		if(ifDialog){
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// Only post_id is sent; whether to add or remove the mark is carried by which endpoint is
		// called.
		map.put("post_id", post_id);
		RequestServerUtils util = new RequestServerUtils();
		
		// Already supported ("1") calls the remove endpoint; anything else calls the add endpoint,
		// and both replies go to handlerSupport.
		if("1".equals(questionlist.get(viewholder.position).getIfHaveSupports())){
			//已赞！请求取消赞
			util.load2Server(map, "https://203.0.113.120:443/fw_sns_service/snsAction/doDelSnsPostsSupports2List" ,handlerSupport);
		}else{
			//未赞！请求点赞
			util.load2Server(map, "https://203.0.113.120:443/fw_sns_service/snsAction/doAddSnsPostsSupports2List" ,handlerSupport);
		}
	}
	
	/**
	 * 发表评论回调
	 */
	private Handler handlerCommon = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String)msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE://链接服务器失败
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
				
			case Const.REQUEST_SERVER_SUCCESS://链接服务器成功:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject((String)msg.obj);
					String success = jsonObject.getString("status");
					if("FAIL".equals(success)){
						// A failed send keeps the comment box open with the typed text, so the
						// user can tap send again.
						Toast.makeText(mAppContext, R.string.toast_send_fail, Toast.LENGTH_SHORT).show();
					}else if ("OK".equals(success)){
						// The comment list is written into the row whose comment button was tapped
						// last, the one the comment was sent for.
						AttentionCommunityListBean bean = questionlist.get(commentholder.position);
						Toast.makeText(mAppContext, R.string.toast_send_ok, Toast.LENGTH_SHORT).show();		
						// Hides the box and resets isComment, so the next comment tap shows it
						// again instead of toggling it off.
						closeComment();
						
						Gson gson = new Gson();
						Type listType = new TypeToken<AttentionCommunityListBean>(){}.getType();
			  			AttentionCommunityListBean pBean = gson.fromJson(jsonObject.getString("results"), listType);
			  			// The reply's results carries the post with its full comment list, which
			  			// replaces the row's comments rather than appending to them.
			  			bean.setListSnsPostsComments(pBean.getListSnsPostsComments());
			  			questionlist.set(commentholder.position, bean);
			  			
						CommentCommunityAdapter commentAdapter = new CommentCommunityAdapter(mAppContext);
						commentholder.question_lv_comment.setAdapter(commentAdapter);
						commentAdapter.setData(pBean.getListSnsPostsComments());
						// Visibility follows questionlist.size(), which cannot be zero here
						// because a row was just read from it, so the comment area is shown.
						if(questionlist.size() == 0){
							commentholder.comment_layout.setVisibility(View.GONE);
						}else{
							commentholder.comment_layout.setVisibility(View.VISIBLE);
						}
					}else{
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * 发表评论
	 * @param ifDialog
	 */
	public void send(boolean ifDialog) {
		if(ifDialog){
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// The post id comes from commentholder's row rather than the post_id field, which a later
		// support tap may have changed. A comment tap must have happened first, since
		// commentholder starts null.
		map.put("post_id", questionlist.get(commentholder.position).getPost_id());
		map.put("comment_content", comment_content);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.120:443/fw_sns_service/snsAction/doAddSnsComments2List" ,handlerCommon);
	}
	
	/**
	 * 显示或隐藏评论框
	 */
	private void comment() {
		// Clearing the input on every toggle means text typed before the box is hidden is lost.
		my_comment.setText("");
		if(isComment){
			comment_layout.setVisibility(View.GONE);
			isComment = false;
		}else{
			comment_layout.setVisibility(View.VISIBLE);
			isComment = true;
		}
	}
	
	/**
	 * 发表评论后，隐藏评论框
	 */
	public void closeComment(){
		// Hides the box and resets the flag together, keeping isComment matched to what comment()
		// last did.
		comment_layout.setVisibility(View.GONE);
		isComment = false;
	}
	
	static class ViewHolder {
        public ImageView question_user_headimg;
        public ImageView qustion_image;
        public ImageView support_image;
        public TextView question_user_name;
        public TextView question_start_time;
        public TextView question_main_title;
        public TextView question_main_content;
        public TextView question_text_title;
        public TextView question_text_focus;
        public TextView question_government_alreadyreply;
        public NoScrollListView question_lv_comment;
        public NoScrollGridView question_gv_photo;
        public View comment_line;
        /**
         * Index into questionlist of the row this holder currently shows; getView rewrites it on
         * each bind.
         */
        public int position;
        public LinearLayout comment_layout;
        public LinearLayout do_support,do_comment,people_layout;
        public ListView lv_people_name;
	}
}
