/*
 * Hosts one fragment container with two tabs and a title bar, and init adds the chat fragment
 * unless the container already holds one. Each click goes to onClick, which opens a fresh
 * transaction in the transaction field. showTab1 or showTab2 queue a replace on that transaction,
 * and onClick commits it at the end, so the tab methods may only be called from inside onClick.
 * tag1 and tagAll1 are copied into each new fragment's arguments when it is built, so later
 * changes reach only fragments built after them.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.fragment.NewsFragmentTab01;
import com.quanerio.unionpay.fragment.NewsFragmentTab02;

/**
 * This screen has two tabs, the chats (NewsFragmentTab01) and the notifications
 * (NewsFragmentTab02), passing each the edit mode in "tag" and the select-all state in "tagAll".
 */
public class MyNewsActivity extends Activity{

	public static final String ARGUMENTS_NAME = "arg";
	@ViewInject(R.id.layout_title)
	private LinearLayout layout_title;
	@ViewInject(R.id.tv_select_all)
	private TextView tv_select_all;
	@ViewInject(R.id.menu_title)
	TextView menutitle;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * The tab shown, "1" or "2".
	 */
	private  String num = "1";
	private Context mAppContext = null;
	private String tag1= "edit";
	private String tagAll1 = "no";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_comment);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();

		init();
	}
	public void init() {
		menutitle.setText(R.string.my_news_title);
		((TextView) findViewById(R.id.tab1)).setText(R.string.my_news_chat);
		((TextView) findViewById(R.id.tab2)).setText(R.string.my_news_notif);
		// This screen uses only the first two tabs of the shared layout, so the third tab's view
		// is hidden.
		findViewById(R.id.layout03).setVisibility(View.GONE);
		
		NewsFragmentTab01 fragment = new NewsFragmentTab01();
	    Bundle args = new Bundle();
	    args.putString("tag", tag1);
	    args.putString("tagAll", tagAll1);
	    fragment.setArguments(args);
		
	    
	    //第一步:获取Fragment管理者  
		 manager = getFragmentManager(); 
		 

		 //第二步:开启事物
		 transaction = manager.beginTransaction();
		//第三步:调用事物add replace remove
		// A screen re-created, as on rotation, has its fragment back already.
		if (manager.findFragmentById(R.id.layout) == null)
	    	transaction.add(R.id.layout, fragment);

		//第四步:事物提交  
		transaction.commit();
	}
		
	@OnClick({ R.id.layout01, R.id.layout02, R.id.tv_edit,R.id.tv_select_all,R.id.menu_back,R.id.tv_delete, R.id.menu_right,R.id.tv_cancel})
	public void onClick(View v) {
		//开启事物
		transaction = manager.beginTransaction();
		// Clicks that neither switch tabs nor finish the screen leave the transaction empty, and
		// it is still committed below.
		switch (v.getId()) {
		case R.id.layout01:
			num = "1";
			showTab1();
			break;
		case R.id.layout02:
			num = "2";
			showTab2();
			break;
		case R.id.menu_back:
			// RESULT_OK tells the calling screen that it returned through the back button.
			setResult(RESULT_OK);
			finish();
			break;
		
		
		case R.id.tv_select_all://全选按钮
			// Acts only on the chat tab and only while tag1 is "cancel". The new value reaches a
			// fragment the next time one is built.
			if ("1".equals(num)) {
				if ("cancel".equals(tag1)) {
					//点击“全选”
					tagAll1 = "all";
				}
			}
			break;
		
		default:
			
			break;
		}
		//提交
		transaction.commit();
	}
	/**
	 * Needs the transaction opened by onClick. A new fragment is built on every switch, so the
	 * tab's earlier state is not kept.
	 */
	public void showTab1() {

		NewsFragmentTab01 fragment = new NewsFragmentTab01();
	    Bundle args = new Bundle();
	    args.putString("tag",tag1);
	    args.putString("tagAll", tagAll1);
	    fragment.setArguments(args);

		// This only queues the replace; onClick commits it.
		transaction.replace(R.id.layout, fragment);
		// Of the two indicator views, only the first tab's is shown, to mark which tab is current.
		findViewById(R.id.comment_lines01).setVisibility(View.VISIBLE);
		findViewById(R.id.comment_lines02).setVisibility(View.GONE);
	}

	/** The notifications of noti_type "1", the system notices. */
	public void showTab2() {
		NewsFragmentTab02 fragment = new NewsFragmentTab02();
		Bundle args = new Bundle();
		args.putString("noti_type", "1");
		args.putString("tag", tag1);
		args.putString("tagAll", tagAll1);
		fragment.setArguments(args);
		transaction.replace(R.id.layout, fragment);
		// Mirror of showTab1: the second tab's indicator is shown and the first's hidden.
		findViewById(R.id.comment_lines01).setVisibility(View.GONE);
		findViewById(R.id.comment_lines02).setVisibility(View.VISIBLE);
	}
	
}
