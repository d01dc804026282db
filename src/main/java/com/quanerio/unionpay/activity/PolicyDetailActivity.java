/*
 * Shows one news or policy item fetched by the id in the "news_id" intent extra, and lets the user
 * toggle a support mark, post a comment and add the item to favorites. Each action builds a
 * parameter map, shows the shared progress dialog through createDialog and hands the map to
 * RequestServerUtils together with its own Handler. Each handler dismisses the dialog, reads
 * "status" and "results" from the JSON reply and updates the views. The first load fills the
 * comment list and supporter grid by appending, while later support and comment replies replace
 * their contents with the server's fresh lists. ifHaveSupports and isComment keep the support and
 * comment-box state between calls.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.adapter.CommentAdapter;
import com.quanerio.unionpay.adapter.HeadAdapter;
import com.quanerio.unionpay.bean.CommentBean;
import com.quanerio.unionpay.bean.PolicyBean;
import com.quanerio.unionpay.bean.ResultBean;
import com.quanerio.unionpay.bean.UserBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.widget.CircleImageView;
import com.quanerio.unionpay.widget.NoScrollGridView;
import com.quanerio.unionpay.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PolicyDetailActivity extends Activity{
	private static final String TAG = "PolicyDetailActivity";
	private Context mAppContext = null;
	
	@ViewInject(R.id.layout_scroll)
	ScrollView layout_scroll;
	@ViewInject(R.id.menu_back)
	ImageView menuback;
	@ViewInject(R.id.menu_right)
	ImageView menuright;
	@ViewInject(R.id.menu_title)
	TextView title;
	@ViewInject(R.id.news_title)
	TextView news_title;
	@ViewInject(R.id.news_read_times)
	TextView news_read_times;
	@ViewInject(R.id.news_content)
	TextView news_content;
	@ViewInject(R.id.news_image)
	ImageView news_image;
	@ViewInject(R.id.department)
	TextView department;
	@ViewInject(R.id.add_date)
	TextView add_date;
	@ViewInject(R.id.province)
	TextView province;
	@ViewInject(R.id.support_image)
	ImageView support_image;
	@ViewInject(R.id.comment_line)
	View comment_line;
	@ViewInject(R.id.comment_layout)
	RelativeLayout comment_layout;
	@ViewInject(R.id.my_comment)
	EditText my_comment;
	@ViewInject(R.id.list)
	NoScrollListView listView;
	@ViewInject(R.id.comment_show_layout)
	LinearLayout comment_show_layout;
	@ViewInject(R.id.gridview)
	NoScrollGridView mGrid;
	@ViewInject(R.id.support_show_layout)
	LinearLayout support_show_layout;
	
	/**
	 * Read once in initView and sent with every request; getStringExtra gives null if the extra is
	 * absent.
	 */
	String news_id = null;
	String comment_info = null;
	ImageLoaderUtils imagaLoader;
	CircleImageView circleimage;
	
	private ProgressDialog dialog = null;
	/**
	 * "1" means the user has supported; support() uses it to pick the delete or add request, and
	 * handlerSupport flips it on success. It holds "1" until the first load replaces it with the
	 * server's value.
	 */
	String ifHaveSupports = "1";
	/**
	 * True while the comment input is shown; comment() toggles it and a successful send resets it
	 * to false.
	 */
	boolean isComment=false;
	
	List<UserBean> listNewsSupports;
	List<CommentBean> listNewsComment;
	CommentAdapter commentAdapter;
	HeadAdapter headAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy_detail);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();
		initView();
	}
	
	/**
	 * The adapters are attached before loadPolicyInfo starts because the load reply calls addAll
	 * on them.
	 */
	private void initView(){
		title.setText(R.string.policy_title);
		menuback.setImageResource(R.drawable.go_back);
		menuright.setImageResource(R.drawable.star);
		menuright.setVisibility(View.VISIBLE);
		news_id = getIntent().getStringExtra("news_id");
		ViewGroup.LayoutParams params = news_image.getLayoutParams();  
        DisplayMetrics dm = new DisplayMetrics();  
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;  
        // Height is two thirds of the screen width minus 20 pixels, using integer division: a
        // 1080-pixel-wide screen gives (1060*2)/3 = 706.
        params.height = (dm.widthPixels-20) * 2 /3;
        news_image.setLayoutParams(params); 
        listNewsComment =  new ArrayList<CommentBean>();
        commentAdapter = new CommentAdapter(this);
		listView.setAdapter(commentAdapter);
		headAdapter = new HeadAdapter(this);
        mGrid.setAdapter(headAdapter);
		loadPolicyInfo();
		// The load reply calls imagaLoader.display, so the loader must be set before that reply is
		// handled.
		imagaLoader= new ImageLoaderUtils(this);
	}

	@OnClick({R.id.menu_back,R.id.menu_right,R.id.do_support,R.id.do_comment,R.id.send})
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			send();
			break;
		case R.id.do_support:
			support();
			break;
		case R.id.do_comment:
			comment();
			break;
		case R.id.menu_back:
			finish();
			break;
		case R.id.menu_right:
			favor();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the add or delete support reply. On "OK" it flips ifHaveSupports and swaps the icon;
	 * on "FAIL" it only shows a toast; any other status is treated as an expired session. JSON
	 * errors or null lists are caught and printed, which skips the rest of the update.
	 */
	private Handler handlerSupport = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG,(String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
					} else if("OK".equals(success)) {
						// Branches on the state from before the request: "1" means a delete was
						// sent, so success now means the support was removed.
						if("1".equals(ifHaveSupports)){
							Toast.makeText(mAppContext, R.string.toast_support_cancel_ok, Toast.LENGTH_SHORT).show();
							ifHaveSupports = "0";
							support_image.setImageResource(R.drawable.support_hollow);
						}else{
							Toast.makeText(mAppContext, R.string.toast_support_ok, Toast.LENGTH_SHORT).show();
							ifHaveSupports = "1";
							support_image.setImageResource(R.drawable.support);
							hideKeyboard();
							support_show_layout.setVisibility(View.VISIBLE);
							Gson gson=new Gson();
							Type beanType=new TypeToken<PolicyBean>(){}.getType();
							PolicyBean pBean=gson.fromJson(jsonObject.getString("results"),beanType);
							headAdapter.setData(pBean.getListNewsSupports());
						}
						
						// The supporter grid is replaced with the server's list after either
						// outcome, and the section is hidden once that list is empty, for example
						// after the last supporter removes their mark.
						Gson gson=new Gson();
						Type beanType=new TypeToken<PolicyBean>(){}.getType();
						PolicyBean pBean=gson.fromJson(jsonObject.getString("results"),beanType);
						headAdapter.setData(pBean.getListNewsSupports());
						if(pBean.getListNewsSupports().size()==0){
							support_show_layout.setVisibility(View.GONE);
						}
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
		}
	};
	
	/**
	 * Handles the favorite reply; on "FAIL" the toast shows the server's own text from the results
	 * object rather than a fixed string.
	 */
	private Handler handlerFavor = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG,(String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Gson gson = new Gson();

						ResultBean bean = gson.fromJson(jsonObject.getString("results"), ResultBean.class);
						Toast.makeText(mAppContext, bean.getResult(), Toast.LENGTH_SHORT).show();
					} else if("OK".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_favor_ok, Toast.LENGTH_SHORT).show();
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
		}
	};
	
	/**
	 * Handles the add-comment reply. On success it closes the input, resets isComment so the next
	 * do_comment tap opens the input again, and replaces the comment list with the returned one.
	 */
	private Handler handlerCommon = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG,(String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_send_fail, Toast.LENGTH_SHORT).show();
					} else if("OK".equals(success)) {
						Toast.makeText(mAppContext,R.string.toast_send_ok, Toast.LENGTH_SHORT).show();
						comment_layout.setVisibility(View.GONE);
						isComment=false;
						hideKeyboard();
						
						Gson gson=new Gson();
						Type beanType=new TypeToken<PolicyBean>(){}.getType();
						PolicyBean pBean=gson.fromJson(jsonObject.getString("results"),beanType);
						commentAdapter.setData(pBean.getListNewsComment());
						// Hidden by the first load when the item had no comments.
						comment_line.setVisibility(View.VISIBLE);
						comment_show_layout.setVisibility(View.VISIBLE);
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
		}
	};
	
	/**
	 * Empty input shows a toast and sends nothing; otherwise the item id and text are posted with
	 * an empty superid list. The input text is not cleared here.
	 */
	private void send(){
		comment_info = my_comment.getText().toString();
		if (TextUtils.isEmpty(comment_info)) {
			Toast.makeText(this, R.string.toast_common_null,Toast.LENGTH_SHORT).show();

		} else {
			createDialog();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("news_id", news_id);
			map.put("comment_content", comment_info);
			map.put("comment_superid_list", "");
			RequestServerUtils util = new RequestServerUtils();
			util.load2Server(map,"https://203.0.113.10:443/fw_sns_service/newsAction/doAddNewsComments2List", handlerCommon);
		}
	}
	
	/**
	 * The endpoint is chosen from ifHaveSupports at tap time, so taps alternate between delete and
	 * add only after each reply has flipped the flag.
	 */
	private void support(){
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("news_id",news_id);
		RequestServerUtils util = new RequestServerUtils();
		if("1".equals(ifHaveSupports)){
			util.load2Server(map,"https://203.0.113.10:443/fw_sns_service/newsAction/doDelNewsSupports2List", handlerSupport);
		}else{
			util.load2Server(map,"https://203.0.113.10:443/fw_sns_service/newsAction/doAddNewsSupports2List", handlerSupport);
		}
	    
	}
	
	/**
	 * Only toggles the input's visibility; nothing is sent until send is tapped.
	 */
	private void comment(){
		if(isComment){
			comment_layout.setVisibility(View.GONE);
			isComment=false;
		}else{
			comment_layout.setVisibility(View.VISIBLE);
			isComment=true;
		}
	}
	
	/**
	 * Keeps no local favorite state: every tap sends the add request again, and the reply decides
	 * the message.
	 */
	private void favor(){
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("news_id", news_id);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map,"https://203.0.113.10:443/fw_sns_service/newsAction/doAddNewsFavorite", handlerFavor);
	}

	private void loadPolicyInfo() {
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("news_id", news_id);

		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map,"https://203.0.113.10:443/fw_sns_service/newsAction/getNewsContent", handler);
	}
	
	/**
	 * Handles the first content load. The content is rendered from HTML, only the first image in
	 * the list is shown, and the support icon follows the server's flag. Comments and supporters
	 * are appended to the adapters; an empty list hides its section, which later replies can show
	 * again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG,(String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, jsonObject.getString("resultdesc"),Toast.LENGTH_SHORT).show();
					} else if("OK".equals(success)) {
						Gson gson=new Gson();
						Type beanType=new TypeToken<PolicyBean>(){}.getType();
						PolicyBean pBean=gson.fromJson(jsonObject.getString("results"),beanType);
						news_title.setText(pBean.getNews_title());
						news_content.setText(Html.fromHtml(pBean.getNews_content()));
						news_read_times.setText(pBean.getNews_read_times());
						department.setText(pBean.getNews_department_name());
						add_date.setText(pBean.getNews_add_date());
						province.setText(pBean.getNews_province_name());
						if(pBean.getListNewsImages().size()>0){
							// The image URL is the server's image_url appended to a fixed base
							// path.
							String url = "https://203.0.113.11:443/app/images/"+pBean.getListNewsImages().get(0).getImage_url(); 
							imagaLoader.display(news_image, url);
						}
						ifHaveSupports = pBean.getIfHaveSupports();
						if("1".equals(ifHaveSupports)){
							support_image.setImageResource(R.drawable.support);
						}else{
							support_image.setImageResource(R.drawable.support_hollow);
						}
						if(pBean.getListNewsComment().size()>0){
							commentAdapter.addAll(pBean.getListNewsComment());
						}else{
							comment_line.setVisibility(View.GONE);
							comment_show_layout.setVisibility(View.GONE);
						}
						if(pBean.getListNewsSupports().size()>0){
							 headAdapter.addAll(pBean.getListNewsSupports());
						}else{
							support_show_layout.setVisibility(View.GONE);
						}
						
					} else {
						Utils.sessionTimeout(mAppContext);
					}
					// Runs for every status once the JSON has parsed, scrolling the page back near
					// its top.
					layout_scroll.smoothScrollTo(0, 10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * One dialog is created lazily and reused. It cannot be cancelled, so the screen stays blocked
	 * until a handler dismisses it when the reply arrives.
	 */
	private void createDialog(){
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null,getString(R.string.app_connecting_dialog_text));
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
	
	private void hideKeyboard() {
		// peekDecorView returns null before the window's decor exists; in that case there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) 
					getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Reports a fixed four items, each with a null item and id 0, and inflates a fresh
	 * item_publish_circle view on every call without reusing convertView, hence the suppressed
	 * ViewHolder lint.
	 */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 4;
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

			convertView = View.inflate(mAppContext,
					R.layout.item_publish_circle, null);
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grid_image);
           	return convertView;
		}

	}

}
