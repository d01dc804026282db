/*
 * Shows the signed-in user's profile and lets them edit it and replace their avatar. onCreate
 * binds the views, sets up the unread-message badge and requests the account; the reply arrives in
 * handler, which fills the fields from the JSON "results" object. Edits come back from child
 * screens through onActivityResult, or from local dialogs, and each one sets isUpdate. Pressing
 * back sends every field in one update request, and updateHandler closes the screen on success.
 * For the avatar, a popup offers camera or album, the chosen file's path goes into photoPath, and
 * commitImage uploads it behind a progress dialog that commitImageHandler closes.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jauker.widget.BadgeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.ResultBean;
import com.quanerio.unionpay.bean.UserInformationBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.DateTimePickDialogUtil;
import com.quanerio.unionpay.util.DisplayUtil;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.ImageUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.view.XCRoundImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Title：PersonalHomePageActivity.java
 * @Description：个人主页面
 */
@SuppressLint("SimpleDateFormat")
public class PersonalHomePageActivity extends Activity {
	private static String TAG = "PersonalHomePageActivity";
	/**
	 * Application context assigned in initView. All three handlers use it for toasts, so it must
	 * be set before any request is made; onCreate ensures this by calling initView first.
	 */
	private Context mAppContext = null;
	/**
	 * Projection for the album query. onActivityResult reads only column 0, the image's file path.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
		MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media._ID };
	@ViewInject(R.id.attentsNum) TextView attentsNum;
	@ViewInject(R.id.fansNum) TextView fansNum;
	@ViewInject(R.id.msg_imageview) ImageView msgImageView;
	@ViewInject(R.id.textview_profession) TextView textProfession;
	@ViewInject(R.id.textview_email) TextView textviewEmail;
	@ViewInject(R.id.textview_category) TextView textviewGender;
	@ViewInject(R.id.textview_birthdate) TextView textviewBirth;
	@ViewInject(R.id.textview_location_city) TextView textSelector;
	@ViewInject(R.id.user_tel) TextView user_tel;
	@ViewInject(R.id.user_nickname) TextView user_nickname;
	@ViewInject(R.id.user_image) XCRoundImageView user_image;
	@ViewInject(R.id.layout_news) RelativeLayout layout_news;
	/**
	 * Shows the avatar after a profile load; the upload reply uses the AsyncImageLoaderUtil
	 * singleton instead.
	 */
	ImageLoaderUtils imagaLoader;
	/**
	 * Profile from the last successful load; it stays null until then, which is why menu_back and
	 * btn_location_city check it.
	 */
	UserInformationBean bean;
	BadgeView badgeView;
	/**
	 * Rebuilt on every confirm call; the cancel, camera and album clicks dismiss it, so they
	 * assume confirm has already run.
	 */
	PopupWindow pop;
	/**
	 * Image to upload: set by camera() before capture or read from the album query, then replaced
	 * by the processed path. After an "OK" upload the file at this path is deleted.
	 */
	String photoPath;
	View view;
	/**
	 * Preselected row of the gender dialog; only that dialog changes it, and loading from the
	 * server leaves it alone.
	 */
	int genderIndex = 0;
	/**
	 * Index 0 is shown for server gender "1" and index 1 for any other non-empty value;
	 * updateUserInformation maps the labels back.
	 */
	String[] Gender = { "男", "女" };
	/**
	 * Set by every local edit and never reset here, so after a failed save a second back press
	 * sends the update again.
	 */
	boolean isUpdate = false;
	/**
	 * Single progress dialog that createDialog reuses and commitImageHandler dismisses.
	 */
	private ProgressDialog dialog = null;

	/**
	 * Receives the getUserAccount reply; msg.obj is the response text and is logged before
	 * parsing.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					// "FAIL" shows a connection toast, "OK" fills the fields, and any other status
					// is handled as an expired session.
					if ("FAIL".equals(success)) {
						Toast.makeText(PersonalHomePageActivity.this, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						bean = gson.fromJson(jsonObject.getString("results"), UserInformationBean.class);
						setGender(bean.getUser_gender());
						textviewBirth.setText(bean.getUser_birthday());
						textSelector.setText(bean.getUser_province_name());
						// An empty province id is stored as "0", so after a load the tag that
						// updateUserInformation reads is never null.
						if (TextUtils.isEmpty(bean.getUser_province_id())) textSelector.setTag("0");
						else textSelector.setTag(bean.getUser_province_id());
						textProfession.setText(bean.getUser_profession());
						textviewEmail.setText(bean.getUser_email());
						user_nickname.setText(bean.getUser_nickname());
						user_tel.setText(bean.getUser_tel());
						fansNum.setText(bean.getFansNum());
						attentsNum.setText(bean.getAttentsNum());
						// The server returns a relative image name that is appended to the image
						// base URL; an empty name keeps the current picture.
						String image_url = bean.getUser_image();
						if (!TextUtils.isEmpty(image_url)) {
							String imageUrl = "https://203.0.113.11:443/app/images/" + image_url;
							imagaLoader.display(user_image, imageUrl);
						}
						// The badge is hidden only when the flag is exactly "0"; any other value,
						// including null, shows the dot.
						if ("0".equals(bean.getIsHaveChatMsg())) {
							badgeView.setVisibility(View.GONE);
						} else {
							badgeView.setVisibility(View.VISIBLE);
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
	/**
	 * Reply to doUpdateUserAccount. On "OK" the displayed nickname is saved to Session and the
	 * screen finishes; on "FAIL" or a connection failure the screen stays open and isUpdate is
	 * still true.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				Log.e(TAG, (String) msg.obj);
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(PersonalHomePageActivity.this, R.string.toast_person_update_fail, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Toast.makeText(PersonalHomePageActivity.this, R.string.toast_person_update_ok, Toast.LENGTH_SHORT).show();
						Session.getInstance().setNickName(user_nickname.getText().toString());
						finish();
					} else {
						Utils.sessionTimeout(PersonalHomePageActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	/**
	 * Handles the avatar upload. The progress dialog is dismissed first so it closes on every
	 * outcome, including a parse exception. A status other than "OK" or "FAIL" is treated as an
	 * expired session.
	 */
	private Handler commitImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) dialog.dismiss();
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
						Toast.makeText(mAppContext, R.string.toast_update_ok, Toast.LENGTH_SHORT).show();
						Gson gson = new Gson();
						ResultBean bean = gson.fromJson(jsonObject.getString("results"), ResultBean.class);
						String image_url = bean.getResult();
						if (!TextUtils.isEmpty(image_url)) {
							Session.getInstance().setPersistUserData("user_image", image_url);
							String imageUrl = "https://203.0.113.11:443/app/images/" + image_url;
							AsyncImageLoaderUtil.getInstance().display(user_image, imageUrl);
						}
						// Runs for every "OK" reply, whether or not a new image name came back, so
						// the local copy is always discarded after a successful upload.
						File okImage = new File(photoPath);
						if (okImage.exists()) okImage.delete();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_home_page);
		ViewUtils.inject(this);
		initView();
		getUserInformation();
	}

	/**
	 * The badge is an empty 8 dp dot pinned to the top-right of the message icon and hidden until
	 * a load reports chat messages.
	 */
	public void initView() {
		mAppContext = getApplicationContext();
		imagaLoader = new ImageLoaderUtils(this);
		badgeView = new BadgeView(mAppContext);
		badgeView.setTargetView(msgImageView);
		badgeView.setText("");
		badgeView.setWidth(DisplayUtil.dip2px(mAppContext, 8));
		badgeView.setHeight(DisplayUtil.dip2px(mAppContext, 8));
		badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
		badgeView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MSG_STATUS_LIST with RESULT_OK (the news screen) reloads the profile from the server.
		if (requestCode == Const.MSG_STATUS_LIST && resultCode == Activity.RESULT_OK) {
			getUserInformation();
		} else if (requestCode == Const.SELECT_CITY && resultCode == RESULT_OK) {
			// The result-code checks (30 email, 40 profession, 50 nickname, 60 tel) ignore
			// requestCode and come before the generic RESULT_OK branch; each reads the "info"
			// extra and assumes data is not null.
			Bundle extras = data.getExtras();
			textSelector.setText(extras.getString("city_name"));
			textSelector.setTag(extras.getString("city_code"));
			isUpdate = true;
		} else if (resultCode == 30) {
			Bundle extras = data.getExtras();
			textviewEmail.setText(extras.getString("info"));
			isUpdate = true;
		} else if (resultCode == 40) {
			Bundle extras = data.getExtras();
			textProfession.setText(extras.getString("info"));
			isUpdate = true;
		} else if (resultCode == 50) {
			Bundle extras = data.getExtras();
			user_nickname.setText(extras.getString("info"));
			isUpdate = true;
		} else if (resultCode == 60) {
			Bundle extras = data.getExtras();
			user_tel.setText(extras.getString("info"));
			isUpdate = true;
		} else if (resultCode == Activity.RESULT_OK) {
			// Request 5 comes from camera(), whose photoPath was set before launch; request 4
			// comes from album() and gets the path from the returned URI.
			switch (requestCode) {
			case 5:
				if (!TextUtils.isEmpty(photoPath)) {
					photoPath = ImageUtils.imageProcess(photoPath);
					commitImage();
				}
				break;
			case 4:
				Uri uri = data.getData();
				// loadInBackground runs synchronously on this thread; moveToFirst selects the one
				// picked row, and the path is then processed with the argument 100 * 1000 (100000)
				// before upload.
				CursorLoader cursorLoader = new CursorLoader(this, uri, STORE_IMAGES, null, null, null);
				Cursor cursor = cursorLoader.loadInBackground();
				cursor.moveToFirst();
				photoPath = cursor.getString(cursor.getColumnIndex(STORE_IMAGES[0]));
				photoPath = ImageUtils.graphImageProcess(photoPath, 100 * 1000);
				commitImage();
				break;
			}
		}
		// The parent class is called after the local handling of every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick({ R.id.user_image, R.id.user_nickname, R.id.btn_location_city, R.id.btn_professional,
		R.id.btn_birth_date, R.id.btn_gender, R.id.menu_back, R.id.layout_collection, R.id.layout_news,
		R.id.layout_my_fans, R.id.layout_my_comment, R.id.layout_post, R.id.user_tel, R.id.layout_my_attention,
		R.id.btn_email, R.id.cancel, R.id.camera, R.id.album })
	public void onButtonClick(View v) {
		// Shared by the cases that open SetInfoActivity or the profession picker; the other cases
		// build their own intents.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.menu_back:
			// Leaving the screen sends the update only when a field of the loaded profile was
			// edited. Otherwise it simply finishes. On a successful save, updateHandler finishes the
			// activity.
			if (isUpdate && bean != null) updateUserInformation();
			else finish();
			break;
		case R.id.user_tel:
			intent.setClass(mAppContext, SetInfoActivity.class);
			bundle.putString("info", user_tel.getText().toString());
			// setType picks the field SetInfoActivity edits: "1" email, "2" nickname, "3" tel, all
			// launched with request code 20.
			bundle.putString("setType", "3");
			intent.putExtras(bundle);
			startActivityForResult(intent, 20);
			break;
		case R.id.layout_my_fans:
			Intent fansIntent = new Intent();
			fansIntent.setClass(mAppContext, MyFansActivity.class);
			startActivity(fansIntent);
			break;
		case R.id.layout_my_attention:
			Intent attentionIntent = new Intent();
			attentionIntent.setClass(mAppContext, MyAttentionActivity.class);
			startActivity(attentionIntent);
			break;
		case R.id.user_image:
			confirm();
			break;
		case R.id.user_nickname:
			intent.setClass(mAppContext, SetInfoActivity.class);
			bundle.putString("info", user_nickname.getText().toString());
			bundle.putString("setType", "2");// 2表示设置的是昵称
			intent.putExtras(bundle);
			startActivityForResult(intent, 20);
			break;
		case R.id.layout_post:
			Intent postIntent = new Intent();
			postIntent.setClass(mAppContext, MyPostListActivity.class);
			startActivity(postIntent);
			break;
		case R.id.layout_news:
			Intent newsIntent = new Intent();
			newsIntent.setClass(mAppContext, MyNewsActivity.class);
			startActivityForResult(newsIntent, Const.MSG_STATUS_LIST);
			break;
		case R.id.layout_my_comment:
			Intent commentIntent = new Intent();
			commentIntent.setClass(mAppContext, MyCommentActivity.class);
			startActivity(commentIntent);
			break;
		case R.id.layout_collection:
			Intent collectionIntent = new Intent();
			collectionIntent.setClass(mAppContext, MyCollectionActivity.class);
			startActivity(collectionIntent);
			break;
		case R.id.btn_gender:// 性别
			// The choice is applied as soon as it is tapped: the label changes, the dialog closes
			// and the edit flag is set.
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setSingleChoiceItems(Gender,
				genderIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						genderIndex = which;
						dialog.dismiss();
						textviewGender.setText(Gender[genderIndex]);
						isUpdate = true;
					}
				});
			AlertDialog genderDialog = builder.create();
			genderDialog.show();
			break;
		case R.id.btn_birth_date:// 日期
			// The current text is passed as the picker's starting value and the picker writes into
			// textviewBirth; isUpdate is set as soon as the picker opens.
			String str = textviewBirth.getText().toString();
			DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(this, str);
			dateTimePickDialog.dateTimePickDialog(textviewBirth);
			isUpdate = true;
			break;
		case R.id.btn_location_city:
			// Needs the loaded province name to pass to the picker, so it does nothing before the
			// first load.
			if (bean == null) break;
			startActivityForResult(new Intent(mAppContext, LocalCitySelectorActivity.class).putExtra(
				"city_name", bean.getUser_province_name()), Const.SELECT_CITY);
			break;
		case R.id.btn_professional:
			intent.setClass(mAppContext, ProfessionSelectActivity.class);
			String profession = textProfession.getText().toString();
			bundle.putString("profession", profession);
			intent.putExtras(bundle);
			startActivityForResult(intent, 30);
			break;
		case R.id.btn_email:
			intent.setClass(mAppContext, SetInfoActivity.class);
			bundle.putString("info", textviewEmail.getText().toString());
			bundle.putString("setType", "1");
			intent.putExtras(bundle);
			startActivityForResult(intent, 20);
			break;
		case R.id.cancel:
			pop.dismiss();
			break;
		case R.id.camera:
			camera();
			break;
		case R.id.album:
			album();
			break;
		}
	}

	/**
	 * With no network it only shows a toast and the fields stay empty; otherwise it sends an empty
	 * parameter map and the reply goes to handler.
	 */
	private void getUserInformation() {
		if (!Utils.isConnect(this)) {
			Toast.makeText(this, R.string.app_connecting_network_no_connect, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> map = new HashMap<>();
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/getUserAccount", handler);
	}

	/**
	 * Null or empty leaves the label unchanged. genderIndex is not updated, so the dialog opens on
	 * index 0 whatever the loaded gender is.
	 */
	public void setGender(String gender) {
		if (!TextUtils.isEmpty(gender)) {
			if ("1".equals(gender)) {
				textviewGender.setText(Gender[0]);
			} else {
				textviewGender.setText(Gender[1]);
			}
		}
	}

	/**
	 * Builds the request from the text currently on screen rather than from bean, so every field
	 * is sent even if unchanged; password, brief info and address are sent as empty strings.
	 */
	private void updateUserInformation() {
		if (!Utils.isConnect(this)) {
			Toast.makeText(this, R.string.app_connecting_network_no_connect, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("user_nickname", user_nickname.getText().toString());
		map.put("user_pass", "");
		map.put("user_tel", user_tel.getText().toString());
		// Example: label "女" sends "0", "男" sends "1", and an empty label (no gender from the
		// server) falls back to "1".
		String gender = "1";
		if (Gender[0].equals(textviewGender.getText().toString())) {
			gender = "1";
		} else if (Gender[1].equals(textviewGender.getText().toString())) {
			gender = "0";
		}
		map.put("user_gender", gender);
		map.put("user_profession", textProfession.getText().toString());
		map.put("user_brifeinfo", "");
		map.put("user_email", textviewEmail.getText().toString());
		map.put("user_birthday", textviewBirth.getText().toString());
		map.put("user_address", "");
		// Relies on the tag set on load or by the city picker; menu_back sends no update when the
		// profile never loaded.
		map.put("user_province_id", textSelector.getTag().toString());
		map.put("user_province_name", textSelector.getText().toString());
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/doUpdateUserAccount", updateHandler);
	}

	/**
	 * initPhotoPopupWindow has just replaced pop with a window that is not showing, so on this
	 * path the popup is always shown, anchored to the bottom of the screen.
	 */
	public void confirm() {
		initPhotoPopupWindow();
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation((View) findViewById(R.id.user_nickname), Gravity.BOTTOM, 0, 0);
		}
	}

	private void initPhotoPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.popup_window_photo, null);
		// Binds the popup's cancel, camera and album clicks to onButtonClick.
		ViewUtils.inject(this, view);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.AnimBottom);// 设置动画
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		pop.setBackgroundDrawable(dw);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release above the top of llayout_pop closes the popup: with the panel top at
				// 600 px, releasing at y 300 dismisses it and y 700 does not. Every touch is
				// consumed.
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
	 * Sends photoPath as the file together with an empty map; the progress dialog stays up until
	 * commitImageHandler runs.
	 */
	private void commitImage() {
		createDialog();
		Map<String, Object> map = new HashMap<>();
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/userAction/doUpdateUserImage", photoPath,
			commitImageHandler);
	}

	/**
	 * The dialog is created once and only re-shown after that; it cannot be cancelled, so the user
	 * waits for the upload reply.
	 */
	private void createDialog() {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	// 保存相机中拍摄的照片
	private void camera() {
		pop.dismiss();
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A new file named with the current milliseconds in IMAGE_DIR_PATH; its parent folders are
		// created if needed, and a file with the same name is deleted so the camera writes a fresh
		// one.
		File vFile = new File(Const.IMAGE_DIR_PATH, String.valueOf(System.currentTimeMillis()) + ".jpg");
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) vFile.delete();
		}
		// Stored before launch because onActivityResult for request 5 reads this field rather than
		// the returned intent.
		photoPath = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, 5);
	}

	private void album() {
		pop.dismiss();
		Intent intent;
		// Below API 17 a generic image GET_CONTENT is used, otherwise PICK on the external image
		// store; both return a URI that request 4 queries.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 4);
	}
}
