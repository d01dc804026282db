/*
 * Lets the user pick up to three tags and returns them to the caller. chooseList starts as the
 * list passed in the "label" extra, and hotList is filled from the server's tag list. The hot tags
 * are laid out once as gray wrapping rows in container on the first window focus, while the chosen
 * tags are redrawn into choose_container by setLabel after every change. Tapping a gray tag
 * toggles its selection, tapping a chosen tag removes it, add_lable creates a new tag on the
 * server and selects it, and save returns chooseList with RESULT_OK. One ProgressDialog is shared
 * by both requests.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.LabelBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LabelActivity extends Activity {

	private static String TAG = "LabelActivity";

	/**
	 * Makes the hot-tag layout in onWindowFocusChanged run only on the first focus gain, so later
	 * focus changes do not add duplicate rows.
	 */
	private boolean isFristTime = true;

	/**
	 * Right margin in pixels after each tag, also subtracted from the room left on a row;
	 * lineMargins is the top margin of every row after the first.
	 */
	final int itemMargins = 50;
	final int lineMargins = 50;

	@ViewInject(R.id.menu_title)
	TextView labelTitle;
	@ViewInject(R.id.menu_right)
	TextView labelPreserve;
	@ViewInject(R.id.label_container)
	ViewGroup container;
	@ViewInject(R.id.choose_container)
	ViewGroup choose_container;
	@ViewInject(R.id.label_text_edit)
	EditText labelEditInput;

	EditText labelEditInput2;

	EditText labelEditInput3;

	List<LabelBean> hotList;
	List<LabelBean> chooseList;
	/**
	 * Gray TextViews in the order addItemView made them, which follows hotList order; removeLable
	 * matches the two lists by index.
	 */
	List<TextView> textViewList;
	
	String title = "";
	
	int tag = 0;

	private Context mAppContext;
	
	String tag_id = "";
	
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lable);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();
		initView();
	}

	private void initView() {
		hotList = new ArrayList<LabelBean>();
		chooseList = new ArrayList<LabelBean>();
		textViewList = new ArrayList<TextView>();
		labelTitle.setText(R.string.label_title);
		labelPreserve.setText(R.string.label_preserve);
		// Replaces the empty list created above with the caller's list; the extra has to be
		// present, since later code calls size and add on chooseList.
		chooseList = (ArrayList<LabelBean>) getIntent().getSerializableExtra("label");
		getListLabel(true);
	}

	@OnClick({ R.id.menu_right, R.id.menu_canael, R.id.add_lable })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_right:// 保存
			Intent data = new Intent();
			data.putExtra("label", (Serializable) chooseList);
			this.setResult(Activity.RESULT_OK, data);
			finish();
			break;
		case R.id.menu_canael:// 取消
			finish();
			break;
		case R.id.add_lable://添加标签
			doSubmitLabel();
			break;
		}
	}
	
	/**
	 * An empty name only shows a toast; otherwise the name is sent and kept in title, which
	 * submitHandler uses as the new tag's name.
	 */
	private void doSubmitLabel() {
		title = labelEditInput.getText().toString();
		if(TextUtils.isEmpty(title)){
			Toast.makeText(this, R.string.login_userid_error, Toast.LENGTH_SHORT).show();
		} else {
			createDialog();
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("tag_name", title);
			RequestServerUtils util = new RequestServerUtils();
			util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/doAddSnsTags", submitHandler);
		}
	}
	private void createDialog() {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/**
	 * Sends an empty parameter map; the reply goes to handler, which adds the results to hotList.
	 */
	private void getListLabel(boolean ifDialog){
		if(ifDialog){
			createDialog();
		}
		Map<String,Object> map = new HashMap<String, Object>();
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/listSnsTags", handler);
	}
	
	/**
	 * 设置标签
	 */
	public void setLabel() {
        // Rebuilds the chosen-tag rows from scratch, wrapping each tag that does not fit onto a
        // new horizontal LinearLayout.
        LinearLayout layout;// 存放标签的layout

        // Inner width of choose_container; a measured width is only non-zero after the view has
        // been laid out.
        int totalWidth = choose_container.getMeasuredWidth() - choose_container.getPaddingRight()
        		- choose_container.getPaddingLeft();// 一行的宽度

        // Cleared first because this method runs again after every add or remove.
        choose_container.removeAllViews();
        
        LayoutInflater inflater = getLayoutInflater();

        ViewGroup.LayoutParams params;
        ViewGroup.LayoutParams tvParams;

        Paint paint = new Paint();// 画笔
        // This TextView is inflated only to read the tag padding and text size, and it is never
        // added to the screen.
        TextView textView = (TextView)inflater.inflate(R.layout.item_lable_textview, null);
        int itemPadding = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();

        tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) tvParams).setMargins(0, 0, itemMargins, 0);
  
        // The Paint needs the tag's text size, since measureText returns widths for the Paint's
        // current size.
        paint.setTextSize(textView.getTextSize());

        // 初始化layout
        layout = new LinearLayout(this);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The first row is added before the loop, so an empty list still leaves one empty row.
        choose_container.addView(layout);
        // A new params object for the rows that follow, which carries the top margin; the first
        // row's params have none.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        ((LinearLayout.LayoutParams) params).setMargins(0, lineMargins, 0, 0);
        // Example with totalWidth 600, margin 50 and tag widths 200, 250, 200: the first fits and
        // leaves 350, the second fits and leaves 50, and the third needs a new row, leaving 600 -
        // 200 - 50 = 350.
        int remainWidth = totalWidth;

        for (int i = 0; i < chooseList.size(); i++) {
        	LabelBean bean = chooseList.get(i);
            float itemWidth = paint.measureText(bean.getTag_name()) + itemPadding;// 计算当前的标签框的长度

            //如果总宽度还能放下当前标签
            if (remainWidth >= itemWidth) {
                addChooseItemView(inflater, layout, tvParams, bean);
            } else {
                // 不能放下
                // 去掉上一行最后一个标签的右边距
            	resetTextViewMarginsRight(layout);

                // 新建layout
                layout = new LinearLayout(this);
                // Every row after the first shares this one params object with its lineMargins top
                // margin.
                layout.setLayoutParams(params);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                addChooseItemView(inflater, layout, tvParams, bean);
                choose_container.addView(layout);

                // 设置当前容器能容纳的宽度
                remainWidth = totalWidth;
            }

            // 总宽度多减去标签宽度
            remainWidth = (int) (remainWidth - itemWidth + 0.5f) - itemMargins;
        }

        // 去掉最后一行最后一个标签的右边距
        resetTextViewMarginsRight(layout);
    }

	/**
	 * Lays out hotList into container with the same wrapping method as setLabel, but with gray
	 * items that toggle selection; the window must have focus first so the container has a
	 * measured width.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFristTime) {
			isFristTime = false;
			int totalWidth = container.getMeasuredWidth() - container.getPaddingRight() - container.getPaddingLeft();
			
	        LayoutInflater inflater = getLayoutInflater();
	        LinearLayout layout;
	        ViewGroup.LayoutParams params;
	        ViewGroup.LayoutParams tvParams;
	
	        Paint paint = new Paint();// 画笔
	        // Inflated only to measure padding and text size for the gray style; it is never
	        // added.
	        TextView textView = (TextView)inflater.inflate(R.layout.item_lable_gray_textview, null);
	        int itemPadding = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();// 标签边距
	
	        tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        ((LinearLayout.LayoutParams) tvParams).setMargins(0, 0, itemMargins, 0);
	  
	        paint.setTextSize(textView.getTextSize());// 因为measureText方法是获取在当前画笔下，字符串要占的长度。
	
	        // 初始化layout
	        layout = new LinearLayout(this);
	        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        layout.setLayoutParams(params);
	        layout.setOrientation(LinearLayout.HORIZONTAL);
	        container.addView(layout);
	        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	
	        // linearLayout之间的间距
	        ((LinearLayout.LayoutParams) params).setMargins(0, lineMargins, 0, 0);
	
	        int remainWidth = totalWidth;
	
	        for (int i = 0; i < hotList.size(); i++) {
	        	LabelBean bean = hotList.get(i);
	            float itemWidth = paint.measureText(bean.getTag_name()) + itemPadding;// 计算当前的标签框的长度
	
	            //如果总宽度还能放下当前标签
	            if (remainWidth >= itemWidth) {
	                addItemView(inflater, layout, tvParams, bean);
	            } else {
	                // 不能放下
	                // 去掉上一行最后一个标签的右边距
	                resetTextViewMarginsRight(layout);
	
	                // 新建layout
	                layout = new LinearLayout(this);
	                layout.setLayoutParams(params);
	                layout.setOrientation(LinearLayout.HORIZONTAL);
	                addItemView(inflater, layout, tvParams, bean);
	                container.addView(layout);
	
	                // 设置当前容器能容纳的宽度
	                remainWidth = totalWidth;
	            }
	
	            // 总宽度多减去标签宽度
	            remainWidth = (int) (remainWidth - itemWidth + 0.5f) - itemMargins;
	        }
	        // 去掉最后一行最后一个标签的右边距
	        resetTextViewMarginsRight(layout);
		}
	}

	/**
	 * Gives the last child new params without margins, so the row's last tag sits flush; on an
	 * empty row getChildAt(-1) returns null and nothing changes.
	 */
	private void resetTextViewMarginsRight(ViewGroup viewGroup) {
		// 一行的最后一个标签不需要右边距
        TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        if (tempTextView != null) {
        	tempTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
	}

	/**
	 * Adds one gray hot tag whose click toggles selection by comparing tag_id rather than object
	 * identity, and records the view in textViewList.
	 */
	private void addItemView(LayoutInflater inflater, ViewGroup viewGroup, ViewGroup.LayoutParams params,final LabelBean bean) {
		TextView tvItem = (TextView) inflater.inflate(R.layout.item_lable_gray_textview, null);
		tvItem.setText(bean.getTag_name());
		tvItem.setTag(bean);
		tvItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LabelBean bean = (LabelBean) arg0.getTag();
				boolean isClicked = false;
				for(int i = 0; i < chooseList.size(); i++){
					if(chooseList.get(i).getTag_id().equals(bean.getTag_id())){
						isClicked = true;
						break;
					}
				}
				if(isClicked){
					removeLable(bean);
				} else {
					// Three is the cap: at size 3 a new selection only shows a toast, while
					// removing still works.
					if(chooseList.size() ==3){
						Toast.makeText(mAppContext, R.string.label_max, Toast.LENGTH_SHORT).show();
					} else {
						addLable(bean);
						TextView tvItem = (TextView) arg0;
						// Turns the tapped view blue; removeLable is what turns it back to gray.
						tvItem.setBackgroundResource(R.drawable.label_blue_shape);
						tvItem.setTextColor(mAppContext.getResources().getColor(R.color.lable_blue));
					}
				}
			}
		});
		viewGroup.addView(tvItem, params);
		textViewList.add(tvItem);
	}
	/**
	 * Adds one chosen tag, showing its name with a cross mark appended; tapping it removes that
	 * tag from the selection.
	 */
	private void addChooseItemView(LayoutInflater inflater, ViewGroup viewGroup, ViewGroup.LayoutParams params,final LabelBean bean) {
		TextView tvItem = (TextView) inflater.inflate(R.layout.item_lable_textview, null);
		tvItem.setText(bean.getTag_name()+"\u2716\ufe0f");
		tvItem.setTag(bean);
		tvItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LabelBean bean = (LabelBean) arg0.getTag();
				removeLable(bean);
			}
		});
		viewGroup.addView(tvItem, params);
	}
	
	/**
	 * Adding a tag redraws all chosen rows via setLabel.
	 */
	private void addLable(LabelBean bean){
		chooseList.add(bean);
		setLabel();
	}
	/**
	 * Removes the tag and redraws, then finds the gray view with the same tag_id by walking
	 * textViewList with hotList indices and restores its gray style, stopping at the first match.
	 */
	private void removeLable(LabelBean bean){
		chooseList.remove(bean);
		setLabel();
		for(int i= 0; i < textViewList.size(); i++){
			if(hotList.get(i).getTag_id().equals(bean.getTag_id())){
				textViewList.get(i).setBackgroundResource(R.drawable.label_gray_shape);
				textViewList.get(i).setTextColor(mAppContext.getResources().getColor(R.color.lable_gray));
				break;
			}
		}
	}
	
	/**
	 * Gets the tag list reply: "FAIL" shows resultdesc, "OK" appends the parsed tags to hotList
	 * and redraws the chosen rows, and any other status is handled as a session timeout.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:// 失败
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:// 成功
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
					} else if("OK".equals(success)){
						Gson gson = new Gson();
						// TypeToken keeps the generic element type, so Gson builds LabelBean
						// objects rather than plain maps.
						Type listType = new TypeToken<ArrayList<LabelBean>>(){}.getType();
						List<LabelBean> list = gson.fromJson(jsonObject.getString("results"), listType);
						hotList.addAll(list);
						setLabel();
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Gets the add-tag reply and dismisses the dialog only after the reply has been processed; on
	 * "OK" the single returned tag takes the submitted title as its name and is added to both
	 * hotList and chooseList.
	 */
	private Handler submitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:// 失败
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				if(dialog!=null){
					dialog.dismiss();
				}
				break;
			case Const.REQUEST_SERVER_SUCCESS:// 成功
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, R.string.toast_send_fail, Toast.LENGTH_SHORT).show();
					} else if("OK".equals(success)){
						Toast.makeText(mAppContext, R.string.label_submit_success, Toast.LENGTH_SHORT).show();
						Gson gson = new Gson();
						Type listType = new TypeToken<LabelBean>(){}.getType();
						LabelBean bean = gson.fromJson(jsonObject.getString("results"), listType);
						// The name typed at submit time replaces whatever name came back in
						// results.
						bean.setTag_name(title);
						hotList.add(bean);
						chooseList.add(bean);
						setLabel();
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(dialog!=null){
					dialog.dismiss();
				}
				break;
			}
		};
	};
}
