/*
 * Shows one question report, fetched by the report id passed in the launching intent, and lets the
 * user comment on it, toggle a like and add it to favorites. onCreate injects the views and then
 * calls initView, which wires the adapters and starts loadQuestionInfo. That reply fills the
 * header text, the photo grid, the supporter heads and the two comment lists. Each action builds a
 * map holding report_id, shows the shared progress dialog and passes the map to RequestServerUtils
 * with its own Handler. Every handler dismisses the dialog and then branches on the reply's
 * "status": FAIL shows a toast, OK updates views, and any other value is handled as a session
 * timeout. The fields ifHaveSupports and isComment carry the like state and the comment-box state
 * between calls.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.adapter.CommentAdapter;
import com.quanerio.unionpay.adapter.CommentTextAdapter;
import com.quanerio.unionpay.adapter.HeadAdapter;
import com.quanerio.unionpay.adapter.RectangularImageAdapter;
import com.quanerio.unionpay.bean.ImageBean;
import com.quanerio.unionpay.bean.QuestionReportBean;
import com.quanerio.unionpay.bean.ResultBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 问答详情
 * 
 */
public class QuestionDetailActivity extends Activity {
	private static final String TAG = "QuestionDetailActivity";
	@ViewInject(R.id.menu_back)
	ImageView menu_back;
	@ViewInject(R.id.menu_title)
	TextView menu_title;
	@ViewInject(R.id.menu_right)
	ImageView menu_right;
	@ViewInject(R.id.question_user_headimg)
	ImageView question_user_headimg;
	@ViewInject(R.id.question_user_time)
	TextView question_user_time;
	@ViewInject(R.id.question_user_name)
	TextView question_user_name;
	@ViewInject(R.id.question_main_title)
	TextView question_main_title;
	@ViewInject(R.id.question_main_content)
	TextView question_main_content;
	@ViewInject(R.id.question_support_head)
	GridView mGrid;
	@ViewInject(R.id.question_gv_photo)
	GridView photoGridView;
	@ViewInject(R.id.question_lv_comment)
	NoScrollListView listView;
	@ViewInject(R.id.support_image)
	ImageView support_image;
	@ViewInject(R.id.my_comment)
	EditText my_comment;
	@ViewInject(R.id.comment_show_layout)
	LinearLayout comment_show_layout;
	@ViewInject(R.id.support_show_layout)
	LinearLayout support_show_layout;
	@ViewInject(R.id.comment_layout)
	RelativeLayout comment_layout;
	@ViewInject(R.id.comment_line)
	View comment_line;
	@ViewInject(R.id.reply_line)
	View reply_line;
	@ViewInject(R.id.official_comment)
	NoScrollListView listView_official;

	/**
	 * Application context used for the toasts in the handlers and for inflating rows in the inner
	 * adapters.
	 */
	private Context mAppContext = null;
	CommentTextAdapter commentTextAdapter;
	CommentAdapter commentAdapter;
	RectangularImageAdapter imageAdapter;
	HeadAdapter headAdapter;
	/**
	 * Sent as "report_id" in every request this screen makes.
	 */
	String report_id = null;
	String comment_info = null;
	/**
	 * One progress dialog, created lazily by createDialog and reused by every request and handler.
	 */
	private ProgressDialog dialog = null;
	/**
	 * "1" means the current user has liked the report. support() picks the delete or add endpoint
	 * from it, and loadQuestionInfo's reply overwrites the initial value.
	 */
	String ifHaveSupports = "1";
	List<QuestionReportBean> listReports;
	/**
	 * True while the comment input layout is open. comment() toggles it, and a successful send
	 * clears it.
	 */
	boolean isComment = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);// 加载要显示的界面布局
		// Must run after setContentView because the annotated ids are looked up in the inflated
		// layout. initView runs next because it uses the injected fields.
		ViewUtils.inject(this);// xUtils依赖注入
		mAppContext = getApplicationContext();
		initView();
	}

	/*
	 * 初始化控件
	 */
	public void initView() {
		report_id = getIntent().getStringExtra("report_id"); // 从上一界面传过来的的问答ID
		menu_right.setVisibility(View.VISIBLE);
		menu_title.setText(R.string.queston_title);
		imageAdapter = new RectangularImageAdapter(this);
		commentAdapter = new CommentAdapter(this);
		photoGridView.setAdapter(imageAdapter);
		// Rebuilds full image URLs from each ImageBean's relative path in adapter order, so the
		// clicked position points at the same image in the zoom screen.
		photoGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> photoList = new ArrayList<String>();
				List<ImageBean> list = imageAdapter.getData();
				for (int i = 0; i != list.size(); i++) {
					photoList.add("https://203.0.113.21:443/app/images/" + list.get(i).getImage_url());
				}
				Intent intent = new Intent(QuestionDetailActivity.this, ShowImagesZoom.class);
				intent.putStringArrayListExtra(Const.EXTRA_IMAGE_CALL_FLAG, photoList);
				intent.putExtra(Const.EXTRA_CURRENT_IMG_POSITION, position);
				startActivity(intent);
			}
		});

		// Every adapter is set before loadQuestionInfo, because its reply handler calls addAll on
		// them.
		headAdapter = new HeadAdapter(this);
		mGrid.setAdapter(headAdapter);
		commentTextAdapter = new CommentTextAdapter(this);
		listView_official.setAdapter(commentTextAdapter);
		listView.setAdapter(commentAdapter);

		loadQuestionInfo();
	}

	@OnClick( { R.id.send, R.id.do_support, R.id.do_comment, R.id.menu_back, R.id.menu_right })
	public void onButtonClick(View v) {
		// Dispatches the five ids registered in @OnClick; any other id does nothing.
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
	 * 发送评论
	 */
	private void send() {
		comment_info = my_comment.getText().toString();
		// Empty text only shows a toast; no request is sent and no dialog appears.
		if (TextUtils.isEmpty(comment_info)) {
			Toast.makeText(QuestionDetailActivity.this, R.string.toast_common_null, Toast.LENGTH_SHORT).show();
		} else {
			createDialog();
			Map<String, Object> map = new HashMap<String, Object>();
			// A new comment is posted with an empty comment_superid_list and comment_type "0".
			map.put("report_id", report_id);
			map.put("comment_content", comment_info);
			map.put("comment_superid_list", "");
			map.put("comment_type", "0");
			RequestServerUtils util = new RequestServerUtils();
			util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/reportsAction/doAddReportComments2List", handlerCommon);
		}
	}

	/**
	 * Handles the reply to send(). On OK the "results" object holds the whole report, so the
	 * comment list is rebuilt from it instead of having one row appended.
	 */
	private Handler handlerCommon = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Both outcomes log msg.obj cast to String, so the loader is expected to put a String
			// there on failure as well.
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					// A parse error or a missing key throws into the catch below, which only
					// prints the trace; the dialog has already been dismissed.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_send_fail, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_send_ok, Toast.LENGTH_SHORT).show();
						comment_layout.setVisibility(View.GONE);
						isComment = false;
						hideKeyboard();

						Gson gson = new Gson();
						Type beanType = new TypeToken<QuestionReportBean>() {
						}.getType();
						QuestionReportBean pBean = gson.fromJson(jsonObject.getString("results"), beanType);
						commentAdapter.setData(pBean.getListReportsNoOfficialComment());
						// A first comment shows the section that loadQuestionInfo hid.
						comment_line.setVisibility(View.VISIBLE);
						comment_show_layout.setVisibility(View.VISIBLE);

					} else {
						// Any status other than FAIL or OK is treated as an expired session.
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			default:
				break;
			}
		}
	};

	/**
	 * 赞
	 */
	private void support() {
		// Toggles the like. The endpoint depends on the current ifHaveSupports, and the handler
		// flips the flag only after the server answers OK.
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("report_id", report_id);
		RequestServerUtils util = new RequestServerUtils();
		// Example: with ifHaveSupports "1" the delete endpoint is called, and on OK the handler
		// sets it to "0" and shows the hollow icon.
		if ("1".equals(ifHaveSupports)) {
			util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/reportsAction/doDelReportSupports2List", handlerSupport);
		} else {
			util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/reportsAction/doAddReportSupports2List", handlerSupport);
		}
	}

	private Handler handlerSupport = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						// At this point ifHaveSupports still holds the value from before the
						// request, so it tells which direction just succeeded.
						if ("1".equals(ifHaveSupports)) {
							Toast.makeText(mAppContext, R.string.toast_support_cancel_ok, Toast.LENGTH_SHORT).show();
							ifHaveSupports = "0";
							support_image.setImageResource(R.drawable.support_hollow);
						} else {
							Toast.makeText(mAppContext, R.string.toast_support_ok, Toast.LENGTH_SHORT).show();
							ifHaveSupports = "1";
							support_image.setImageResource(R.drawable.support);
							hideKeyboard();
							support_show_layout.setVisibility(View.VISIBLE);
						}
						Gson gson = new Gson();
						Type beanType = new TypeToken<QuestionReportBean>() {
						}.getType();
						QuestionReportBean pBean = gson.fromJson(jsonObject.getString("results"), beanType);
						// The supporter heads are replaced from the reply. An empty list hides the
						// section, even right after the add branch above made it visible.
						headAdapter.setData(pBean.getListReportsSupports());
						if (pBean.getListReportsSupports().size() == 0) {
							support_show_layout.setVisibility(View.GONE);
						}
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			default:
				break;
			}
		}
	};

	/**
	 * 评论
	 */
	private void comment() {
		// Each tap clears the input, then opens or closes the comment box. Closing also hides the
		// keyboard.
		my_comment.setText("");
		if (isComment == true) {
			hideKeyboard();
			comment_layout.setVisibility(View.GONE);
			isComment = false;
		} else {
			comment_layout.setVisibility(View.VISIBLE);
			isComment = true;
		}
	}

	/**
	 * 收藏
	 */
	private void favor() {
		// Sends only report_id. There is no remove path, so each tap asks the server to add the
		// favorite again.
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("report_id", report_id);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/reportsAction/doAddReportsFavorite", handlerFavor);
	}

	private Handler handlerFavor = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						ResultBean bean = gson.fromJson(jsonObject.getString("results"), ResultBean.class);
						// An inner result of "OK" shows the fixed success toast. Any other value
						// is shown to the user verbatim as the message.
						if ("OK".equals(bean.getResult())) {
							Toast.makeText(mAppContext, R.string.toast_favor_ok, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mAppContext, bean.getResult(), Toast.LENGTH_SHORT).show();
						}

					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			default:
				break;
			}
		}
	};

	/*
	 * 问答详情信息
	 */
	private void loadQuestionInfo() {
		// Runs once from initView. Its handler uses addAll, so a second call would append
		// duplicate rows.
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("report_id", report_id);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/reportsAction/getReports", handler);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						// On FAIL this handler shows the server's own "resultdesc" instead of a
						// fixed string.
						Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						Type beanType = new TypeToken<QuestionReportBean>() {
						}.getType();
						QuestionReportBean bean = gson.fromJson(jsonObject.getString("results"), beanType);
						question_user_name.setText(bean.getUser_nickname());
						question_user_time.setText(bean.getReport_add_time());
						question_main_title.setText(bean.getReport_title());
						question_main_content.setText(bean.getReport_content());
						// The avatar URL is the image host prefix plus the relative path from the
						// reply, the same prefix the photo grid uses.
						String url = "https://203.0.113.21:443/app/images/" + bean.getUser_image();
						AsyncImageLoaderUtil.getInstance().display(question_user_headimg, url);
						final String dest_user_id = bean.getUser_id(); // 用户Id
						// The poster's id is compared with the stored login user_id. A match opens
						// the user's own home page, and any other id opens the member page with
						// dest_user_id.
						final String current_id = Session.getInstance().getPersistUserData("user_id");
						question_user_headimg.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent i = new Intent();
								if (dest_user_id.equals(current_id)) {
									i.setClass(mAppContext, PersonalHomePageActivity.class);
									startActivity(i);
								} else {
									i.putExtra("dest_user_id", dest_user_id);
									i.setClass(mAppContext, MemberInformationActivity.class);
									startActivity(i);
								}
							}
						});
						// Appends the report's images to the photo grid.
						imageAdapter.addAll(bean.getListReportsImage());
						ifHaveSupports = bean.getIfHaveSupports();
						if ("1".equals(ifHaveSupports)) {
							support_image.setImageResource(R.drawable.support);
						} else {
							support_image.setImageResource(R.drawable.support_hollow);
						}
						// With no supporters the section is hidden, and only support() can show it
						// again.
						if (bean.getListReportsSupports().size() > 0) {
							headAdapter.addAll(bean.getListReportsSupports());
						} else {
							support_show_layout.setVisibility(View.GONE);
						}
						if (bean.getListReportsOfficialComment().size() > 0) {
							commentTextAdapter.addAll(bean.getListReportsOfficialComment());
						}
						// Example: 0 non-official and 0 official hides the whole comment section.
						// 3 and 2 fills both lists and shows reply_line between them. 0 and 2
						// fills only the official list and leaves reply_line as the layout sets
						// it.
						if (bean.getListReportsNoOfficialComment().size() == 0 && bean.getListReportsOfficialComment().size() == 0) {
							comment_line.setVisibility(View.GONE);
							comment_show_layout.setVisibility(View.GONE);
						} else {
							if (bean.getListReportsNoOfficialComment().size() > 0) {
								commentAdapter.addAll(bean.getListReportsNoOfficialComment());
								if (bean.getListReportsOfficialComment().size() > 0) {
									reply_line.setVisibility(View.VISIBLE);
								}
							}
						}
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			default:
				break;
			}
		}
	};

	/**
	 * The first call creates the dialog with ProgressDialog.show and makes it non-cancelable, so
	 * back cannot close it while a request is pending. Later calls show the same instance again.
	 */
	private void createDialog() {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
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
		// peekDecorView returns null while the window has no decor view yet; in that case nothing
		// is hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Adapter with a fixed 10 rows and no data; each row inflates item_publish_circle afresh
	 * without reusing convertView.
	 */
	class CircleImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 10;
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
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(mAppContext, R.layout.item_publish_circle, null);
			return view;
		}

	}

	/**
	 * Adapter with a fixed 8 rows. It reuses convertView through a ViewHolder, so the child views
	 * are looked up only once per row view, but they are never filled.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 8;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mAppContext, R.layout.item_header_comment, null);
				holder.image = (ImageView) convertView.findViewById(R.id.headimage);
				holder.textname = (TextView) convertView.findViewById(R.id.text_character_name);
				holder.textShare = (TextView) convertView.findViewById(R.id.text_shared);
				holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			return convertView;
		}
	}

	/**
	 * Caches the child views of one item_header_comment row; it is stored in the row's tag.
	 */
	static class ViewHolder {
		ImageView image;
		TextView textname;
		TextView textShare;
		TextView textTime;
	}

}
