/*
 * Specializes the generic base text view for UserBean items, supplying each user's nickname as the
 * display name. getInfo hands back the list it receives, and setVoteName passes the list and
 * position on to the inherited setVoteList.
 */
package com.quanerio.unionpay.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quanerio.unionpay.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @describe 用户昵称的功能view
 *
 */
public class NickNameListView extends BaseOnTextView<UserBean> {

	public NickNameListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public NickNameListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NickNameListView(Context context) {
		super(context);

	}

	public void setVoteName(ArrayList<UserBean> list, int position) {
		getInfo(list);
		setVoteList(list, position);

	}

	@Override
	public String getVoteName(UserBean data) {
		// Each entry is shown by its user_nickname.
		return data.getUser_nickname();
	}

	@Override
	public List<UserBean> getInfo(List<UserBean> list) {
		return list;
	}

}
