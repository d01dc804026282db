package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.LabelBean;
import com.quanerio.unionpay.bean.ResultBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.ImageUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发布主题: a new community post, in the plate of the optional extra "plate_id" (MyPostListActivity
 * passes none). Title, content of at most 500 characters, labels chosen in LabelActivity and up
 * to four photos. Each photo is uploaded as soon as it is picked; the server answers with the
 * name it stored it under, and the names go with the post in "post_images".
 */
public class PublishThemeActivity extends Activity {

	private static final String TAG = "PublishThemeActivity";
	/** Request code of LabelActivity, as CosThemeActivity uses it. */
	private static final int REQUEST_LABEL = 10;
	/** The four thumbnails of the layout. */
	private static final int MAX_PHOTOS = 4;

	@ViewInject(R.id.menu_title)
	TextView menu_title;
	@ViewInject(R.id.report_title)
	EditText report_title;
	@ViewInject(R.id.report_content)
	EditText report_content;
	@ViewInject(R.id.hintTextView)
	TextView hintTextView;
	@ViewInject(R.id.label_edit)
	TextView labelEdit;
	@ViewInject(R.id.choose_container)
	ViewGroup choose_container;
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

	private ImageView[] photoViews;
	private ImageView[] deleteViews;
	/** The labels chosen, in the order LabelActivity returned them. */
	ArrayList<LabelBean> chooseList;
	/** The server's names of the photos uploaded so far, in the order shown. */
	List<String> photoNames = new ArrayList<String>();
	/** The local copy being uploaded; deleted once the server has answered. */
	private String uploadPath;
	private String plate_id;
	private Context mAppContext = null;
	private ProgressDialog dialog = null;
	ImageLoaderUtils imagaLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cos_theme);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();
		init();
	}

	private void init() {
		menu_title.setText(R.string.publish_theme_post);
		// May be null; sendTheme then sends "" for plate_id.
		plate_id = getIntent().getStringExtra("plate_id");
		chooseList = new ArrayList<LabelBean>();
		imagaLoader = new ImageLoaderUtils(this);
		imagaLoader.configDefaultLoadingImage(R.drawable.ic_pic_default_square);
		photoViews = new ImageView[] { first_image, second_image, third_image, fourth_image };
		deleteViews = new ImageView[] { delete1, delete2, delete3, delete4 };
		report_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Const.MAX_TEXT_INPUT_LENGTH) });
		report_content.addTextChangedListener(mTextWatcher);
		// Starts at the full limit, since the content is empty when the screen is created.
		showSurplus(0);
		loadPhotoView();
	}

	@OnClick({ R.id.label_layout, R.id.choose_container, R.id.choose_pic, R.id.delete1, R.id.delete2,
			R.id.delete3, R.id.delete4, R.id.menu_right, R.id.menu_canael })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.label_layout:
		// A tap on the label row or on the chips' container both reopen the label choice.
		case R.id.choose_container:
			chooseLabel();
			break;
		case R.id.choose_pic:
			choosePicture();
			break;
		case R.id.delete1:
			removePhoto(0);
			break;
		case R.id.delete2:
			removePhoto(1);
			break;
		case R.id.delete3:
			removePhoto(2);
			break;
		case R.id.delete4:
			removePhoto(3);
			break;
		case R.id.menu_right: // 发送
			send();
			break;
		case R.id.menu_canael:
			finish();
			break;
		default:
			break;
		}
	}

	/** LabelActivity starts from the labels chosen so far and returns the new choice in "label". */
	private void chooseLabel() {
		Intent intent = new Intent(this, LabelActivity.class);
		// The chosen list goes along as a Serializable extra, so LabelActivity opens with it
		// already selected.
		intent.putExtra("label", chooseList);
		startActivityForResult(intent, REQUEST_LABEL);
	}

	private void choosePicture() {
		if (photoNames.size() >= MAX_PHOTOS) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, Const.TAKE_PICTURE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, or one without data, leaves the labels and photos as they were.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case REQUEST_LABEL:
				ArrayList<LabelBean> labels = (ArrayList<LabelBean>) data.getSerializableExtra("label");
				// A result with no "label" extra clears the choice instead of keeping the old one.
				chooseList = labels == null ? new ArrayList<LabelBean>() : labels;
				setLabel();
				break;
			case Const.TAKE_PICTURE:
				if (data.getData() != null) {
					uploadPhoto(data.getData());
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies the picked image, makes a smaller JPEG of it for upload and sends that to the server.
	 * The reply gives the stored name, which uploadHandler adds to photoNames.
	 */
	private void uploadPhoto(Uri uri) {
		try {
			// Whether or not processing succeeds, the raw copy is deleted; only the processed file
			// is kept, in uploadPath.
			String copy = copyToCache(uri);
			try {
				uploadPath = ImageUtils.graphImageProcess(copy, 100 * 1000);
			} finally {
				new File(copy).delete();
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot read the picked image " + uri + ": " + e);
			Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, Const.UPLOAD_THEME_POST, uploadPath, uploadHandler);
	}

	/** The picked image as a file of its own, since the picker may answer with a content Uri. */
	private String copyToCache(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no stream for " + uri);
		}
		// Named by the current time in milliseconds so that one pick does not overwrite another's
		// copy.
		File file = new File(getCacheDir(), "theme_pick_" + System.currentTimeMillis());
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream, which stops the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				// out is closed before in, and in is closed even when the output file cannot be
				// opened.
				out.close();
			}
		} finally {
			in.close();
		}
		return file.getAbsolutePath();
	}

	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is shared with sendTheme, and every reply dismisses it.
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
					// Any status other than "FAIL" or "OK" is handled as an expired session.
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						ResultBean bean = gson.fromJson(jsonObject.getString("results"), ResultBean.class);
						String name = bean == null ? null : bean.getResult();
						if (TextUtils.isEmpty(name)) {
							Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
						} else if (photoNames.size() < MAX_PHOTOS) {
							photoNames.add(name);
							loadPhotoView();
						}
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// The server keeps its own copy; the local one is not needed any more.
			if (uploadPath != null) {
				new File(uploadPath).delete();
				uploadPath = null;
			}
		}
	};

	private void removePhoto(int index) {
		// An index without a photo is ignored; later photos move forward one thumbnail.
		if (index < photoNames.size()) {
			photoNames.remove(index);
			loadPhotoView();
		}
	}

	/**
	 * Shows the uploaded photos in order from the first thumbnail; the add button while room is left.
	 * A delete mark and the button show and hide with the frame that holds their word.
	 */
	private void loadPhotoView() {
		for (int i = 0; i < MAX_PHOTOS; i++) {
			if (i < photoNames.size()) {
				// Each shown slot is loaded from IMAGE_URL followed by the stored name; the
				// default loading image shows until it arrives.
				imagaLoader.display(photoViews[i], Const.IMAGE_URL + photoNames.get(i));
				photoViews[i].setVisibility(View.VISIBLE);
				((View) deleteViews[i].getParent()).setVisibility(View.VISIBLE);
			} else {
				// Hidden slots keep their old image but are GONE, so only the first
				// photoNames.size() are seen.
				photoViews[i].setVisibility(View.GONE);
				((View) deleteViews[i].getParent()).setVisibility(View.GONE);
			}
		}
		((View) choose_pic.getParent()).setVisibility(photoNames.size() < MAX_PHOTOS ? View.VISIBLE : View.GONE);
	}

	private void send() {
		// Only the title is trimmed and required; the content goes as typed and may be empty.
		String title = report_title.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, R.string.publish_title_error, Toast.LENGTH_SHORT).show();
			report_title.requestFocus();
		} else if (!Utils.isConnect(this)) {
			Toast.makeText(this, R.string.app_connecting_network_no_connect, Toast.LENGTH_SHORT).show();
		} else {
			sendTheme(title, report_content.getText().toString());
		}
	}

	/**
	 * 发布主题. post_tags is the label ids joined with "-" (e.g. "3-7-9"), post_images the photo
	 * names joined with ","; both are "" when there are none, and so is plate_id without a plate.
	 */
	private void sendTheme(String title, String content) {
		hideKeyboard();
		createDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("post_title", title);
		map.put("post_content", content);
		map.put("post_tags", TextUtils.join("-", tagIds()));
		map.put("post_images", TextUtils.join(",", photoNames));
		map.put("plate_id", plate_id == null ? "" : plate_id);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, Const.SUBMIT_THEME_POST, handler);
	}

	private List<String> tagIds() {
		List<String> ids = new ArrayList<String>();
		// Ids follow the order LabelActivity returned, so post_tags keeps that order.
		for (LabelBean bean : chooseList) {
			ids.add(bean.getTag_id());
		}
		return ids;
	}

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
						// RESULT_OK lets the caller know a post was published.
						setResult(RESULT_OK);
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

	private void createDialog() {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	private void hideKeyboard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void showSurplus(int length) {
		hintTextView.setText(String.format(getString(R.string.publish_surplus_hint),
				String.valueOf(Const.MAX_TEXT_INPUT_LENGTH - length)));
	}

	/** The length filter keeps the content within 500 characters; this shows how many are left. */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			showSurplus(s.length());
		}
	};

	/** Space between two chips of a row and between two rows, in pixels as LabelActivity has it. */
	private static final int itemMargins = 50;
	private static final int lineMargins = 50;

	/**
	 * 已选标签: the chosen labels as item_lable_textview chips, in rows as wide as the container.
	 * The hint label_edit shows only while none is chosen; a tap on a chip opens the choice again.
	 */
	private void setLabel() {
		// The hint is shown only while no label is chosen, and the container is rebuilt from
		// scratch on every call.
		labelEdit.setVisibility(chooseList.isEmpty() ? View.VISIBLE : View.GONE);
		choose_container.removeAllViews();
		if (chooseList.isEmpty()) {
			return;
		}
		// Usable width inside the padding: a container 720 wide with 20 on each side gives 700.
		float containerWidth = choose_container.getWidth() - choose_container.getPaddingLeft()
				- choose_container.getPaddingRight();
		if (containerWidth <= 0) {
			// Not laid out yet: one row, and the LinearLayout clips what does not fit.
			containerWidth = Float.MAX_VALUE;
		}
		LayoutInflater inflater = getLayoutInflater();
		// Inflated only to measure the padding and text size the chips have.
		TextView sample = (TextView) inflater.inflate(R.layout.item_lable_textview, null);
		// Chip width is text width plus the left and right compound padding of the chip layout.
		int itemPadding = sample.getCompoundPaddingLeft() + sample.getCompoundPaddingRight();
		Paint paint = new Paint();
		paint.setTextSize(sample.getTextSize());

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// These params give each new row a top gap of lineMargins; the first row, built below, has
		// none.
		rowParams.setMargins(0, lineMargins, 0, 0);
		LinearLayout row = newRow(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		float remainWidth = containerWidth;
		for (LabelBean bean : chooseList) {
			float itemWidth = paint.measureText(bean.getTag_name()) + itemPadding;
			// Every chip but a row's first needs itemMargins in front. With 700 free and chips
			// measuring 300, the first takes 300 (400 left) and the second 350 (50 left); the
			// third needs 350, so it starts a new row.
			float needed = itemWidth + (row.getChildCount() > 0 ? itemMargins : 0);
			// A chip wider than a whole row still gets a row of its own.
			if (needed > remainWidth && row.getChildCount() > 0) {
				row = newRow(rowParams);
				remainWidth = containerWidth;
				// The first chip of a fresh row has no left gap, so only its own width counts.
				needed = itemWidth;
			}
			TextView chip = (TextView) inflater.inflate(R.layout.item_lable_textview, null);
			chip.setText(bean.getTag_name());
			chip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseLabel();
				}
			});
			LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The left margin matches the gap counted in needed, so the reckoned width and the
			// laid-out width agree.
			chipParams.setMargins(row.getChildCount() > 0 ? itemMargins : 0, 0, 0, 0);
			row.addView(chip, chipParams);
			// The gap is subtracted as well, as counted in needed.
			remainWidth -= needed;
		}
	}

	/**
	 * The row is added to choose_container before it is returned, so chips added to it show at
	 * once.
	 */
	private LinearLayout newRow(LinearLayout.LayoutParams params) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		choose_container.addView(row, params);
		return row;
	}
}
