/*
 * Shows the user's comments under three tabs, each a fragment in R.id.layout, with an underline
 * image marking the shown tab. init places the first tab unless the fragment manager already holds
 * one. Each tap on a tab header replaces the fragment with a new instance, so a tab's state isn't
 * kept across switches.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.fragment.CommentFragmentTab01;
import com.quanerio.unionpay.fragment.CommentFragmentTab02;
import com.quanerio.unionpay.fragment.CommentFragmentTab03;

public class MyCommentActivity extends Activity {

	public static final String ARGUMENTS_NAME = "arg";

	@ViewInject(R.id.comment_lines01)
	private ImageView comment_lines01;
	@ViewInject(R.id.comment_lines02)
	private ImageView comment_lines02;
	@ViewInject(R.id.comment_lines03)
	private ImageView comment_lines03;

	private FragmentManager manager;
	private FragmentTransaction transaction;

	@ViewInject(R.id.menu_title)
	TextView menutitle;

	private Context mAppContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_my_comment);
		// 该注释代表，该类中的 @ViewInject注解全有效，若参数传入为一个Activity，则Activity中所有注解都有效
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();
		init();
	}

	public void init() {
		menutitle.setText(R.string.my_comment_title);
		manager = getFragmentManager();
		transaction = manager.beginTransaction();
		// A screen re-created, as on rotation, has its fragment back already.
		if (manager.findFragmentById(R.id.layout) == null)
			transaction.add(R.id.layout, new CommentFragmentTab01());
		transaction.commit();
	}

	@OnClick({ R.id.layout01, R.id.layout02, R.id.layout03, R.id.menu_back })
	public void onClick(View v) {
		// Begun before the switch and committed after it, so each tap runs in one fresh
		// transaction, because a committed one can't be reused.
		transaction = manager.beginTransaction();
		switch (v.getId()) {
		case R.id.layout01:
			transaction.replace(R.id.layout, new CommentFragmentTab01());
			// Only the chosen tab's underline stays visible.
			comment_lines01.setVisibility(View.VISIBLE);
			comment_lines02.setVisibility(View.GONE);
			comment_lines03.setVisibility(View.GONE);
			break;
		case R.id.layout02:
			transaction.replace(R.id.layout, new CommentFragmentTab02());
			comment_lines01.setVisibility(View.GONE);
			comment_lines02.setVisibility(View.VISIBLE);
			comment_lines03.setVisibility(View.GONE);
			break;
		case R.id.layout03:
			transaction.replace(R.id.layout, new CommentFragmentTab03());
			comment_lines01.setVisibility(View.GONE);
			comment_lines02.setVisibility(View.GONE);
			comment_lines03.setVisibility(View.VISIBLE);
			break;

		case R.id.menu_back:
			finish();
			break;
		default:
			break;
		}
		// Runs for every id, including the back button, where the transaction is committed with
		// nothing in it.
		transaction.commit();
	}

}
