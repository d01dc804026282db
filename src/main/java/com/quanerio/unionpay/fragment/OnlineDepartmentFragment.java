/*
 * Shows a grid of community boards fetched from a server and opens a board's post screen when a
 * cell is tapped. onCreateView inflates the layout and injects views, then initView creates an
 * empty list and adapter and starts the fetch behind a progress dialog. The request utility
 * replies through the handler, which dismisses the dialog, branches on the JSON status field,
 * appends decoded boards to the shared list and refreshes the adapter. The adapter and the click
 * listener both read that same list by position.
 */
package com.quanerio.unionpay.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.AttentionCommunityActivity;
import com.quanerio.unionpay.activity.CommunityPostPlateActivity;
import com.quanerio.unionpay.bean.OnlineCommunityBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OnlineDepartmentFragment extends Fragment {

	private static final String TAG="OnlineDepartmentFragment";
	
	private Context mAppContext=null;
	@ViewInject(R.id.gridview_online)
	GridView gridview;
	List<OnlineCommunityBean> hotList;
	ImageAdapter adapter;
	ImageLoaderUtils imagaLoader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_online_department,null);
		mAppContext=inflater.getContext().getApplicationContext();
		imagaLoader=new ImageLoaderUtils(getActivity());
		// Injection must run before initView and setOnListener, because both use gridview, which
		// stays null until ViewUtils fills the annotated field.
		ViewUtils.inject(this, view);
		initView();
		setOnListener();
		return view;
	}
	/**
	 * 注册监听
	 */
	private void setOnListener() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// The position indexes hotList directly, which works because getView renders cells
				// from the same list in the same order.
				final OnlineCommunityBean bean=hotList.get(position);
				Intent intent=new Intent();
				intent.setClass(mAppContext, CommunityPostPlateActivity.class);
				// Each board field goes into a named extra; these key strings are what the
				// receiving activity must read.
				intent.putExtra("plate_id", bean.getPlate_id());
				intent.putExtra("plate_name", bean.getPlate_name());
				intent.putExtra("plate_attention_nums", bean.getPlate_attention_nums());
				intent.putExtra("plate_image_url", bean.getPlate_image_url());
				intent.putExtra("plate_posts_nums", bean.getPlate_posts_nums());
				intent.putExtra("ifHaveAttent", bean.getIfHaveAttent());
				startActivity(intent);
			}
		});
		
	}
	/**
	 * 初始化方法
	 */
	private void initView() {
		// The list and adapter must exist before the fetch starts, since the handler appends to
		// hotList and notifies adapter.
		hotList=new ArrayList<OnlineCommunityBean>();
		adapter=new ImageAdapter();
		gridview.setAdapter(adapter);
		//加载版块列表
		getOnlineCommunity(true);
	}
	
	@OnClick({R.id.text_my_attention})
	public void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.text_my_attention:
			startActivity(new Intent(mAppContext,AttentionCommunityActivity.class));
			break;

		default:
			break;
		}
		
	}
	
	private ProgressDialog dialog=null;
	/**
	 * 初始化对话框
	 */
	private void createDialog(){
		// One dialog is reused: the first call creates and shows it as non-cancelable, and later
		// calls re-show that instance.
		if(dialog==null){
			dialog=ProgressDialog.show(getActivity(), null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		}else{
			dialog.show();
		}
	}
		@SuppressWarnings("unchecked")
		private Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				// The dialog is dismissed before the switch, so it closes for every reply, success
				// or failure.
				if (dialog != null)//关闭对话框
					dialog.dismiss();
				Log.e(TAG, (String) msg.obj);
				switch (msg.what) {
				case Const.REQUEST_SERVER_FAILURE:// 网络连接异常
					Toast.makeText(mAppContext, R.string.app_connnect_failure,
							Toast.LENGTH_SHORT).show();
					break;
				case Const.REQUEST_SERVER_SUCCESS:
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);// 返回的json数据
						// The status decides three branches: FAIL shows the server's resultdesc,
						// OK decodes results, and any other value is handled as a session timeout.
						String success = jsonObject.getString("status");
						if ("FAIL".equals(success)) {
							Toast.makeText(mAppContext,
									jsonObject.getString("resultdesc"),
									Toast.LENGTH_SHORT).show();
						} else if ("OK".equals(success)) {// 获取成功
							Log.i(TAG, "aaaaaaa");
							Gson gson = new Gson();
							// The anonymous TypeToken subclass keeps the generic element type, so
							// Gson builds OnlineCommunityBean objects for the list.
							Type listType = new TypeToken<ArrayList<OnlineCommunityBean>>() {}.getType();
							List<OnlineCommunityBean> list=gson.fromJson(jsonObject
									.getString("results"),listType);
							// Boards are appended, not replaced, so each successful reply adds to
							// what the grid already shows.
							hotList.addAll(list);
							adapter.notifyDataSetChanged();
						}else {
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
	 * 获取版块列表
	 */
	private void getOnlineCommunity(boolean ifDialog) {
		if (ifDialog) {// 开启dialog 防止用户操作
			createDialog();
		}
		// The board list request is sent with an empty parameter map.
		Map<String, Object> map = new HashMap<String, Object>();
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map,"https://203.0.113.10:443/fw_sns_service/snsAction/listSnsPlates", handler);
	}
		
	class ImageAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			
			// The grid shows no cells until the first successful reply fills hotList.
			return hotList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View layout, ViewGroup parent) {
			ViewHolder holder;
			// A null layout means no recycled cell, so one is inflated and its child views are
			// cached in a holder stored as the tag.
			if(layout==null){
				holder=new ViewHolder();
				layout=View.inflate(mAppContext, R.layout.item_fragment_image, null);
				holder.textTitle=(TextView) layout.findViewById(R.id.textview_title);
				holder.textFocus=(TextView) layout.findViewById(R.id.text_focus);
				holder.imageCommunity=(ImageView) layout.findViewById(R.id.image_community);
				layout.setTag(holder);
			}else{
				holder=(ViewHolder) layout.getTag();
			}
			OnlineCommunityBean bean= hotList.get(position);
			holder.textFocus.setText(bean.getPlate_attention_nums()+"关注");
			holder.textTitle.setText(bean.getPlate_name());
			// The image loads only when the bean has a file name, which is appended to a fixed
			// image base path.
			if(bean.getPlate_image_url()!=null){
				try {
				   String imgurl="https://203.0.113.11:443/app/images/"+bean.getPlate_image_url();
				   imagaLoader.display(holder.imageCommunity, imgurl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
           return layout;
		}
	}
	/**
	 * Caches one cell's child views so that recycled cells skip the findViewById lookups.
	 */
	class ViewHolder{
		TextView textTitle;
		TextView textFocus;
		ImageView imageCommunity;
	}
}
