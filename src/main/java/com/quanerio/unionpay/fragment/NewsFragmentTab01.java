package com.quanerio.unionpay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.SendMessageActivity;
import com.quanerio.unionpay.bean.MyNewsBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.DisplayUtil;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.view.XCRoundImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewsFragmentTab01 extends Fragment {
	private static String TAG = "NewsFragmentTab01";

	@ViewInject(R.id.lv_my_commentlist)
	PullToRefreshListView mPullRefreshListView;
	ListView listView;
	
	
	private Context mAppContext = null;
	private ProgressDialog dialog = null;
	private int start = 1;
	private boolean loadingMore = true;
	ImageLoaderUtils imagaLoader;
	List<MyNewsBean> newsList;
	MyNewsAdapter adapter = null;
	
	private String tag = "";//区别是否是编辑状态："edit" 隐藏选择框，"cancel" 显示选择框
	private String tagAll = "";//区别是否是选中全部

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, container , false);
		mAppContext = inflater.getContext().getApplicationContext();
		imagaLoader = new ImageLoaderUtils(mAppContext);
		imagaLoader.configDefaultLoadingImage(R.drawable.user_head);	
		ViewUtils.inject(this, view);
		init();
		getCommentList(true);
		return view;
	}
	
	public void init(){
		
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				MyNewsBean bean = newsList.get(position - 1);
				bean.setMsg_status("1");
				adapter.notifyDataSetChanged();
				getActivity().setResult(Activity.RESULT_OK);
				Intent i = new Intent();
				i.putExtra("dest_user_id", bean.getDest_user_id());
				i.putExtra("dest_user_nickname", bean.getDest_user_nickname());
				i.putExtra("dest_user_image", bean.getDest_user_image());
				i.setClass(mAppContext, SendMessageActivity.class);
				startActivity(i);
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

		newsList = new ArrayList<MyNewsBean>();
		adapter = new MyNewsAdapter();
		listView.setAdapter(adapter);
	}
	
	private void createDialog() {
		if (dialog == null) {
			dialog = ProgressDialog.show(getActivity(), null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}
	
	private void getCommentList(boolean ifDialog) {
		if (ifDialog)
			createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", start);
		map.put("pageNum", Const.MAX_DATA_LIMIT);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/listChatMsgRecord", handler);
	}

	private void nextPage() {
		if (loadingMore)
			start++;
		getCommentList(false);
	}

	private void startPage() {
		start = 1;
		newsList.clear();
		adapter.notifyDataSetChanged();
		getCommentList(true);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String)msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				// a failed pull-up leaves the page where it was, to be asked for again
				if (loadingMore) start--;
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {	
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, jsonObject.getString("resultdesc"),
								Toast.LENGTH_SHORT).show();
						if (loadingMore) start--;
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						Type listType = new TypeToken<ArrayList<MyNewsBean>>() {
						}.getType();
						List<MyNewsBean> list= gson.fromJson(jsonObject.getString("results"), listType);

						if ((list == null) || (list.size() == 0)) {
							loadingMore = false;
						} else {
							loadingMore = true;
						}
						newsList.addAll(list);
						adapter.notifyDataSetChanged();
					}else{
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (loadingMore) start--;
				}
				break;
			}
			mPullRefreshListView.onRefreshComplete();
		}
	};
	
	class MyNewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext, R.layout.item_my_news, null);
				holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
				holder.news_time = (TextView) convertView.findViewById(R.id.news_time);
				holder.news_content = (TextView) convertView.findViewById(R.id.news_content);
				holder.cb_choice = (CheckBox) convertView.findViewById(R.id.cbo_choice);
				holder.question_user_headimg=(XCRoundImageView) convertView.findViewById(R.id.question_user_headimg);
				holder.msg_hit=(LinearLayout) convertView.findViewById(R.id.msg_hit);
				
				holder.badgeView=new BadgeView(mAppContext);
				holder.badgeView.setTargetView(holder.msg_hit);
				holder.badgeView.setText("");
				holder.badgeView.setWidth(DisplayUtil.dip2px(mAppContext, 8));
				holder.badgeView.setHeight(DisplayUtil.dip2px(mAppContext, 8));
				holder.badgeView.setBadgeGravity(Gravity.RIGHT|Gravity.TOP);
				holder.badgeView.setVisibility(View.GONE);
				
				convertView.setTag(holder);
			} else {
				holder =(ViewHolder) convertView.getTag();
			}

			MyNewsBean bean = newsList.get(position);
			holder.news_title.setText(bean.getDest_user_nickname());
			holder.news_time.setText(bean.getMsg_add_time());
			holder.news_content.setText(bean.getMsg_content());
			if (bean.getDest_user_image()!=null) {
				try {
					String imageUrl="https://203.0.113.11:443/app/images/"+bean.getDest_user_image();
					imagaLoader.display(holder.question_user_headimg, imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder.question_user_headimg.setImageResource(R.drawable.user_head);
			}
			if ("0".equals(bean.getMsg_status())) {
				holder.badgeView.setVisibility(View.VISIBLE);
			} else {
				holder.badgeView.setVisibility(View.GONE);
			}
			
			if ("edit".equals(tag)) {
				holder.cb_choice.setVisibility(View.GONE);
			}else if ("cancel".equals(tag)) {
				holder.cb_choice.setVisibility(View.VISIBLE);
			}
			
			if ("all".equals(tagAll)) {
				holder.cb_choice.setChecked(true);
			} else if ("no".equals(tagAll)) {
				holder.cb_choice.setChecked(false);
			}
			return convertView;
		}
	}
	
	class ViewHolder {
		public TextView news_title;
		public TextView news_time;
		public TextView news_content;
		public BadgeView badgeView;
		public XCRoundImageView question_user_headimg;
		public LinearLayout msg_hit;
		public CheckBox cb_choice;
	}
}
