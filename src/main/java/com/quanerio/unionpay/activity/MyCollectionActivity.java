/*
 * Shows the user's collections under three tabs, each a fragment placed in R.id.layout, with an
 * edit mode that can select all or delete. Tab 1 keeps its own state in tag1 and tagAll1, while
 * tabs 2 and 3 share tag2 and tagAll2. num records which of the two state sets the menu,
 * select-all and delete buttons act on. Every change rebuilds the tab's fragment with a Bundle of
 * "tag", "tagAll" and "select" and replaces the shown one, so the fragment learns its mode only
 * from those arguments.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.fragment.CollectionFragmentTab01;
import com.quanerio.unionpay.fragment.CollectionFragmentTab02;
import com.quanerio.unionpay.fragment.CollectionFragmentTab03;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends Activity {

	public static final String ARGUMENTS_NAME = "arg";
	public static final String TAG = "MyCollectionActivity";

	@ViewInject(R.id.comment_lines01)
	private ImageView comment_lines01;
	@ViewInject(R.id.comment_lines02)
	private ImageView comment_lines02;
	@ViewInject(R.id.comment_lines03)
	private ImageView comment_lines03;

	@ViewInject(R.id.tv_select_all)
	private TextView tv_select_all;
	@ViewInject(R.id.layout_operation)
	private RelativeLayout layout_operation;
	@ViewInject(R.id.menu)
	private TextView menu;
	@ViewInject(R.id.layout03)
	private RelativeLayout layout03;

	private FragmentManager manager;
	private FragmentTransaction transaction;

	@ViewInject(R.id.menu_title)
	TextView menutitle;

	private Context mAppContext = null;

	/**
	 * Stays empty until a delete, which sets it to "selectid"; after that, every fragment this
	 * activity builds receives that value.
	 */
	private String select = "";// 批量删除的id

	/**
	 * Holds "edit" or "cancel"; "cancel" means tab 1 is in edit mode, with the menu reading cancel
	 * and select-all shown.
	 */
	private String tag1 = "edit";// 编辑,第一个标签的不同状态编辑或者取消
	private String tag2 = "edit";// 编辑,第二个标签的不同状态编辑或者取消
	/**
	 * Holds "no", "all" after select-all, or "" after delete, and is passed as the fragment's
	 * "tagAll".
	 */
	private String tagAll1 = "no";
	private String tagAll2 = "no";
	/**
	 * Which state set the buttons act on: "1" for tab 1, "2" for tabs 2 and 3.
	 */
	private String num = "1";

	List<String> selectid = new ArrayList<String>();

	List<String> array = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// The layout is the same one the comment screen uses.
		setContentView(R.layout.activity_my_comment);
		// 该注释代表，该类中的 @ViewInject注解全有效，若参数传入为一个Activity，则Activity中所有注解都有效
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();
		init();
	}

	public void init() {
		menutitle.setText(R.string.my_collection_title);

		menu.setVisibility(View.GONE);
		layout_operation.setVisibility(View.GONE);

		// The first fragment gets the same arguments showTab1 builds, so tab 1 opens with tag
		// "edit" and tagAll "no".
		CollectionFragmentTab01 fragment = new CollectionFragmentTab01();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag1);
		bundle.putString("tagAll", tagAll1);
		bundle.putString("select", select);
		fragment.setArguments(bundle);

		manager = getFragmentManager();
		transaction = manager.beginTransaction();
		// A screen re-created, as on rotation, has its fragment back already.
		if (manager.findFragmentById(R.id.layout) == null)
			transaction.add(R.id.layout, fragment);
		transaction.commit();
	}

	@OnClick({ R.id.layout01, R.id.layout02, R.id.layout03, R.id.menu_back, R.id.menu, R.id.tv_delete,
			R.id.tv_select_all })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout01:
			// Tab 1 keeps its own mode and shows the matching menu text, while tab 2's state is
			// reset. Example: tab 2 in cancel mode, tap tab 1, then tab 2 again, and tab 2 opens
			// with tag "edit".
			num = "1";
			if ("edit".equals(tag1)) {
				menu.setText(R.string.edit);
				tv_select_all.setVisibility(View.GONE);
			} else if ("cancel".equals(tag1)) {
				menu.setText(R.string.cancel);
				tv_select_all.setVisibility(View.VISIBLE);
			}
			tag2 = "edit";
			tagAll2 = "no";
			showTab1();
			break;
		case R.id.layout02:
			num = "2";
			tag1 = "edit";
			tagAll1 = "no";
			if ("edit".equals(tag2)) {
				menu.setText(R.string.edit);
				tv_select_all.setVisibility(View.GONE);
			} else if ("cancel".equals(tag2)) {
				menu.setText(R.string.cancel);
				tv_select_all.setVisibility(View.VISIBLE);
			}
			showTab2();
			break;
		case R.id.layout03:
			// Tab 3 sets num to "2", so its buttons use tab 2's state set.
			num = "2";
			tag1 = "edit";
			tagAll1 = "no";
			if ("edit".equals(tag2)) {
				menu.setText(R.string.edit);
				tv_select_all.setVisibility(View.GONE);
			} else if ("cancel".equals(tag2)) {
				menu.setText(R.string.cancel);
				tv_select_all.setVisibility(View.VISIBLE);
			}
			showTab3();
			break;

		case R.id.tv_select_all:
			selectAll();
			break;
		case R.id.tv_delete:
			deleteSelected();
			break;
		case R.id.menu_back:
			finish();
			break;
		case R.id.menu:
			// Toggles the current state set between "edit" and "cancel", rebuilds that fragment,
			// shows or hides select-all, and clears any earlier select-all.
			if ("1".equals(num)) {
				if ("edit".equals(tag1)) {
					menu.setText(R.string.cancel);
					tag1 = "cancel";
					showTab1();
					tv_select_all.setVisibility(View.VISIBLE);
				} else if ("cancel".equals(tag1)) {
					menu.setText(R.string.edit);
					tag1 = "edit";
					showTab1();
					tv_select_all.setVisibility(View.GONE);
				}
				tagAll1 = "no";
			} else if ("2".equals(num)) {
				if ("edit".equals(tag2)) {
					menu.setText(R.string.cancel);
					tag2 = "cancel";
					showTab2();
					tv_select_all.setVisibility(View.VISIBLE);
				} else if ("cancel".equals(tag2)) {
					menu.setText(R.string.edit);
					tag2 = "edit";
					showTab2();
					tv_select_all.setVisibility(View.GONE);
				}
				tagAll2 = "no";
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 全选
	 */
	private void selectAll() {
		// Acts only in cancel mode; it sets tagAll to "all" and rebuilds the tab so the new
		// fragment receives it.
		if ("1".equals(num)) {
			if ("cancel".equals(tag1)) {
				tagAll1 = "all";
				showTab1();
			}
		} else if ("2".equals(num)) {
			if ("cancel".equals(tag2)) {
				tagAll2 = "all";
				showTab2();
			}
		}

	}

	/**
	 * 删除
	 */
	private void deleteSelected() {
		// Acts only in cancel mode; it clears tagAll, sets select, and rebuilds the tab so the new
		// fragment receives both values.
		if ("1".equals(num)) {
			if ("cancel".equals(tag1)) {
				tagAll1 = "";
				select = "selectid";
				showTab1();
			}
		} else if ("2".equals(num)) {
			if ("cancel".equals(tag2)) {
				tagAll2 = "";
				select = "selectid";
				showTab2();
			}
		}

	}

	/**
	 * 商品收藏
	 */
	public void showTab1() {
		// A committed transaction can't be reused, so each rebuild begins a new one.
		transaction = manager.beginTransaction();
		CollectionFragmentTab01 fragment = new CollectionFragmentTab01();

		Bundle bundle = new Bundle();
		bundle.putString("tag", tag1);
		bundle.putString("tagAll", tagAll1);
		bundle.putString("select", select);
		fragment.setArguments(bundle);

		transaction.replace(R.id.layout, fragment);
		// The underline images mark the shown tab; only the chosen one stays visible.
		comment_lines01.setVisibility(View.VISIBLE);
		comment_lines02.setVisibility(View.GONE);
		comment_lines03.setVisibility(View.GONE);
		transaction.commit();
	}

	/**
	 * 商铺收藏
	 */
	public void showTab2() {
		transaction = manager.beginTransaction();
		CollectionFragmentTab02 fragment = new CollectionFragmentTab02();

		Bundle bundle = new Bundle();
		bundle.putString("tag", tag2);
		bundle.putString("tagAll", tagAll2);
		bundle.putString("select", select);
		fragment.setArguments(bundle);

		transaction.replace(R.id.layout, fragment);
		comment_lines01.setVisibility(View.GONE);
		comment_lines02.setVisibility(View.VISIBLE);
		comment_lines03.setVisibility(View.GONE);
		transaction.commit();
	}

	/**
	 * 第三个标签，沿用第二个标签的状态
	 */
	public void showTab3() {
		transaction = manager.beginTransaction();
		CollectionFragmentTab03 fragment = new CollectionFragmentTab03();

		Bundle bundle = new Bundle();
		bundle.putString("tag", tag2);
		bundle.putString("tagAll", tagAll2);
		bundle.putString("select", select);
		fragment.setArguments(bundle);

		transaction.replace(R.id.layout, fragment);
		comment_lines01.setVisibility(View.GONE);
		comment_lines02.setVisibility(View.GONE);
		comment_lines03.setVisibility(View.VISIBLE);
		transaction.commit();
	}

}
