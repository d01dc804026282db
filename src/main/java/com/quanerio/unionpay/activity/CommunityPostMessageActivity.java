/*
 * Shows one community post, fetched by the post_id passed in the intent, and lets the user support
 * it, comment on it, favorite, delete, report or follow it. onCreate injects the views, sets up
 * the header and two list adapters, then requests the post. Each server call builds a parameter
 * map for RequestServerUtils and names its own Handler, which closes the shared progress dialog
 * and branches on the response "status": "FAIL", "OK", or anything else. The load handler fills
 * bean, post_id, user_id, user_nickname, ifHaveSupports and suppprtNum, and later requests and the
 * popup menu read these. The menu button builds a popup whose buttons are bound back into
 * onButtonClick.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.adapter.CommentCommunityAdapter;
import com.quanerio.unionpay.adapter.NickNameListAdapter;
import com.quanerio.unionpay.bean.AttentionCommunityListBean;
import com.quanerio.unionpay.bean.CommunityImageBean;
import com.quanerio.unionpay.bean.ResultBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.view.XCRoundImageView;
import com.quanerio.unionpay.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommunityPostMessageActivity extends Activity {

	private static final String TAG = "CommunityPostMessageActivity";
	
	/**
	 * Groups the post header views once in initViews, so the handlers can update them without
	 * calling findViewById again.
	 */
	ViewHolder holder;
    private Context mAppContext = null;
    private ProgressDialog dialog = null;
    private String post_id;
    AttentionCommunityListBean bean;
    CommentCommunityAdapter commentAdapter;
    NickNameListAdapter nameListAdapter;
    PopupWindow pop;
    View view;
    @ViewInject(R.id.menu_right)
    ImageView menuRight;
    @ViewInject(R.id.menu_title)
    TextView menutitle;
    @ViewInject(R.id.lv_people_name)
    ListView lv_people_name;
    @ViewInject(R.id.people_layout)
    LinearLayout people_layout;
    @ViewInject(R.id.comment_layout)
    LinearLayout comment_layout;
    @ViewInject(R.id.image_right)
    ImageView imageRight;
    @ViewInject(R.id.question_support)
    ImageView support_image;
    @ViewInject(R.id.layout_comment)
    RelativeLayout layout_comment;
    @ViewInject(R.id.my_comment)
    EditText my_comment;
    /**
     * Injected from the same id as people_layout, so both fields refer to one view.
     */
    @ViewInject(R.id.people_layout)
    LinearLayout support_show_layout;
    /**
     * True while the comment input box is shown. comment() toggles it, and a successful send
     * clears it.
     */
    boolean isComment = false;
    /**
     * "1" means the current user has already supported the post. Any other value, including null
     * before the load returns, makes support() call the add endpoint.
     */
    String ifHaveSupports;
    /**
     * Local copy of the support count shown in question_text_focus. It is set once from the load
     * and then changed by each support toggle rather than read again from the server.
     */
    int suppprtNum;
    private String comment_content = "";
    private String user_id,user_nickname,plate_id;
    ImageLoaderUtils imagaLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_community_post);
		mAppContext = this.getApplicationContext();
		// Must run after setContentView so the annotated ids resolve, and before initViews, which
		// uses menutitle and menuRight.
		ViewUtils.inject(this);
		imagaLoader=new ImageLoaderUtils(mAppContext);
		initViews();
		getPostMessage(true);
		 
	}


	 /**
	  * xUtils binds every listed id to this method. The popup ids (report, cancel, del, favor,
	  * relay) only bind once a popup view has been injected in initPopupWindow or
	  * initPopupWindow2.
	  */
	 @OnClick({R.id.send,R.id.do_support,R.id.do_comment,R.id.menu_back,
		 R.id.report,R.id.cancel,R.id.del,R.id.favor,R.id.relay,R.id.menu_right})
	  public void onButtonClick(View v) {
		 switch (v.getId()) {
		case R.id.send:
			send(true);
			break;
		case R.id.do_support:
			support(true);
			break;
		case R.id.do_comment:
			comment();
			break;
		case R.id.menu_back:
			finish();
			break;
			
		case R.id.report:                     //举报回复
			Intent intent=new Intent(this,LabelReportActivity.class);
			intent.putExtra("post_id", post_id);
			startActivity(intent);
			break;
		case R.id.cancel:                           
			pop.dismiss();
			break;
		case R.id.del:            //删除主题
			delLable();
			break;
		case R.id.favor:          //收藏主题
			favorLable();
			break;
		case R.id.relay:          //跟帖主题
			cos();
			break;
		case R.id.menu_right:
			confirm();
			break;
		default:
			break;
		}
	       
	  }	
	 
	 public void initViews(){	
		// Both extras come from the opening intent. A missing post_id is sent to the server as
		// null.
		plate_id=getIntent().getStringExtra("plate_id");
		post_id=getIntent().getStringExtra("post_id");
		holder=new ViewHolder();
		holder.question_user_headimg = (XCRoundImageView) findViewById(R.id.question_user_headimg);
		holder.question_user_name=(TextView)findViewById(R.id.question_user_name);
		holder.question_start_time=(TextView)findViewById(R.id.textview_time);
		holder.qustion_image=(ImageView)findViewById(R.id.image_question);
		holder.question_text_title=(TextView)findViewById(R.id.textview_title);
		holder.question_text_focus=(TextView)findViewById(R.id.text_focus);
		holder.question_main_content=(TextView)findViewById(R.id.question_main_content);
		holder.question_lv_comment=(NoScrollListView)findViewById(R.id.question_lv_comment);
		
		// 图片高度与屏幕宽度相同
		ViewGroup.LayoutParams params = holder.qustion_image.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Sets the height to the screen width. On a 1080-pixel-wide screen the image is 1080
		// pixels tall, which makes it square when its parent spans the screen.
		params.height = dm.widthPixels;
		holder.qustion_image.setLayoutParams(params);
		
		menutitle.setText(R.string.theme_post);
		menuRight.setImageResource(R.drawable.ic_menu_menu);
		menuRight.setVisibility(View.VISIBLE);
		
		nameListAdapter = new NickNameListAdapter(CommunityPostMessageActivity.this);
		lv_people_name.setAdapter(nameListAdapter);
		commentAdapter = new CommentCommunityAdapter(
				CommunityPostMessageActivity.this);
		holder.question_lv_comment.setAdapter(commentAdapter);
		// An empty bean lets confirm() see a null user id and do nothing until the load replaces
		// it.
		bean = new AttentionCommunityListBean();
	}
	
	
	
	/**
	 * Closes the menu, then opens CosThemeActivity with the loaded post serialized under "info"
	 * and the plate_id from the intent.
	 */
	public void  cos(){                //跟帖主题
		pop.dismiss();
		Intent intent=new Intent(this,CosThemeActivity.class);
		Bundle mBundle=new Bundle();
		mBundle.putSerializable("info", bean);
		intent.putExtras(mBundle);
		intent.putExtra("plate_id", plate_id);
		startActivity(intent);

	}
	/**
	 * Keeps one ProgressDialog for the activity and shows it again on later requests. Making it
	 * non-cancelable keeps it up until the matching handler dismisses it.
	 */
	private void createDialog() {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null,
					getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}
	
	/**
	 * Only onCreate calls this, and it passes true. The response goes to handler, which binds the
	 * whole screen.
	 */
	private void getPostMessage(boolean ifDialog){
		if (ifDialog) {
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
    	map.put("post_id", post_id);
    	RequestServerUtils util = new RequestServerUtils();
    	util.load2Server(map,
    					"https://203.0.113.20:443/fw_sns_service/snsAction/getSnsPosts", handler);
    	
	}
	
	private void support(boolean ifDialog){
		if (ifDialog) {
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("post_id", post_id);
		RequestServerUtils util = new RequestServerUtils();
		// Chooses between the delete and add endpoints from ifHaveSupports. handlerSupport flips
		// the same flag only after an "OK", so a failed call leaves the button state unchanged.
		if ("1".equals(ifHaveSupports)) {
			util.load2Server(map,
					"https://203.0.113.20:443/fw_sns_service/snsAction/doDelSnsPostsSupports2List", handlerSupport);
		} else {
			util.load2Server(map,
					"https://203.0.113.20:443/fw_sns_service/snsAction/doAddSnsPostsSupports2List", handlerSupport);
		}
	}
	
	/**
	 * The text is read as it stands: an empty box is still sent. user_id and user_nickname are
	 * whatever the load handler last stored, and null before it has run.
	 */
	public void send(boolean ifDialog){                            //发送评论
		comment_content = my_comment.getText().toString();
		if (ifDialog) {
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("post_id", post_id);
		map.put("user_id", user_id);
		map.put("user_nickname", user_nickname);
		map.put("comment_title", "");

		map.put("comment_content", comment_content);
		map.put("comment_superid_list", "");
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/snsAction/doAddSnsComments2List",
				handlerCommon);
	}
	
	/**
	 * 删除主题请求
	 */
	private void delLable() {                  //删除主题请求
		// The menu is closed before the dialog is shown. Only an "OK" response in handlerDel
		// closes the screen.
		pop.dismiss();
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("post_id", post_id);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/snsAction/doDelSnsPost", handlerDel);
	}
	/**
	 * 收藏主题请求
	 */
	private void favorLable() {            //收藏主题请求
		pop.dismiss();
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("post_id", post_id);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map,
				"https://203.0.113.20:443/fw_sns_service/snsAction/doAddSnsPostsFavorite", handlerFavor);
	}
	/**
	 * Created without a Looper on the main thread, so handleMessage runs on the UI thread and may
	 * touch views directly.
	 */
	private Handler handlerFavor = new Handler() {                //收藏主题回调
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Logs the raw response text for both outcomes.
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					String success;
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Gson gson=new Gson();
						// On "FAIL" the "results" field is parsed as a ResultBean, and its result
						// text is shown to the user.
						ResultBean bean=gson.fromJson(jsonObject.getString("results"),ResultBean.class);
						Toast.makeText(mAppContext, bean.getResult(), Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_favor_ok, Toast.LENGTH_SHORT).show();
					} else {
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
	 * 删除主题回调
	 */
	private Handler handlerDel = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					String success;
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_send_fail,
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_del_ok, Toast.LENGTH_SHORT).show();
						// A deleted post cannot be shown, so the activity closes after the toast.
						finish();
					} else {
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
	 * 回调函数
	 */
	private Handler handlerCommon = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					String success;
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_send_fail,
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_send_ok, Toast.LENGTH_SHORT).show();
						// On success the input box is hidden and isComment is reset, so the next
						// tap on do_comment opens the box again.
						layout_comment.setVisibility(LinearLayout.GONE);
						isComment = false;
						hideKeyboard();
							Gson gson = new Gson();
							Type beanType = new TypeToken<AttentionCommunityListBean>() {
							}.getType();
							AttentionCommunityListBean pBean = gson.fromJson(
									jsonObject.getString("results"), beanType);

							// A new adapter filled with the full comment list from the response
							// replaces the one on the list view. The field commentAdapter still
							// refers to the adapter from the first load.
							CommentCommunityAdapter commentAdapter = new CommentCommunityAdapter(
									mAppContext);
							holder.question_lv_comment
									.setAdapter(commentAdapter);
							commentAdapter.setData(pBean
									.getListSnsPostsComments());
							// A first comment shows the comment area that the load hid.
							comment_layout.setVisibility(LinearLayout.VISIBLE);

					} else {
						Utils.sessionTimeout(mAppContext);
					}		
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	private Handler handlerSupport = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					String success;
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_fail,
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						// The flag still holds the state from before the request, so "1" here
						// means a cancel just succeeded.
						if ("1".equals(ifHaveSupports)) {
							Toast.makeText(mAppContext,R.string.toast_support_cancel_ok,Toast.LENGTH_SHORT).show();
							
							ifHaveSupports="0";
							support_image.setImageResource(R.drawable.support_hollow);
							// The count stops at zero: cancelling at 0 leaves 0 and cancelling at
							// 3 shows 2.
							if (suppprtNum>0) {
								suppprtNum--;
							}
							holder.question_text_focus.setText(suppprtNum + "");
						} else {
							Toast.makeText(mAppContext,R.string.toast_support_ok,Toast.LENGTH_SHORT).show();
							ifHaveSupports="1";
							support_image.setImageResource(R.drawable.support);
							hideKeyboard();
							support_show_layout.setVisibility(LinearLayout.VISIBLE);

							// An added support raises the count by one, for example from 2 to 3.
							suppprtNum=suppprtNum+1;
							holder.question_text_focus.setText(suppprtNum + "");
						}
						Gson gson = new Gson();
						Type beanType = new TypeToken<AttentionCommunityListBean>() {
						}.getType();
						AttentionCommunityListBean pBean = gson.fromJson(
								jsonObject.getString("results"), beanType);
						// The supporter list is rebuilt from the response. An empty list hides the
						// names area that was just made visible, and otherwise a new adapter
						// replaces the one from initViews.
						if (pBean.getListSnsPostsSupports().size() == 0) {
							support_show_layout.setVisibility(LinearLayout.GONE);
						} else {
							NickNameListAdapter nameAdapter = new NickNameListAdapter(mAppContext);
							lv_people_name.setAdapter(nameAdapter);
							nameAdapter.setData(pBean.getListSnsPostsSupports());
						}

					} else {
						Utils.sessionTimeout(mAppContext);
					}		
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					String success;
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						// On "FAIL" the load shows the server's "resultdesc" text instead of a
						// fixed string.
						Toast.makeText(mAppContext,
								jsonObject.getString("resultdesc"),
								Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Log.i(TAG,"aaaaa");
						Gson gson=new Gson();
					    // The parsed post replaces the empty bean from initViews. From here on
					    // confirm() and cos() use the loaded data.
					    bean=gson.fromJson(jsonObject.getString("results"), AttentionCommunityListBean.class);
					    holder.question_start_time.setText(bean.getPost_add_time());
					    
					    holder.question_text_title.setText(bean.getPost_title());
					    
					    holder.question_main_content.setText(bean.getPost_content());
					    holder.question_text_focus.setText(bean.getCountSupports());
					    // A count that is not a number throws here. The outer catch then skips all
					    // the binding that follows.
					    suppprtNum=Integer.parseInt(bean.getCountSupports());
					    // post_id, user_id and user_nickname are taken from the response, and
					    // send() later posts these same values.
					    post_id=bean.getPost_id();
					    user_id=bean.getUser_id();
					    ifHaveSupports = bean.getIfHaveSupports();
                         
					    user_nickname=bean.getUser_nickname();
				                                  
						 // An empty image list throws at get(0) inside this inner try. That skips
						 // only the post image; the avatar load has already started and the
						 // binding below still runs.
						 try {
							    String base_url  = "https://203.0.113.21:443/app/images/";
		                        String uri = base_url + bean.getUser_image();
				                AsyncImageLoaderUtil.getInstance().display(holder.question_user_headimg, uri);	 
							    
				                List<CommunityImageBean> list = bean.getListSnsPostsImages();
								String uri1 = base_url + list.get(0).getPost_image_url();
								imagaLoader.display(holder.qustion_image,uri1);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						

				                
				        // Captured as finals for the click listener. The current user's id is read
				        // once here, not at click time.
				        final String dest_user_id = bean.getUser_id();
				        final String current_id = Session.getInstance().getPersistUserData("user_id");
			    		  
						holder.question_user_headimg.setOnClickListener(new View.OnClickListener() {								
								@Override
								public void onClick(View arg0) {
								    Intent i = new Intent();
									// Tapping one's own avatar opens the personal page. Any other
									// author opens the member page with dest_user_id.
									if (dest_user_id.equals(current_id)) {
							            i.setClass(mAppContext, PersonalHomePageActivity.class);
							            startActivity(i);
									}else {
									        i.putExtra("dest_user_id", dest_user_id);
									        i.setClass(mAppContext, MemberInformationActivity.class);
									        startActivity(i);
									}
									
								}
							});
					    holder.question_user_name.setText(bean.getUser_nickname());
					    if("1".equals(bean.getIfHaveSupports())){
					    	support_image.setImageResource(R.drawable.support);

					    }else{
					    	support_image.setImageResource(R.drawable.support_hollow);
					    }
					   
					    // addAll appends to the adapters created in initViews. This is only
					    // reached once, from the single load in onCreate.
					    if (bean.getListSnsPostsSupports().size()>0) {
							nameListAdapter.addAll(bean.getListSnsPostsSupports());	
							people_layout.setVisibility(LinearLayout.VISIBLE);
					    }else{
				    	    people_layout.setVisibility(LinearLayout.GONE);
					    }	
					    if (bean.getListSnsPostsComments().size()>0) {
							commentAdapter.addAll(bean.getListSnsPostsComments());	
							comment_layout.setVisibility(LinearLayout.VISIBLE);
					    }else{
					    	comment_layout.setVisibility(LinearLayout.GONE);
					    }	
					} else {
						Utils.sessionTimeout(mAppContext);
					}
								
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	class ViewHolder {
		public XCRoundImageView question_user_headimg;
		public ImageView qustion_image;
		public TextView question_user_name;
		public TextView question_start_time;
		public TextView question_text_title;
		public TextView question_text_focus;
		public TextView question_main_content;
		public TextView question_main_title;
		public TextView question_government_alreadyreply;
		public NoScrollListView question_lv_comment;
	}
	
	
	/**
	 * Clears the input on every tap, then toggles the box. Closing it also hides the keyboard.
	 */
	private void comment() {
		my_comment.setText("");
		if (isComment) {
			hideKeyboard();
			layout_comment.setVisibility(LinearLayout.GONE);
			isComment = false;
		} else {
			layout_comment.setVisibility(LinearLayout.VISIBLE);
			isComment = true;
		}
	}
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// peekDecorView returns null before the window has a decor view, and in that case there is
		// nothing to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Inflates the menu layout used when the viewer wrote the post. Injecting the popup view binds
	 * its buttons to onButtonClick, and the new view and pop replace the fields.
	 */
	private void initPopupWindow() {
		view = getLayoutInflater().inflate(
				R.layout.popup_window_menu_del_replay, null);
		ViewUtils.inject(this, view);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true); // 设置PopupWindow可获得焦点
		pop.setAnimationStyle(R.style.AnimBottom);
		// A translucent dark background dims the screen behind the menu.
		ColorDrawable dw = new ColorDrawable(0xA0000000);
		pop.setBackgroundDrawable(dw);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are measured against the top of llayout_pop inside the popup view. With
				// that top at 300, lifting the finger at y 120 dismisses the popup, while y 400
				// leaves it open. Returning true consumes every touch.
				int height = view.findViewById(R.id.llayout_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						pop.dismiss();
					}
				}
				return true;
			}
		});

	}
	/**
	 * Same setup as initPopupWindow but with the menu layout for other users' posts. It also
	 * overwrites view and pop.
	 */
	private void initPopupWindow2() {
		view = getLayoutInflater().inflate(
				R.layout.popup_window_menu_replay_report, null);
		ViewUtils.inject(this, view);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true); // 设置PopupWindow可获得焦点
		pop.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xA0000000);
		pop.setBackgroundDrawable(dw);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.llayout_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						pop.dismiss();
					}
				}
				return true;
			}
		});

	}
	
	/**
	 * Builds a fresh popup on each tap, picking the menu by whether the post's author is the
	 * logged-in user. Because a new window is never showing, the dismiss branch does not run. It
	 * does nothing while the post has not loaded, since user_id is still null.
	 */
	public void confirm() {
		if (bean.getUser_id() == null) {
			return;
		}
		// Defaults to the other-user menu (2) and switches to the author menu (1) only when the
		// post's user id matches the stored session user id.
		int popType = 2;
		if (bean.getUser_id().equals(
				Session.getInstance().getPersistUserData("user_id"))) {
			popType = 1;
		}
		hideKeyboard();
		// Each init call replaces view and pop, so the last call made decides which menu is shown.
		initPopupWindow();
		switch (popType) {
		case 1:
			initPopupWindow();
			break;
		case 2:
			initPopupWindow2();
			break;
		default:
			break;
		}
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation((View) findViewById(R.id.layout_top), Gravity.BOTTOM, 0,
					0);
		}

	}
	
	
}
