/*
 * Repost ("转") screen that prefills a new community post from an AttentionCommunityListBean passed
 * in the launching Intent and sends it to the server as a relay of the original. init copies the
 * original's title, content, tags and up to four images into the form, and LabelActivity can
 * replace the tag list. send checks the form and opens a bottom confirm popup; its yes button runs
 * sendQuestion, which shows a progress dialog and posts the form map through RequestServerUtils.
 * The handler receives the server reply, closes the dialog, shows a toast and finishes the screen
 * when the status is anything other than "FAIL".
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.AttentionCommunityListBean;
import com.quanerio.unionpay.bean.CommunityImageBean;
import com.quanerio.unionpay.bean.LabelBean;
import com.quanerio.unionpay.bean.ReportBean;
import com.quanerio.unionpay.bean.TagBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CosThemeActivity extends Activity {
	
	private static final String[] STORE_IMAGES = {
	      MediaStore.Images.Media.DATA,
	      MediaStore.Images.Media.DATE_TAKEN,//图片的显示日期  
	      MediaStore.Images.Media.LONGITUDE,//经度  
	      MediaStore.Images.Media.LATITUDE,//纬度 
	      MediaStore.Images.Media._ID
	  };
	 
	
	private static final String TAG = "CosThemeActivity";
	@ViewInject(R.id.label_layout)
	LinearLayout labelLayout;
	@ViewInject(R.id.label_edit) 
	TextView labelEdit;
	@ViewInject(R.id.choose_container)
	ViewGroup choose_container;
	/**
	 * Labels currently attached to the post, in display order; onActivityResult replaces the whole
	 * list, and this order sets the order of ids in tag_id.
	 */
	ArrayList<LabelBean> chooseList;
	@ViewInject(R.id.report_title)
	EditText report_title;
	@ViewInject(R.id.report_content)
	EditText report_content;
	String reportTitle = "";//标题
	String reportContent = ""; //内容
	/**
	 * Built by sendQuestion as the chosen tag ids joined with "-".
	 */
	String tag_id = ""; //标签id
	@ViewInject(R.id.menu_title)
	TextView ment_title;
	@ViewInject(R.id.menu_canael)
	TextView menu_canael;
	@ViewInject(R.id.menu_right)
	TextView menu_send;
	
	@ViewInject(R.id.hintTextView)
	TextView hintTextView;
	@ViewInject(R.id.first_image)
	ImageView first_image;
	@ViewInject(R.id.delete1)
	ImageView delete1;
	@ViewInject(R.id.second_image)
	ImageView second_image;
	@ViewInject(R.id.delete2)
	ImageView delete2;
	@ViewInject(R.id.third_image)
	ImageView third_image;
	@ViewInject(R.id.delete3)
	ImageView delete3;
	@ViewInject(R.id.fourth_image)
	ImageView fourth_image;
	@ViewInject(R.id.delete4)
	ImageView delete4;
	@ViewInject(R.id.layout_choosepic)
	RelativeLayout layout_choosepic;
	/**
	 * Created on first use by createDialog and reused afterwards; the handler dismisses it when
	 * any reply arrives.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Rebuilt by every confirm(1) call; the yes and cancel buttons inside it are wired to
	 * onButtonClick by the inject call in initPopupWindow.
	 */
	PopupWindow pop;
    View view;
    boolean isUpload = false;
    String path = "";
    String newPath = "";
    /**
     * Replaced in init by the original post's image list; send refuses to continue while it is
     * empty, and only the first four entries are displayed.
     */
    List<CommunityImageBean> photoList = new ArrayList<CommunityImageBean>();
    String post_id = null;
    AttentionCommunityListBean bean;
    int hand_over_num=0;
    String plate_id = "";
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_publish_question);
	        // Must run after setContentView so that the @ViewInject fields and @OnClick handler
	        // are bound before init reads them.
	        ViewUtils.inject(this);  
	        init();
	    }
	 /**
	     * 图片对象
	     */
	    ImageLoaderUtils imagaLoader;
	 public void init(){
		 chooseList = new ArrayList<LabelBean>();
		 ment_title.setText(R.string.cos_theme_post);
		 menu_canael.setText(R.string.publish_question_cancel);
		 menu_send.setText(R.string.publish_question_send);
		 labelLayout.setVisibility(View.VISIBLE);
		 // The watcher is attached before report_content is filled below, so prefilled content
		 // also updates the remaining-count hint and is trimmed if too long.
		 report_content.addTextChangedListener(mTextWatcher);
		 imagaLoader = new ImageLoaderUtils(this);
		 // Hides all four image slots first; loadPhotoView then shows only the slots that have a
		 // photo.
		 initPhotoView();
		 plate_id = getIntent().getStringExtra("plate_id");
		 bean = (AttentionCommunityListBean)getIntent().getSerializableExtra("info");
		 List<TagBean> tagList = bean.getListSnsPostTags();
		 if(tagList != null && tagList.size() > 0){
			 // With tags already present the placeholder is hidden and the labels are drawn in
			 // choose_container instead.
			 labelEdit.setVisibility(View.GONE);
			 for(int i=0;i<tagList.size();i++){
				 TagBean tbean = tagList.get(i);
				 LabelBean lbean = new LabelBean();
				 lbean.setTag_id(tbean.getTag_id());
				 lbean.setTag_name(tbean.getTag_name());
				 chooseList.add(lbean);
			 }
			 setLabel();
		 }
		 // The copied title gets a fixed repost marker in front of it.
		 report_title.setText("[转]"+bean.getPost_title());
		 report_content.setText(bean.getPost_content());
		 photoList = bean.getListSnsPostsImages();
		 loadPhotoView();
	 }
	 
	 /**
	  * R.id.yes and R.id.cancel belong to the popup layout and reach this method only after
	  * initPopupWindow injects that view; first_image is listed but falls through to default.
	  */
	 @OnClick({R.id.label_layout,R.id.choose_container,R.id.yes,R.id.cancel,R.id.menu_right,R.id.menu_canael,R.id.first_image
		 })
	 public void onButtonClick(View v){
	    	switch (v.getId()) {
	    	case R.id.label_layout:
	    		chooseLabel();
				break;
	    	case R.id.choose_container:
	    		chooseLabel();
				break;
	    	case R.id.yes:
	    		sendQuestion();
				break;
			case R.id.cancel:
				pop.dismiss();
				switchKeyboard();
				break;
			case R.id.menu_right: //发送
				send();
				break;
			case R.id.menu_canael:
				finish();
				break;
	    	default:
				break;
			}
	    }
	 private void chooseLabel(){
		 // The current labels go to LabelActivity so it can start from them; request code 10 is
		 // matched in onActivityResult.
		 Intent intent = new Intent(this,LabelActivity.class);
		 intent.putExtra("label", chooseList);
		 startActivityForResult(intent, 10);
	 }
	 
	 public void send(){
		    reportTitle = report_title.getText().toString();
		    reportContent = report_content.getText().toString();
			// Checks run in order and stop at the first failure, so only one toast shows: empty
			// title, then no images, then no network connection; only when all pass does the
			// confirm popup open.
			if (TextUtils.isEmpty(reportTitle)) {
				Toast.makeText(this, R.string.publish_title_error, Toast.LENGTH_SHORT)
						.show();
				report_title.requestFocus();

			}else if(photoList.size() ==0){
				Toast.makeText(this, R.string.online_pic_error, Toast.LENGTH_SHORT)
				.show();
			}
			else if (!Utils.isConnect(this)) {
				Toast.makeText(this, R.string.app_connecting_network_no_connect,
						Toast.LENGTH_SHORT).show();
			} else {

				confirm(1);

			}
	 }
	 /**
	     * 发布
	     */ 
	    private void sendQuestion(){
	    	// Builds the tag string and the request body; for chosen ids 3, 7 and 9 the loop
	    	// yields "3-7-9". The reply is delivered to handler.
	    	pop.dismiss();
	    	createDialog();
	    	if(chooseList.size() >0){
				for(int i = 0;i < chooseList.size();i++){
					if(i == 0){
						tag_id = chooseList.get(i).getTag_id();
					}else{
						tag_id = (tag_id + "-" + chooseList.get(i).getTag_id());
					}
				}
				}
	    	
	    	Map<String, Object> map = new HashMap<String, Object>();
	    	map.put("post_title", reportTitle);
	    	map.put("post_content", reportContent);
	    	map.put("post_tags", tag_id);
	    	map.put("if_top", "1");
	    	map.put("plate_id", plate_id);
	    	// relay_flag and relay_post_id mark the new post as a repost of the original bean's
	    	// post.
	    	map.put("relay_flag", "1");
	    	map.put("relay_post_id",bean.getPost_id());
		    RequestServerUtils util = new RequestServerUtils();
				util.load2Server(map, "https://203.0.113.120:443/fw_sns_service/snsAction/doAddSnsPost",
						handler);
	    }
	    /**
	     * The dialog is not cancelable, so it stays up until the handler dismisses it on the
	     * server reply.
	     */
	    private void createDialog(){
	    	if(dialog == null){
	    		dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
	        	dialog.setCancelable(false);
	    	}else{
	    		dialog.show();
	    	}
	    }
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// A result other than RESULT_OK leaves the previous label list untouched.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 10:
					chooseList= (ArrayList<LabelBean>)data.getSerializableExtra("label");
					setLabel();
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Inflates the confirm popup, binds its buttons to this activity, and gives it a
		 * translucent dark background.
		 */
		private void initPopupWindow() {
	        view = this.getLayoutInflater().inflate(R.layout.popup_window_confirm, null);
			ViewUtils.inject(this,view);
	        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        pop.setFocusable(true);
	        pop.setAnimationStyle(R.style.AnimBottom);
	        ColorDrawable dw = new ColorDrawable(0xa0000000);
	        pop.setBackgroundDrawable(dw);
	        view.setOnTouchListener(new OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                // A touch released above the top of llayout_pop, on the dimmed area, closes
	                // the popup; returning true consumes every touch on the popup view.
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
		public void confirm(int popType) {
			// The keyboard is hidden before the popup opens; the cancel button toggles it back via
			// switchKeyboard.
			hideKeyboard();
			switch (popType) {
			case 1:
				initPopupWindow();

			}
			// After confirm(1) the popup is new and not yet showing, so it opens at the bottom of
			// the window that holds report_content; other popType values toggle the existing popup
			// instead.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAtLocation((View) this.findViewById(R.id.report_content),
						Gravity.BOTTOM, 0, 0);
			}
		}
		
		/**
		 * 隐藏键盘
		 */
		private void hideKeyboard() {
			// peekDecorView returns null while the window has no decor view yet, in which case
			// nothing is hidden.
			View view = this.getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

		/**
		 * 切换键盘
		 */
		private void switchKeyboard() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's current state, which restores a keyboard that
			// hideKeyboard closed.
			if (imm.isActive())
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		  private TextWatcher mTextWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The selection is read before any deletion, since trimming moves it.
					int nSelStart = report_content.getSelectionStart();
					int nSelEnd = report_content.getSelectionEnd();
					boolean nOverMaxLength = s.length() > Const.MAX_TEXT_INPUT_LENGTH ? true
							: false;
					// The hint shows the characters left; while the text is over the limit it is
					// briefly negative, but setTextKeepState below fires this watcher again and
					// recomputes it for the trimmed text.
					hintTextView.setText(String.format(getString(R.string.publish_surplus_hint), String.valueOf(Const.MAX_TEXT_INPUT_LENGTH - s.length())));

					if (nOverMaxLength) {
						// When a keystroke pushes the text past 500 characters, this removes the
						// character just before the cursor, along with any selected range.
						// setTextKeepState re-sets the text without moving the cursor. With the
						// cursor at the start, as after init sets a longer original's content,
						// the text past the 500th character is removed instead.
						s.delete(nSelStart > 0 ? nSelStart - 1 : Const.MAX_TEXT_INPUT_LENGTH, nSelStart > 0 ? nSelEnd : s.length());
						report_content.setTextKeepState(s);
					}
				}

			};
			/**
			 * The delete icons are hidden here and nothing in this class shows them again.
			 */
			private void initPhotoView(){
				  delete1.setVisibility(View.GONE);
				  delete2.setVisibility(View.GONE);
				  delete3.setVisibility(View.GONE);
				  delete4.setVisibility(View.GONE);
				  first_image.setVisibility(View.GONE);
				  second_image.setVisibility(View.GONE);
				  third_image.setVisibility(View.GONE);
				  fourth_image.setVisibility(View.GONE);
			}
			private void loadPhotoView(){
				 // The checks are independent, so slot n appears only when the list has more than
				 // n entries: with three photos the first three show and the fourth stays hidden.
				 // Each image URL is a fixed base path plus the photo's relative name.
				 if(photoList.size() > 0){
					 imagaLoader.display(first_image,
								"https://203.0.113.121:443/app/images/"
										+ photoList.get(0).getPost_image_url());
					 first_image.setVisibility(View.VISIBLE);
				 }  if(photoList.size() > 1){
					 imagaLoader.display(second_image,
								"https://203.0.113.121:443/app/images/"
										+ photoList.get(1).getPost_image_url());
					 second_image.setVisibility(View.VISIBLE);
				 }  if(photoList.size() > 2){
					 imagaLoader.display(third_image,
								"https://203.0.113.121:443/app/images/"
										+ photoList.get(2).getPost_image_url());
					 third_image.setVisibility(View.VISIBLE);
				 }  if(photoList.size() > 3){
					 imagaLoader.display(fourth_image,
								"https://203.0.113.121:443/app/images/"
										+ photoList.get(3).getPost_image_url());
					 fourth_image.setVisibility(View.VISIBLE);
				 }
			}
			
			/**
			 * 已选标签
			 */
			final int itemMargins =50;  //设置间隔
			final int lineMargins =50;
			/**
			 * Lays labels out as wrapping rows of horizontal LinearLayouts. Example with
			 * containerWidth 600, itemPadding 20 and text widths 200, 250, 150: the first needs
			 * 220, leaving (int)(600-220+0.5)-50 = 330; the second needs 270, leaving 10; the
			 * third needs 170 > 10, so it starts a new row and leaves 600-170-50 = 380.
			 */
			public void setLabel(){
				int containerWidth = choose_container.getMeasuredWidth()
						- choose_container.getPaddingRight()
						- choose_container.getPaddingLeft();
				choose_container.removeAllViews();
				LayoutInflater inflater = getLayoutInflater();
				Paint paint = new Paint();

		        // A throwaway item is inflated only to read its padding and text size, so the
		        // measured widths match the real label views.
		        TextView textView = (TextView) inflater.inflate(R.layout.item_lable_textview, null);
				int itemPadding = textView.getCompoundPaddingLeft()
						+ textView.getCompoundPaddingRight();
		        LinearLayout.LayoutParams tvParams = new LayoutParams(  
		                LinearLayout.LayoutParams.WRAP_CONTENT,  
		                LinearLayout.LayoutParams.WRAP_CONTENT);
		        
		        tvParams.setMargins(0, 0, itemMargins, 0);
		        paint.setTextSize(textView.getTextSize());
		        int remainWidth = containerWidth;
		        LinearLayout layout = new LinearLayout(this);
		        layout.setLayoutParams(new LinearLayout.LayoutParams(
		        		LinearLayout.LayoutParams.MATCH_PARENT,
		        		LinearLayout.LayoutParams.WRAP_CONTENT)); 
				layout.setOrientation(LinearLayout.HORIZONTAL);
				choose_container.addView(layout);
				LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, lineMargins, 0, 0);
		        for (int i = 0; i < chooseList.size(); i++) {
		            LabelBean bean = chooseList.get(i);
	                String textString = bean.getTag_name();
                    float num = paint.measureText(textString) + itemPadding;
			    	// Before a new row starts, the finished row's last label loses its right
			    	// margin.
			    	if(!(remainWidth >= num)){
				   		 resetTextViewMarginsRight(layout);
			    		 layout = new LinearLayout(this);
			    		 layout.setLayoutParams(params);
			    		 layout.setOrientation(LinearLayout.HORIZONTAL);  
			    		// 换行时剩余的宽度
			    		 addChooseItemView(inflater,layout,tvParams,bean);  
			    		 choose_container.addView(layout);
			    		 remainWidth = containerWidth;
				    }else{
				    	addChooseItemView(inflater,layout,tvParams,bean);
				    }
	                // 宽度修正为int
					remainWidth = (int) (remainWidth-num+0.5f) - itemMargins; 
		        }
		        // The final row also gets its trailing margin removed.
		        resetTextViewMarginsRight(layout);
			}
			/**
			 * 重置一行中最后一个标签的右边距
			 * @param viewGroup
			 */
			private void resetTextViewMarginsRight(ViewGroup viewGroup) {
			    // getChildAt returns null for an empty row, which the null check covers.
			    final TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
			    if (tempTextView != null) {
			        // Fresh wrap-content params replace the shared ones, dropping the right
			        // margin.
			        tempTextView.setLayoutParams(new LinearLayout.LayoutParams(
			                LinearLayout.LayoutParams.WRAP_CONTENT,
			                LinearLayout.LayoutParams.WRAP_CONTENT));
			    }
			    
			}
			private void addChooseItemView(LayoutInflater inflater,ViewGroup viewGroup,ViewGroup.LayoutParams params,LabelBean bean){
				TextView tvItem = (TextView) inflater.inflate(R.layout.item_lable_textview, null);
				tvItem.setText(bean.getTag_name());
				// The bean is stored on the view so a click can get back to its label.
				tvItem.setTag(bean);
				tvItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						LabelBean tag = (LabelBean)arg0.getTag();
					}
				});
				// Every label in every row shares the same params object passed in from setLabel.
				viewGroup.addView(tvItem,params);
			}
	/**
	 * Created with the activity on the main thread, so replies are handled on the UI thread and
	 * can touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog closes for every reply, success or failure.
			if (dialog != null)
				dialog.dismiss();
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(CosThemeActivity.this,
						R.string.app_connnect_failure, Toast.LENGTH_SHORT)
						.show();
				break;

			case Const.REQUEST_SERVER_SUCCESS:
				try {
					// The reply needs both "status" and "results" keys; if either is missing or
					// the JSON is malformed, the exception is only printed and no toast appears.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
                    String success = jsonObject.getString("status");
					Gson gson = new Gson();
					ReportBean bean = gson.fromJson(
							jsonObject.getString("results"),
							ReportBean.class);
					// Only the exact status "FAIL" counts as an error; any other status shows the
					// success toast and closes the screen.
					if("FAIL".equals(success)){
						Toast.makeText(CosThemeActivity.this, R.string.publish_send_error,
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(CosThemeActivity.this, R.string.toast_do_ok,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}

		}
	};
}
