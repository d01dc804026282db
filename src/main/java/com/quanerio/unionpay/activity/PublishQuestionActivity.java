/*
 * Builds and posts a question made of a title, an optional description and up to four photos.
 * Photos come from the camera or the gallery through a bottom popup, are processed by ImageUtils
 * and uploaded one at a time; the name the server answers with is appended to photoList, which
 * loadPhotoView draws into four fixed slots. send then posts the title, the description and those
 * names. photoList and the pending camera file are kept across recreation, and uploadPath links
 * each upload to the cleanup in uploadHandler.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.ResultBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.ImageUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我要提问: a question with a title, a description and up to four photos. Each photo is uploaded
 * as soon as it is taken or picked (reportsAction/doUploadReports), and the question carries the
 * stored names of its photos (reportsAction/doSubmitReports).
 */
public class PublishQuestionActivity extends Activity {

	private static final String TAG = "PublishQuestionActivity";

	/** Photos a question may carry: one per image slot of the layout. */
	private static final int MAX_PHOTOS = 4;

	@ViewInject(R.id.menu_title)
	TextView menu_title;
	@ViewInject(R.id.menu_canael)
	TextView menu_canael;
	@ViewInject(R.id.menu_right)
	TextView menu_send;
	@ViewInject(R.id.report_title)
	EditText report_title;
	@ViewInject(R.id.report_content)
	EditText report_content;
	@ViewInject(R.id.hintTextView)
	TextView hintTextView;
	@ViewInject(R.id.first_image)
	ImageView first_image;
	@ViewInject(R.id.second_image)
	ImageView second_image;
	@ViewInject(R.id.third_image)
	ImageView third_image;
	@ViewInject(R.id.fourth_image)
	ImageView fourth_image;
	@ViewInject(R.id.delete1)
	ImageView delete1;
	@ViewInject(R.id.delete2)
	ImageView delete2;
	@ViewInject(R.id.delete3)
	ImageView delete3;
	@ViewInject(R.id.delete4)
	ImageView delete4;
	@ViewInject(R.id.choose_pic)
	ImageView choose_pic;

	/**
	 * Application context; the handlers use it for toasts and Utils.sessionTimeout.
	 */
	private Context mAppContext = null;
	/**
	 * One progress dialog shared by uploads and sending; createDialog shows it and each handler
	 * dismisses it first.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Replaced on every choosePhoto; the camera, album and cancel buttons live in it, so their
	 * clicks always find it set.
	 */
	PopupWindow pop;
	View view;

	/**
	 * Slot i of photoViews, deleteViews[i] and photoList.get(i) belong together; both arrays are
	 * filled in init.
	 */
	ImageView[] photoViews;
	ImageView[] deleteViews;

	/** Stored names of the uploaded photos, in the order they are shown. */
	ArrayList<String> photoList = new ArrayList<String>();
	/** File the camera writes to; set before the camera starts. */
	String photoPath = null;
	/** Processed copy being uploaded; deleted once the upload is answered. */
	String uploadPath = null;

	String reportTitle = "";
	String reportContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_question);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();
		if (savedInstanceState != null) {
			// The camera may take this screen's place in memory; the photos and the pending
			// capture file survive that.
			photoPath = savedInstanceState.getString("photoPath");
			ArrayList<String> saved = savedInstanceState.getStringArrayList("photoList");
			if (saved != null) {
				photoList = saved;
			}
		}
		// Runs after the restore, so its first loadPhotoView already draws the restored photos.
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// photoPath may be null; the restore then reads null back.
		outState.putString("photoPath", photoPath);
		outState.putStringArrayList("photoList", photoList);
	}

	private void init() {
		menu_title.setText(R.string.publish_question_title);
		menu_canael.setText(R.string.publish_question_cancel);
		menu_send.setText(R.string.publish_question_send);
		// The filter cuts typed or pasted text at Const.MAX_TEXT_INPUT_LENGTH characters.
		report_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Const.MAX_TEXT_INPUT_LENGTH) });
		report_content.addTextChangedListener(mTextWatcher);
		showSurplus(report_content.length());
		photoViews = new ImageView[] { first_image, second_image, third_image, fourth_image };
		deleteViews = new ImageView[] { delete1, delete2, delete3, delete4 };
		loadPhotoView();
	}

	/**
	 * camera, album and cancel reach this method only after initPopupWindow injects the popup
	 * view.
	 */
	@OnClick({ R.id.menu_canael, R.id.menu_right, R.id.choose_pic, R.id.delete1, R.id.delete2, R.id.delete3,
			R.id.delete4, R.id.camera, R.id.album, R.id.cancel })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_canael:
			finish();
			break;
		case R.id.menu_right: // 发送
			send();
			break;
		case R.id.choose_pic:
			choosePhoto();
			break;
		case R.id.delete1:
			deletePhoto(0);
			break;
		case R.id.delete2:
			deletePhoto(1);
			break;
		case R.id.delete3:
			deletePhoto(2);
			break;
		case R.id.delete4:
			deletePhoto(3);
			break;
		case R.id.camera:
			camera();
			break;
		case R.id.album:
			album();
			break;
		case R.id.cancel:
			pop.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 发布
	 */
	private void send() {
		// Trimming makes a title of spaces count as empty; the description is sent as typed.
		reportTitle = report_title.getText().toString().trim();
		reportContent = report_content.getText().toString();
		// Checks run title first, then network; a request is made only when both pass.
		if (TextUtils.isEmpty(reportTitle)) {
			Toast.makeText(this, R.string.publish_title_error, Toast.LENGTH_SHORT).show();
			report_title.requestFocus();
		} else if (!Utils.isConnect(this)) {
			Toast.makeText(this, R.string.app_connecting_network_no_connect, Toast.LENGTH_SHORT).show();
		} else {
			hideKeyboard();
			// Non-cancelable until handler answers.
			createDialog();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("report_title", reportTitle);
			map.put("report_content", reportContent);
			// The stored names of the uploaded photos, in order, joined with ","; "" for none.
			map.put("report_images", TextUtils.join(",", photoList));
			RequestServerUtils util = new RequestServerUtils();
			// The reply reaches handler, which reads msg.what as success or failure and msg.obj as
			// the response text.
			util.load2Server(map, Const.SUBMIT_REPORTS, handler);
		}
	}

	/**
	 * On status OK it reports success, returns RESULT_OK and closes; on FAIL it stays open for
	 * another try; any other status is handled as an expired session. A reply that is not JSON or
	 * lacks status only prints a trace, the dialog already gone.
	 */
	private Handler handler = new Handler() {
		@Override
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
						Toast.makeText(mAppContext, R.string.publish_send_error, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Toast.makeText(mAppContext, R.string.publish_send_ok, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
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
	 * 选择图片: camera or album, in the photo popup.
	 */
	private void choosePhoto() {
		// Backs up the hidden add button: with four photos no popup opens.
		if (photoList.size() >= MAX_PHOTOS) {
			return;
		}
		hideKeyboard();
		initPopupWindow();
		// Gravity.BOTTOM places the panel at the bottom of the screen; report_content only
		// supplies the window.
		pop.showAtLocation(report_content, Gravity.BOTTOM, 0, 0);
	}

	private void initPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.popup_window_photo, null);
		// Binds the popup's camera, album and cancel to onButtonClick.
		ViewUtils.inject(this, view);
		// Focusable, so the popup takes input focus from the text fields while it is shown.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.AnimBottom);
		pop.setBackgroundDrawable(new ColorDrawable(0xa0000000));
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A tap released above the panel, on the dimmed area, closes the popup.
				int height = view.findViewById(R.id.llayout_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					pop.dismiss();
				}
				// Returns true so every touch on the popup's root is consumed, not only the
				// closing tap.
				return true;
			}
		});
	}

	// 拍照
	private void camera() {
		pop.dismiss();
		// The current time in milliseconds names the file, giving each capture a new one.
		File vFile = new File(Const.IMAGE_DIR_PATH, String.valueOf(System.currentTimeMillis()) + ".jpg");
		File vDirPath = vFile.getParentFile();
		// The camera writes into vFile, so its folder must exist first.
		if (!vDirPath.exists()) {
			vDirPath.mkdirs();
		}
		// The camera's answer carries no path, so the file is remembered here.
		photoPath = vFile.getPath();
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera app writes the full picture into vFile rather than
		// returning it in the result.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
		startActivityForResult(openCameraIntent, Const.TAKE_PHOTOGRAPH);
	}

	// 相册
	private void album() {
		pop.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, Const.TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick changes nothing; photoPath keeps its value until the next
		// camera call.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The try covers ImageUtils and uploadImage, so a bad image ends in the toast below rather
		// than a crash.
		try {
			switch (requestCode) {
			case Const.TAKE_PHOTOGRAPH:
				// Uploads only if the camera actually wrote the file.
				if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
					uploadImage(ImageUtils.imageProcess(photoPath));
				}
				break;
			case Const.TAKE_PICTURE:
				// data or its Uri may be missing; either way the toast below is shown.
				String path = data == null ? null : pickedPath(data.getData());
				if (TextUtils.isEmpty(path)) {
					Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
				} else {
					// Gallery images go through graphImageProcess with 100 * 1000 as its second
					// argument, camera ones through imageProcess.
					uploadImage(ImageUtils.graphImageProcess(path, 100 * 1000));
				}
				break;
			default:
				break;
			}
		} catch (RuntimeException e) {
			// ImageUtils throws when the file is not a readable image.
			Log.e(TAG, String.valueOf(e));
			Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The file path of a picked image: a file URI's own path, or the DATA column of a media row.
	 */
	private String pickedPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			// Closes the cursor on every path, including the early returns.
			cursor.close();
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImage(String filePath) {
		// The modal dialog keeps another upload from starting before this one is answered, so a
		// single uploadPath is enough.
		createDialog();
		uploadPath = filePath;
		// No fields: the file at filePath is the whole payload.
		Map<String, Object> map = new HashMap<String, Object>();
		RequestServerUtils util = new RequestServerUtils();
		// The file-taking overload of load2Server; the reply goes to uploadHandler.
		util.load2Server(map, Const.UPLOAD_REPORTS, filePath, uploadHandler);
	}

	/**
	 * Same status handling as handler, except that on OK the stored name from results is added to
	 * photoList.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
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
						// results.result is the name the image is stored under.
						ResultBean bean = new Gson().fromJson(jsonObject.getString("results"), ResultBean.class);
						String name = bean == null ? null : bean.getResult();
						if (TextUtils.isEmpty(name)) {
							Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
						} else if (photoList.size() < MAX_PHOTOS) {
							photoList.add(name);
							loadPhotoView();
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
			// The processed copy is only needed for the upload.
			if (uploadPath != null) {
				File sent = new File(uploadPath);
				if (sent.exists()) {
					sent.delete();
				}
				uploadPath = null;
			}
		}
	};

	private void deletePhoto(int index) {
		// Indexes past the list are ignored. Later names shift forward: [a, b, c] after
		// deletePhoto(0) is [b, c], slots 2 and 3 hide and the add button shows.
		if (index < photoList.size()) {
			photoList.remove(index);
			loadPhotoView();
		}
	}

	/**
	 * Shows the uploaded photos in the four slots, each with its delete mark, and the add button
	 * while a slot is free. A mark and the button show and hide with the frame that holds their word.
	 */
	private void loadPhotoView() {
		for (int i = 0; i < MAX_PHOTOS; i++) {
			if (i < photoList.size()) {
				// The placeholder goes in first so the slot does not keep its previous picture
				// while the URL loads.
				photoViews[i].setImageResource(R.drawable.ic_pic_default_square);
				AsyncImageLoaderUtil.getInstance().display(photoViews[i], Const.IMAGE_URL + photoList.get(i));
				photoViews[i].setVisibility(View.VISIBLE);
				((View) deleteViews[i].getParent()).setVisibility(View.VISIBLE);
			} else {
				photoViews[i].setVisibility(View.GONE);
				((View) deleteViews[i].getParent()).setVisibility(View.GONE);
			}
		}
		((View) choose_pic.getParent()).setVisibility(photoList.size() < MAX_PHOTOS ? View.VISIBLE : View.GONE);
	}

	private void showSurplus(int length) {
		// Shows the characters left, the limit minus length; an empty box shows the whole limit.
		hintTextView.setText(String.format(getString(R.string.publish_surplus_hint),
				String.valueOf(Const.MAX_TEXT_INPUT_LENGTH - length)));
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The length filter keeps the text within the limit; this shows what is left.
			showSurplus(s.length());
		}
	};

	private void createDialog() {
		// Created once, then reshown; setCancelable(false) keeps back from hiding it while a
		// request is pending.
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// peekDecorView is null before the window has a decor; then there is no keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
