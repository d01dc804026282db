/*
 * Runs a search screen. On start it requests the top search keys into hotList. The first time the
 * window gains focus, those keys are laid out as tappable chips, wrapped into rows inside
 * container, and tapping a chip copies its text into the search box. Pressing the search button
 * clears the five result lists, hides the chips, stores the box text in title and posts it to the
 * server. listHandler then fills the news, report, user, tag and post lists and shows only the
 * sections that got entries, while each adapter colours title inside the row text. Both handlers
 * share one progress dialog, and row clicks open a detail screen with the id of the tapped row.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.PolicyBean;
import com.quanerio.unionpay.bean.ReportBean;
import com.quanerio.unionpay.bean.SearchHotKeysBean;
import com.quanerio.unionpay.bean.SearchListBean;
import com.quanerio.unionpay.cnst.Const;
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
 * @ClassName: SearchActivity
 * @Description: 搜索界面
 * 
 */
public class SearchActivity extends Activity {

	private final static String TAG = "SearchActivity";
	/**
	 * Application context, set in onCreate before init runs; the handlers, adapters and click
	 * listeners use it for toasts, row inflation and intents.
	 */
	private Context mAppContext = null;
	/**
	 * One progress dialog shared by the hot-key request and the search request. createDialog makes
	 * it on first use and reshows it later, and whichever handler receives a reply dismisses it.
	 */
	private ProgressDialog dialog = null;
	
	@ViewInject(R.id.menu_title)
	TextView menu_title;
	@ViewInject(R.id.et_search_content)
	private EditText et_search_content;
	
	//标签
	@ViewInject(R.id.container)
	ViewGroup container;

	//新闻列表
	@ViewInject(R.id.lv_search_newslist)
	ListView newsLv;
	@ViewInject(R.id.layout_news)
	LinearLayout layout_news;

	//报告列表
	@ViewInject(R.id.lv_search_reportlist)
	ListView reportLv;
	@ViewInject(R.id.layout_report)
	LinearLayout layout_report;

	//用户列表
	@ViewInject(R.id.lv_search_userlist)
	ListView userLv;
	@ViewInject(R.id.layout_user)
	LinearLayout layout_user;

	//标签列表
	@ViewInject(R.id.lv_search_taglist)
	ListView tagLv;
	@ViewInject(R.id.layout_tag)
	LinearLayout layout_tag;

	//帖子列表
	@ViewInject(R.id.lv_search_postlist)
	ListView postLv;
	@ViewInject(R.id.layout_post)
	LinearLayout layout_post;

	@ViewInject(R.id.layout_hotkey)
	RelativeLayout layout_hotkey;
	//无内容提示
	@ViewInject(R.id.tv_nocontent)
	TextView tv_nocontent;

	/**
	 * Stays true until the window first gains focus, so the chip rows are built once even though
	 * focus returns each time a detail screen is closed.
	 */
	private boolean isFristTime = true;
	
	/**
	 * Top search keys from the hot-key reply; only key_name is read, to label the chips.
	 */
	List<SearchHotKeysBean> hotList;
	
	/**
	 * Backing lists for the five adapters. Each search empties all five before the reply appends
	 * to them, so results of two searches never mix.
	 */
	List<PolicyBean> newsList;
	List<ReportBean> reportList;
	List<SearchHotKeysBean> userList;
	List<SearchHotKeysBean> tagList;
	List<SearchHotKeysBean> postList;

	/**
	 * Each adapter reads its list straight by position, so notifyDataSetChanged has to follow
	 * every change to the matching list.
	 */
	SearchNewsListAdapter newsAdapter;
	SearchReportListAdapter reportAdapter;
	SearchUserListAdapter userAdapter;
	SearchTagListAdapter tagAdapter;
	SearchPostListAdapter postAdapter;

   /**
    * 每个条目右侧的空白的大小
    */
	final int itemMargins = 50;
	
   /**
    * 上下行间距
    */
	final int lineMargins = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Fills the @ViewInject fields and binds the @OnClick method. It must run after
		// setContentView, which supplies the views, and before init, which uses them.
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();

		init();
	}

	/**
	 * @Title: init
	 * @Description: 初始化方法
	 * @return void
	 */
	public void init() {
		menu_title.setText(R.string.search_title);
		hotList = new ArrayList<SearchHotKeysBean>();
		newsList = new ArrayList<PolicyBean>();
		reportList = new ArrayList<ReportBean>();
		userList = new ArrayList<SearchHotKeysBean>();
		tagList = new ArrayList<SearchHotKeysBean>();
		postList = new ArrayList<SearchHotKeysBean>();
		
		newsAdapter = new SearchNewsListAdapter();
		reportAdapter = new SearchReportListAdapter();
		userAdapter = new SearchUserListAdapter();
		tagAdapter = new SearchTagListAdapter();
		postAdapter = new SearchPostListAdapter();
		
		newsLv.setAdapter(newsAdapter);
		reportLv.setAdapter(reportAdapter);
		userLv.setAdapter(userAdapter);
		tagLv.setAdapter(tagAdapter);
		postLv.setAdapter(postAdapter);

		// Starts the hot-key request with the dialog shown; the reply arrives in handler.
		getHotKeysList(true);

		newsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The list has no header rows and shows newsList in order, so position indexes
				// newsList directly; the same holds for the other lists.
				PolicyBean bean = newsList.get(position);
				Intent i = new Intent();
				i.putExtra("news_id", bean.getNews_id());
				i.setClass(mAppContext, PolicyDetailActivity.class);
				startActivity(i);
			}
		});


		reportLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				ReportBean bean = reportList.get(position);
				Intent i = new Intent();
				i.putExtra("report_id", bean.getReport_id());
				i.setClass(mAppContext, QuestionDetailActivity.class);
				startActivity(i);
			}
		});

		// Read once when init runs. A user row whose id equals it opens the own-home page with no
		// extra; any other row opens the member page with dest_user_id.
		final String current_id = Session.getInstance().getPersistUserData("user_id");
		userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				SearchHotKeysBean bean = userList.get(position);
				Intent i = new Intent();
				if (current_id.equals(bean.getUser_id())) {
					i.setClass(mAppContext, PersonalHomePageActivity.class);
					startActivity(i);
				}else{
					i.putExtra("dest_user_id", bean.getUser_id());
					i.setClass(mAppContext, MemberInformationActivity.class);
					startActivity(i);
				}
			}
		});


		postLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				SearchHotKeysBean bean = postList.get(position);
				Intent i = new Intent();
				i.putExtra("post_id", bean.getPost_id());
				i.setClass(mAppContext, CommunityPostMessageActivity.class);
				startActivity(i);
			}
		});


	}

	/**
	 * Search text captured when the search button is pressed. It is sent as the request parameter
	 * and used by every adapter for highlighting, so later edits to the box don't change the rows
	 * on screen.
	 */
	String title = null;
	/**
	 * 按钮点击事件
	 * @param v
	 */
	@OnClick({ R.id.menu_back, R.id.search_button })
	public void onButtonClick(View v) {

		switch (v.getId()) {

		// 返回
		case R.id.menu_back:
			SearchActivity.this.finish();
			break;

			// 搜索按钮
		case R.id.search_button:
			// Emptying each list and notifying its adapter before the request makes old results
			// disappear at once, and the reply's addAll then starts from empty.
			newsList.clear();
			newsAdapter.notifyDataSetChanged();
			reportList.clear();
			reportAdapter.notifyDataSetChanged();
			userList.clear();
			userAdapter.notifyDataSetChanged();
			tagList.clear();
			tagAdapter.notifyDataSetChanged();
			postList.clear();
			postAdapter.notifyDataSetChanged();
			
			// The chip area is hidden once a search runs; nothing in this class shows it again.
			container.setVisibility(View.GONE);
			layout_hotkey.setVisibility(View.GONE);
			title = et_search_content.getText().toString();
			getSearchList(true);
			break;
		}
	}
	
	private void createDialog() {
		if (dialog == null) {
			// ProgressDialog.show creates and displays the dialog in one call. It is made
			// non-cancelable, so it stays up until a handler dismisses it.
			dialog = ProgressDialog.show(this, null,
					getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that comes later finds the dialog already dismissed.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Handles the hot-key reply. A status of "FAIL" toasts resultdesc, "OK" appends the parsed
	 * results to hotList, and any other status goes to Utils.sessionTimeout. A parse error is
	 * printed and leaves hotList as it was.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
				case Const.REQUEST_SERVER_FAILURE:
				{
					Toast.makeText(mAppContext, R.string
							.app_connnect_failure, Toast.LENGTH_SHORT).show();
					break;
				}
				case Const.REQUEST_SERVER_SUCCESS:
					// 服务器响应
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						String success = jsonObject.getString("status");
						if ("FAIL".equals(success)) {
							Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
						}else if ("OK".equals(success)) {
							Gson gson = new Gson();
							Type listType = new TypeToken<ArrayList<SearchHotKeysBean>>(){}.getType();
							List<SearchHotKeysBean> list = gson.fromJson(jsonObject.getString("results"), listType);
							hotList.addAll(list);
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
		};
	};
	
	/**
	 * ifDialog decides whether the progress dialog is shown. The request carries an empty
	 * parameter map.
	 */
	private void getHotKeysList(boolean ifDialog) {
		if (ifDialog){
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/othersAction/listTopSearchKeys", handler);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Builds the chip rows once. It needs the container's measured width, which is known once
		// layout has run, and layout has run by the time the window gains focus.
		if (hasFocus && isFristTime) {
			isFristTime = false;
			
			//容器总宽度
			int containerWidth = container.getMeasuredWidth() - container.getPaddingRight() - container.getPaddingLeft();
			
			//上下行布局
			LinearLayout rowLayout;
			LayoutInflater layoutInflater = getLayoutInflater();
			Paint paint = new Paint();
			// A spare TextView from the same item layout supplies the compound padding and text
			// size, so the measured widths match the chips added later.
			TextView textView = (TextView) layoutInflater.inflate(R.layout.item_search_textview, null);
			int itemPadding = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();
			// One params object shared by every chip, adding a right gap of itemMargins. The last
			// chip of each row later gets fresh params without that gap.
			LinearLayout.LayoutParams rightMargin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightMargin.setMargins(0, 0, itemMargins, 0);
			
			paint.setTextSize(textView.getTextSize()); 
			
			//新建一个上下行布局
			rowLayout = new LinearLayout(this);
			// The first row has no top margin; each later row uses rowLayoutParams, which adds
			// lineMargins above it.
			rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			container.addView(rowLayout);
			
			LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rowLayoutParams.setMargins(0, lineMargins, 0, 0);
			
			//行剩余宽度
			int remainWidth = containerWidth;
			
			for (int i = 0; i < hotList.size(); i++) {
				final String text = hotList.get(i).getKey_name();
				
				// Width the chip will take: the text width at the chip's text size plus its left
				// and right compound padding.
				float itemWidth = paint.measureText(text) + itemPadding;

				// The test is strict and the remaining width already has each previous gap taken
				// off. With containerWidth 1000 and chips 300 wide, the first chip leaves
				// 1000-300-50=650 and the second leaves 300. A third chip fails 300>300, so it
				// starts a new row, which is reset to 1000 and then drops to 650.
				if (remainWidth > itemWidth) {

					addItemView(layoutInflater, rowLayout, rightMargin, text);

				}else{
					//清除上一行最后一个的右边距
					resetTextViewMarginsRight(rowLayout);
					
					//新建一行
					rowLayout = new LinearLayout(this);
					// A new row starts only here, after the previous row has lost its trailing
					// margin.
					rowLayout.setLayoutParams(rowLayoutParams);
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					
					//添加一个item
					addItemView(layoutInflater, rowLayout, rightMargin, text);
					
					// The row joins container only after its first chip is in place.
					container.addView(rowLayout);
					
					//刷新剩余宽度
					remainWidth = containerWidth;
				}
				
				//刷新剩余宽度
				remainWidth = (int) (remainWidth - itemWidth + 0.5F) - itemMargins;
			}
			
			//清除最后一行的右边距。
			resetTextViewMarginsRight(rowLayout);
		}
	}

	/**
	 * 去掉一行中最后一个条目的右边距
	 * @param rowLayout
	 */
	private void resetTextViewMarginsRight(ViewGroup rowLayout) {
		//获取刚刚添加的一个item，重新设置右边的margin的值。
		TextView tempTextView = (TextView) rowLayout.getChildAt(rowLayout.getChildCount() - 1);
		// getChildAt(-1) returns null on an empty row. That happens for the first row when the
		// first key is already wider than the container.
		if (tempTextView != null) {
			// Plain wrap_content params with no margins replace the shared ones, removing the
			// right gap after the row's last chip.
			tempTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private void addItemView(LayoutInflater layoutInflater,
			ViewGroup rowLayout, ViewGroup.LayoutParams rightMargin, final String text) {
		//从布局文件中读取相关的TextView
		TextView tvItem = (TextView) layoutInflater.inflate(R.layout.item_search_textview, null);

		tvItem.setText(text);
		// The tag keeps the key text so the click can read it back from the view. The click only
		// fills the box; a search starts only when the button is pressed.
		tvItem.setTag(text);
		tvItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				et_search_content.setText(view.getTag().toString());
			}
		});
		
		//将TextView添加到行布局中
		rowLayout.addView(tvItem, rightMargin);
	}

	private void getSearchList(boolean ifDialog) {
		if (ifDialog) {
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// title is sent exactly as typed, including an empty string.
		map.put("title", title);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/othersAction/searchByTitle", listHandler);
	}
	
	/**
	 * Handles the search reply, with the same status handling as handler. On "OK" it parses
	 * results into a SearchListBean and treats each of the five groups alike: a non-empty group
	 * shows its section and appends to its list, an empty group hides its section. A parse error
	 * is printed and leaves the sections as they were.
	 */
	private Handler listHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
				case Const.REQUEST_SERVER_FAILURE:{
					Toast.makeText(mAppContext, R.string
							.app_connnect_failure, Toast.LENGTH_SHORT).show();
					break;
				}
				case Const.REQUEST_SERVER_SUCCESS:
					// 服务器响应
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						String success = jsonObject.getString("status");
						if ("FAIL".equals(success)) {
							Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
						}else if ("OK".equals(success)) {
							Gson gson = new Gson();
							Type type = new TypeToken<SearchListBean>(){}.getType();
							SearchListBean bean = gson.fromJson(jsonObject.getString("results"), type);
							
							if (bean.getListNewsContentByTitle().size() > 0) {
								layout_news.setVisibility(View.VISIBLE);
								newsList.addAll(bean.getListNewsContentByTitle());
								newsAdapter.notifyDataSetChanged();
								
							}else{
								layout_news.setVisibility(View.GONE);
							}
							if (bean.getListReportsByTitle().size() > 0) {
								layout_report.setVisibility(View.VISIBLE);
								reportList.addAll(bean.getListReportsByTitle());
								reportAdapter.notifyDataSetChanged();
								
							}else{
								layout_report.setVisibility(View.GONE);
							}
							if (bean.getListUserByTitle().size() > 0) {
								layout_user.setVisibility(View.VISIBLE);
								userList.addAll(bean.getListUserByTitle());
								userAdapter.notifyDataSetChanged();

							}else{
								layout_user.setVisibility(View.GONE);
							}
							if (bean.getListSnsTagsByTitle().size() > 0) {
								layout_tag.setVisibility(View.VISIBLE);
								tagList.addAll(bean.getListSnsTagsByTitle());
								tagAdapter.notifyDataSetChanged();
							}else{
								layout_tag.setVisibility(View.GONE);
							}
							if (bean.getListSnsPostsByTitle().size() > 0) {
								layout_post.setVisibility(View.VISIBLE);
								postList.addAll(bean.getListSnsPostsByTitle());
								postAdapter.notifyDataSetChanged();
							}else{
								layout_post.setVisibility(View.GONE);
							}
							
							// The no-content hint appears only when all five groups came back
							// empty, and it is hidden again as soon as any group has entries.
							if (bean.getListNewsContentByTitle().size() == 0
									 && bean.getListReportsByTitle().size() == 0
									 && bean.getListUserByTitle().size() == 0
									 && bean.getListSnsTagsByTitle().size() == 0
									 && bean.getListSnsPostsByTitle().size() == 0
									) {

								tv_nocontent.setVisibility(View.VISIBLE);
							}else{
								tv_nocontent.setVisibility(View.GONE);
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
		};
	};
	/**
	 * Caches the one TextView of item_search_list in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		public TextView tv_search_content;
	}

	
	
	/**
	 * Shows news titles from newsList.
	 */
	class SearchNewsListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext,
						R.layout.item_search_list, null);
				holder.tv_search_content = (TextView) convertView
						.findViewById(R.id.tv_search_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PolicyBean bean = newsList.get(position);
			
			String tags = bean.getNews_title().toString();
			// String.replace wraps every literal, case-sensitive match of title in a font tag, and
			// Html.fromHtml then renders it coloured. With title "pay", the text "UnionPay pay"
			// becomes "UnionPay <font …>pay</font>", so only the lowercase match is coloured.
			tags = tags.replace(title, "<font color=\"#c98945\">"+title+"</font>");
			holder.tv_search_content.setText(Html.fromHtml(tags));
			return convertView;
		}
	
	}

	/**
	 * Shows report titles from reportList, using the same row layout and highlighting as the news
	 * adapter.
	 */
	class SearchReportListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return reportList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext,
						R.layout.item_search_list, null);
				holder.tv_search_content = (TextView) convertView
						.findViewById(R.id.tv_search_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ReportBean bean = reportList.get(position);
			
			String tags = bean.getReport_title().toString();
			// Highlights the search text inside report_title in the same way as news titles.
			tags = tags.replace(title, "<font color=\"#c98945\">"+title+"</font>");
			holder.tv_search_content.setText(Html.fromHtml(tags));
			return convertView;
		}
	
	}

	/**
	 * Shows user nicknames from userList; a click on one of these rows compares its user id with
	 * current_id.
	 */
	class SearchUserListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext,
						R.layout.item_search_list, null);
				holder.tv_search_content = (TextView) convertView
						.findViewById(R.id.tv_search_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SearchHotKeysBean bean = userList.get(position);
			
			String tags = bean.getUser_nickname().toString();
			// Highlights the search text inside the nickname.
			tags = tags.replace(title, "<font color=\"#c98945\">"+title+"</font>");
			holder.tv_search_content.setText(Html.fromHtml(tags));
			return convertView;
		}
	
	}

	/**
	 * Shows tag names from tagList. No click listener is set on tagLv, so these rows only display.
	 */
	class SearchTagListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return tagList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext,
						R.layout.item_search_list, null);
				holder.tv_search_content = (TextView) convertView
						.findViewById(R.id.tv_search_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SearchHotKeysBean bean = tagList.get(position);
			
			String tags = bean.getTag_name().toString();
			// Highlights the search text inside tag_name.
			tags = tags.replace(title, "<font color=\"#c98945\">"+title+"</font>");
			holder.tv_search_content.setText(Html.fromHtml(tags));
			return convertView;
		}
	
	}

	/**
	 * Shows post titles from postList; a click opens the post page with post_id.
	 */
	class SearchPostListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return postList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext,
						R.layout.item_search_list, null);
				holder.tv_search_content = (TextView) convertView
						.findViewById(R.id.tv_search_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SearchHotKeysBean bean = postList.get(position);
			
			String tags = bean.getPost_title().toString();
			// Highlights the search text inside post_title, as in the other four adapters.
			tags = tags.replace(title, "<font color=\"#c98945\">"+title+"</font>");
			holder.tv_search_content.setText(Html.fromHtml(tags));
			return convertView;
		}
	
	}
	
}
