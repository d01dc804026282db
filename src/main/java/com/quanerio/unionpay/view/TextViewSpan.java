/*
 * Clickable span drawn as gold, un-underlined text. In mode 0 a click opens a user's page: the
 * user's own home page when the attached item's id matches the session's stored user_id, otherwise
 * another member's page.
 */
package com.quanerio.unionpay.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.MemberInformationActivity;
import com.quanerio.unionpay.activity.PersonalHomePageActivity;
import com.quanerio.unionpay.bean.UserBean;
import com.quanerio.unionpay.util.Session;

/**
 * 
 * @describe 自定义的ClickableSpan
 *
 */

public class TextViewSpan<T> extends ClickableSpan {

	private String clickString;
	private int selectClick;
	/**
	 * Set through setInfo; a mode-0 click casts it to UserBean, so it must be one by then.
	 */
	private T votePerson;
	private Context mContext;
	
	/**
	 * 
	 * @param clickString
	 *            点击的字符串内容
	 * @param context
	 *            上下文内容
	 * @param selectClick
	 *            为0时点击进入查看当前选票人详情，其他值没有点击行为
	 */
	public TextViewSpan(String clickString, Context context, int selectClick) {
		this.clickString = clickString;
		mContext = context;
		this.selectClick = selectClick;
	}

	public void setInfo(T t) {
		votePerson = t;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		
		ds.setColor(mContext.getResources().getColor(R.color.gold));
		// Paint text size is in raw pixels, so 36 does not scale with screen density.
		ds.setTextSize(36);
		ds.setUnderlineText(false);

	}

	@Override
	public void onClick(View widget) {
		switch (selectClick) {
		case 0:
			UserBean person = (UserBean) votePerson;
			String dest_user_id = person.getUser_id();
			String current_id = Session.getInstance().getPersistUserData("user_id");
			
			Intent i = new Intent();
			// dest_user_id must be non-null here, or equals throws.
			if(dest_user_id.equals(current_id)){
				// 进入个人主页
				i.setClass(mContext, PersonalHomePageActivity.class);
				// This flag lets startActivity work even when mContext is not an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}else {
				// 进入其他用户主页
				i.putExtra("dest_user_id", dest_user_id);
				i.setClass(mContext, MemberInformationActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
			
			break;

		default:
			break;
		}
	}
}
