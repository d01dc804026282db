/*
 * Shows a carousel of featured news above a paged, pull-to-refresh list of policy news, and lets
 * the user toggle between two list endpoints and send a support for a row. Each request goes
 * through RequestServerUtils.load2Server with one of three Handlers, which reads msg.what as the
 * outcome and msg.obj as the JSON reply text, whose "status" is OK, FAIL or anything else (treated
 * as session timeout). onCreateView injects the views, initView builds both adapters over empty
 * lists, and initData then requests the carousel and the first list page. The list Handler appends
 * each page to policylist and controls paging through start and loadingMore. The carousel Handler
 * rebuilds views, dots and textViews together, and the pager adapter and page listener read those
 * fields on each call.
 */
package com.quanerio.unionpay.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.PolicyDetailActivity;
import com.quanerio.unionpay.bean.PolicyBean;
import com.quanerio.unionpay.bean.PolicyFocusBean;
import com.quanerio.unionpay.bean.ResultBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PolicyFragment extends Fragment {
	private static final String TAG = "PolicyFragment";
	/**
	 * Application context taken from the inflater in onCreateView; it is used for toasts, for
	 * inflating carousel pages and as the source context of detail-screen intents.
	 */
	private Context mAppContext = null;
	/**
	 * One progress dialog shared by the list and support requests, created on first use in
	 * createDialog. Every Handler dismisses it before reading its reply, so any reply closes it,
	 * whichever request showed it.
	 */
	private ProgressDialog dialog = null;
	@ViewInject(R.id.pull_refresh_scrollview)
	PullToRefreshScrollView mPullToRefreshScrollView;
	@ViewInject(R.id.policy_list)
	PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.hot_layout)
	LinearLayout hotLayout;
	@ViewInject(R.id.new_layout)
	LinearLayout newLayout;
	@ViewInject(R.id.image_hot)
	private ImageView hotImage;
	@ViewInject(R.id.text_hot)
	private TextView hotText;
	@ViewInject(R.id.image_new)
	private ImageView newImage;
	@ViewInject(R.id.text_new)
	private TextView newText;
	/**
	 * Inner ListView of mPullRefreshListView. onItemClick maps row position p to policylist index
	 * p - 1.
	 */
	ListView listView;
	List<PolicyBean> policylist;
	PolicyListAdapter adapter;
	FacusAdapter facusAdapter;
	@ViewInject(R.id.vp)
	private ViewPager viewPager;
	@ViewInject(R.id.doc_layout)
	LinearLayout docLayout;
	// 滑动的图片,这里使用图片来模拟
	private int[] imageResId = new int[] {};
	private List<View> dots;// 图片标题正文的那些点
	private int currentItem = 0; // 当前图片的索引号
	// 轮播的视图
	private List<LinearLayout> views;
	@ViewInject(R.id.textviewline)
	private TextView textview;
	/**
	 * Carousel titles, indexed by pager position in onPageSelected; handlerFacus replaces the
	 * array with one sized to the focus list.
	 */
	private String[] textViews = new String[] {};// 头部标题
	WindowManager wm;
	List<PolicyFocusBean> facuslist;
	ImageLoaderUtils imagaLoader;
	/**
	 * 1-based page number sent as "page". startPage resets it to 1 and nextPage advances it.
	 */
	private int start = 1;
	/**
	 * True after a list reply with at least one item; false after a network failure, a FAIL
	 * status, an empty page or a parse error. nextPage reads it to decide whether to move to the
	 * next page.
	 */
	private boolean loadingMore = true;
	/**
	 * List endpoint read by getContentList on each request. onButtonClick sets it to one address
	 * for the hot button and to another for the new button; the new-button address is also the
	 * starting value.
	 */
	private String policyUrl = "https://203.0.113.10:443/fw_sns_service/newsAction/listNewsContentOrderDate";
	/**
	 * Index in policylist of the row whose support control was tapped last; handlerSupport writes
	 * the new count into that row.
	 */
	int supportPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_policy_2, null);
		this.mAppContext = inflater.getContext().getApplicationContext();

		// Kept so PolicyListAdapter can size each row image to the screen width.
		wm = this.getActivity().getWindowManager();
		// Must run before initView, which uses the injected docLayout, viewPager and
		// mPullRefreshListView.
		ViewUtils.inject(this, view);
		this.initView();
		this.initData();
		return view;
	}

	private void initView() {
		this.imagaLoader = new ImageLoaderUtils(this.getActivity());
		// 返回一个滑动选项卡视图的集合
		views = new ArrayList<LinearLayout>();
		// 所有正文的点的集合
		dots = new ArrayList<View>();
		for (int i = 0; i < imageResId.length; i++) {

			LinearLayout ll = (LinearLayout) View.inflate(mAppContext,
					imageResId[i], null);
			this.views.add(ll);
			View dot = this.getActivity().getLayoutInflater()
					.inflate(R.layout.item_dot, null);
			// 默认进去后，第一个点是获得焦点的
			if (i == 0) {
				dot.findViewById(R.id.v_dot).setBackgroundResource(
						R.drawable.home_dot_focused);
			}
			this.dots.add(dot);
			docLayout.addView(dot);

			ViewUtils.inject(this, ll);

		}

		// The carousel adapter starts over an empty views list; handlerFacus fills it and calls
		// notifyDataSetChanged.
		this.facuslist = new ArrayList<PolicyFocusBean>();
		this.facusAdapter = new FacusAdapter();
		viewPager.setAdapter(this.facusAdapter);
		// handlerFacus installs a new listener of this type each time it rebuilds the dots.
		viewPager.setOnPageChangeListener(new FacusPageChangeListener());

		this.listView = this.mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				PolicyBean bean = policylist.get(position - 1);
				Intent i = new Intent();
				i.putExtra("news_id", bean.getNews_id());
				i.setClass(mAppContext, PolicyDetailActivity.class);
				startActivity(i);
			}

		});
		// policylist must exist before the adapter is attached, because getCount reads it.
		this.policylist = new ArrayList<PolicyBean>();
		this.adapter = new PolicyListAdapter();
		listView.setAdapter(adapter);

		// Refresh gestures sit on the outer scroll view. Pulling down reloads both the carousel
		// and page 1, and pulling up requests the next page.
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						initData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						nextPage();
					}
				});

	}

	/**
	 * Restyles both buttons so the tapped one shows the gold border, icon and text, switches
	 * policyUrl, and restarts the list from page 1 with the dialog. The carousel is not reloaded.
	 */
	@OnClick({ R.id.hot_layout, R.id.new_layout })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.hot_layout:
			this.hotLayout
					.setBackgroundResource(R.drawable.button_gold_stroke_shape);
			this.newLayout
					.setBackgroundResource(R.drawable.button_gray_stroke_shape);
			this.hotImage.setImageResource(R.drawable.btnhot_b);
			this.newImage.setImageResource(R.drawable.btnnew);
			this.hotText.setTextColor(getResources().getColor(R.color.gold));
			this.newText.setTextColor(Color.GRAY);
			this.policyUrl = "https://203.0.113.10:443/fw_sns_service/newsAction/listNewsContentOrderAttent";
			this.startPage();
			break;

		case R.id.new_layout:
			this.hotLayout
					.setBackgroundResource(R.drawable.button_gray_stroke_shape);
			this.newLayout
					.setBackgroundResource(R.drawable.button_gold_stroke_shape);
			this.hotImage.setImageResource(R.drawable.btnhot);
			this.newImage.setImageResource(R.drawable.btnnew_b);
			this.hotText.setTextColor(Color.GRAY);
			this.newText.setTextColor(getResources().getColor(R.color.gold));
			this.policyUrl = "https://203.0.113.10:443/fw_sns_service/newsAction/listNewsContentOrderDate";
			this.startPage();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A reply that comes later finds the dialog already dismissed.
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Runs at creation and on pull-down. Only the list request shows the dialog; the carousel
	 * request does not.
	 */
	public void initData() {
		this.getContentFacus();
		this.startPage();
	}

	/**
	 * 显示Dialog
	 */
	private void createDialog() {
		// ProgressDialog.show binds the dialog to the Activity on the first call, and later calls
		// show the same instance again. Because it is not cancelable, it stays up until a Handler
		// dismisses it.
		if (dialog == null) {
			dialog = ProgressDialog.show(this.getActivity(), null,
					this.getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/**
	 * Sends the city_code stored in the session and a pageNum of 6; the reply goes to
	 * handlerFacus.
	 */
	private void getContentFacus() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("news_province_id",
				Session.getInstance().getPersistUserData("city_code"));
		// The carousel always shows its first page; the list's page counter is not its own.
		map.put("page", 1);
		map.put("pageNum", 6);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/newsAction/listChannelHotNews", this.handlerFacus);
	}

	private void getContentList(boolean ifDialog) {
		// True only from startPage. Pull-up pages pass false, so during them only the refresh
		// indicator shows progress.
		if (ifDialog) {
			this.createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("news_province_id",
				Session.getInstance().getPersistUserData("city_code"));
		map.put("page", this.start);
		map.put("pageNum", Const.MAX_DATA_LIMIT);// 每页显示20条消息
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, this.policyUrl, handler);
	}

	/**
	 * The page number advances only while loadingMore is true. Example: page 3 comes back empty,
	 * loadingMore turns false and start stays 3, so the next pull-up asks for page 3 again rather
	 * than 4.
	 */
	private void nextPage() {
		if (this.loadingMore)
			this.start++;
		this.getContentList(false);
	}

	private void startPage() {
		// Clearing and notifying before the request makes the old rows disappear at once. Replies
		// only append, so without the clear a reload would add page 1 after the old rows.
		this.start = 1;
		this.policylist.clear();
		this.adapter.notifyDataSetChanged();
		this.getContentList(true);
	}

	/**
	 * 顶
	 */
	private void support(String news_id) {
		// The row tap has already stored supportPosition before this runs; handlerSupport uses it
		// to find the row to update.
		this.createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("news_id", news_id);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/newsAction/doAddNewsSupports2List", this.handlerSupport);
	}

	/**
	 * Handles list replies on the main thread. It dismisses the dialog, logs the raw reply, and on
	 * OK appends the parsed page. onRefreshComplete runs for every message, including what values
	 * no case matches, so the pull indicator always stops.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (dialog != null)
				dialog.dismiss();
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:// 网络通讯异常
				loadingMore = false;
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:// 请求成功后
				try {
					// A reply without a "status" key throws here and is caught below, which sets
					// loadingMore to false.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {// 获取失败
						// As on a network failure, the following pull-up retries the same page.
						loadingMore = false;
						Toast.makeText(mAppContext,
								jsonObject.getString("resultdesc"),
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						Type listType = new TypeToken<ArrayList<PolicyBean>>() {
						}.getType();
						List<PolicyBean> list = gson.fromJson(
								jsonObject.getString("results"), listType);
						// An empty or missing results array marks the end of the data for paging.
						if (list == null || list.size() == 0)
							loadingMore = false;
						else
							loadingMore = true;
						policylist.addAll(list);
						adapter.notifyDataSetChanged();
						Utils.setListViewHeightBasedOnChildren(mPullRefreshListView);
					} else {// session超时
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e1) {
					loadingMore = false;
					e1.printStackTrace();
				}
				break;
			}
			mPullToRefreshScrollView.onRefreshComplete();
		};
	};

	/**
	 * Handles the carousel reply. It never calls onRefreshComplete; the list Handler stops the
	 * pull indicator.
	 */
	private Handler handlerFacus = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (dialog != null)
				dialog.dismiss();
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:// 网络通讯异常
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:// 请求成功后
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {// 获取失败
						Toast.makeText(mAppContext,
								jsonObject.getString("resultdesc"),
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						Type listType = new TypeToken<ArrayList<PolicyFocusBean>>() {
						}.getType();
						facuslist = gson.fromJson(
								jsonObject.getString("results"), listType);
						// An empty or missing list leaves the previous pages, dots and titles in
						// place, but the adapter is still notified below.
						if (facuslist != null && facuslist.size() > 0) {
							int facusSize = facuslist.size();
							// New lists are assigned instead of cleared. FacusAdapter reads the
							// views field on every call, so it picks up the replacement when
							// notified.
							views = new ArrayList<LinearLayout>();
							dots = new ArrayList<View>();
							textViews = new String[facusSize];
							docLayout.removeAllViews();
							// A new listener for the new dots: its oldPosition starts at 0, the dot
							// focused below.
							viewPager.setOnPageChangeListener(new FacusPageChangeListener());
							for (int i = 0; i < facusSize; i++) {
								LinearLayout ll;
								ll = (LinearLayout) View
										.inflate(
												mAppContext,
												R.layout.item_home_top_facus_layout,
												null);
								ImageView facusImage = (ImageView) ll
										.findViewById(R.id.facusImage);
								// The tag carries news_id, so the click listener reads the id from
								// the clicked view instead of capturing the loop index.
								facusImage.setTag(facuslist.get(i).getNews_id());
								// The image URL is built only when the item has a non-empty image
								// name; otherwise the view keeps its layout default.
								if (!TextUtils.isEmpty(facuslist.get(i)
										.getImage_url())) {
									String imageUrl = "https://203.0.113.11:443/app/images/"
											+ facuslist.get(i).getImage_url();
									imagaLoader.display(facusImage, imageUrl);
								}
								facusImage
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent i = new Intent();
												i.putExtra(
														"news_id",
														v.getTag().toString());
												i.setClass(mAppContext,
														PolicyDetailActivity.class);
												startActivity(i);
											}
										});
								views.add(ll);
								View dot = getActivity().getLayoutInflater()
										.inflate(R.layout.item_dot, null);
								// 默认进去后，第一个点是获得焦点的
								if (i == 0) {
									dot.findViewById(R.id.v_dot)
											.setBackgroundResource(
													R.drawable.home_dot_focused);
								}
								dots.add(dot);
								docLayout.addView(dot);
								textViews[i] = facuslist.get(i).getNews_title();
								ViewUtils.inject(this, ll);

							}
							// Shows the title for page 0 to go with the first dot, which is the
							// focused one.
							textview.setText(textViews[0]);
						}
						// Runs whether or not the list had items, so getItemPosition's
						// POSITION_NONE rebinds every page from the current views.
						facusAdapter.notifyDataSetChanged();
					} else {// session超时
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Serves carousel pages straight from the views field. Each page view is its own key:
	 * instantiateItem returns the view it added, and isViewFromObject compares by identity.
	 */
	private class FacusAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(views.get(position));

			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// handlerFacus rebuilds views, so each page the pager holds is taken again from views.
			return POSITION_NONE;
		}

	}

	/**
	 * Wraps the carousel around its ends and keeps the title and focus dot in step with the
	 * selected page.
	 */
	private class FacusPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;
		boolean isScrolled = false;

		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case ViewPager.SCROLL_STATE_IDLE:// 什么都没做

				// Wrap-around happens only when the gesture went from dragging to idle without
				// settling. Example: with 6 pages on page 5, such a gesture jumps to page 0; on
				// page 0 it jumps to page 5. With one page, count - 1 is 0, so the first branch
				// applies.
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !isScrolled) {
					viewPager.setCurrentItem(0);
				} else if (viewPager.getCurrentItem() == 0 && !isScrolled) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}

				break;
			// isScrolled records whether the last gesture ended in a settle.
			case ViewPager.SCROLL_STATE_DRAGGING:// 开始滑动
				isScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 滑动结束
				isScrolled = true;
				break;
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * textViews and dots are both indexed by pager position, and handlerFacus sizes them to
		 * the same focus list.
		 */
		public void onPageSelected(int pager) {
			currentItem = pager;
			textview.setText(textViews[pager]);
			// oldPosition belongs to this listener, which handlerFacus replaces when it rebuilds
			// the dots, so it never points past the end of a shorter new dots list.
			dots.get(oldPosition).findViewById(R.id.v_dot)
					.setBackgroundResource(R.drawable.home_dot_normal);
			dots.get(pager).findViewById(R.id.v_dot)
					.setBackgroundResource(R.drawable.home_dot_focused);
			oldPosition = pager;
		}
	}

	/**
	 * Binds each row of policylist. getItemId returns the position itself.
	 */
	class PolicyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return policylist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A row view is inflated, looked up and sized only once; recycled views get their
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_policy, null);
				holder.iamge = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.commentTimes = (TextView) convertView
						.findViewById(R.id.comment_times);
				holder.attentionTimes = (TextView) convertView
						.findViewById(R.id.attention_times);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.department = (TextView) convertView
						.findViewById(R.id.department);
				holder.addDate = (TextView) convertView
						.findViewById(R.id.add_date);
				holder.province = (TextView) convertView
						.findViewById(R.id.province);
				holder.to_support = (LinearLayout) convertView
						.findViewById(R.id.to_support);

				// The image fills the screen width at a 3:2 ratio. Example: a width of 1080 gives
				// a height of 1080 * 2 / 3 = 720.
				int wmWidth = wm.getDefaultDisplay().getWidth();
				ViewGroup.LayoutParams params = holder.iamge.getLayoutParams();
				params.width = wmWidth;
				params.height = wmWidth * 2 / 3;
				holder.iamge.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PolicyBean bean = policylist.get(position);

			// Only the first image of the bean is shown.
			if (bean.getListNewsImages().size() > 0) {
				String imageUrl = "https://203.0.113.11:443/app/images/"
						+ bean.getListNewsImages().get(0).getImage_url();
				imagaLoader.display(holder.iamge, imageUrl);
			}
			holder.title.setText(bean.getNews_title());
			// The content is parsed as HTML, so its markup is rendered rather than shown as text.
			holder.content.setText(Html.fromHtml(bean.getNews_content()));
			holder.commentTimes.setText(bean.getNews_comments_times());
			holder.attentionTimes.setText(bean.getNews_supports_times());
			holder.department.setText(bean.getNews_department_name());
			holder.addDate.setText(bean.getNews_add_date());
			holder.province.setText(bean.getNews_province_name());
			// Final copies for the listener. pos is written to supportPosition before the request
			// goes out.
			final String news_id = bean.getNews_id();
			final int pos = position;
			holder.to_support.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					supportPosition = pos;
					support(news_id);
				}
			});
			return convertView;
		}

	}

	/**
	 * One holder per inflated row view, stored as that view's tag.
	 */
	class ViewHolder {
		public ImageView iamge;
		public TextView title;
		public TextView content;
		public TextView commentTimes;
		public TextView attentionTimes;
		public TextView department;
		public TextView addDate;
		public TextView province;
		public LinearLayout to_support;
	}

	/**
	 * Handles the support reply. On FAIL the toast text comes from results parsed as a ResultBean.
	 * On OK the new support count from the reply is copied into the row at supportPosition and the
	 * list is redrawn.
	 */
	private Handler handlerSupport = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (dialog != null)
				dialog.dismiss();
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:// 网络通讯异常
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:// 请求成功后
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {// 添加失败
						Gson gson = new Gson();
						ResultBean bean = gson.fromJson(jsonObject.getString("results"),
								ResultBean.class);
						Toast.makeText(mAppContext,
								bean.getResult(),
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_support_ok,
								Toast.LENGTH_SHORT).show();
						Gson gson = new Gson();
						Type beanType = new TypeToken<PolicyBean>() {
						}.getType();
						PolicyBean pBean = gson.fromJson(
								jsonObject.getString("results"), beanType);
						// oBean is the same object already in the list; setting it back is
						// followed by notifyDataSetChanged so the row redraws with the new count.
						PolicyBean oBean = policylist.get(supportPosition);
						oBean.setNews_supports_times(pBean.getCountSupports());
						policylist.set(supportPosition, oBean);
						adapter.notifyDataSetChanged();
					} else {// session超时
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}
		};
	};
}
