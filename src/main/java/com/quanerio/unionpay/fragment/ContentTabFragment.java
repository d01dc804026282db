/*
 * Hosts three tabs in a FragmentTabHost, holding the policy, question and online department
 * fragments and titled from R.array.tabTitle. The title bar's left button opens the menu of the
 * hosting MenuMainActivity, and the search area opens SearchActivity. The right button's action
 * follows the selected tab: the tab-change listener sets menuRightStatus and swaps its icon and
 * label, and menuRight dispatches on that value. A city chosen through the first tab's action
 * returns in onActivityResult and makes the policy fragment reload its data.
 */
package com.quanerio.unionpay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.MenuMainActivity;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.ChoosePlateActivity;
import com.quanerio.unionpay.activity.CitySelectorActivity;
import com.quanerio.unionpay.activity.PublishQuestionActivity;
import com.quanerio.unionpay.activity.SearchActivity;
import com.quanerio.unionpay.cnst.Const;

public final class ContentTabFragment extends Fragment  {
	private static final String TAG = "ContentTabFragment";
	@ViewInject(R.id.tabhost) private FragmentTabHost mTabHost;
	@ViewInject(R.id.menu_navi) ImageView menuNavi;
	@ViewInject(R.id.menu_right) ImageView titleRightImg;
	@ViewInject(R.id.menu_right_word) TextView titleRightWord;
	@ViewInject(R.id.search) LinearLayout searchLayout;
	/**
	 * Fragments in tab order; entry i pairs with textViewArray[i], so R.array.tabTitle must not
	 * have more entries than this array.
	 */
	private Class fragmentArray[] = { PolicyFragment.class, QuestionFragment.class, OnlineDepartmentFragment.class};
	private String textViewArray[] = null;
	private MenuMainActivity father = null;
	/**
	 * Starts at 0, the first tab's value, and is changed only by the tab-change listener.
	 */
	private int menuRightStatus = 0 ;    //参数值对应 0:定位功能  1:话题编辑功能 2:投诉建议
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_tab, null);
		ViewUtils.inject(this,view);
		// The host must be a MenuMainActivity or this cast throws; it is used for openMenu, tab
		// setup and inflating tab indicators.
		father = (MenuMainActivity) getActivity();
		initViews();
		return view;
	}

	private void initViews() {
		setupTabView();
	}
	
	@OnClick({R.id.menu_navi, R.id.menu_right, R.id.search})
	public void onButtonClick(View v){
		switch(v.getId()){
		case R.id.menu_navi:
			father.openMenu();
			break;
		case R.id.menu_right:	     //定位功能/发起话题功能和投诉建议
			menuRight();
			break;
		case R.id.search:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		}
	}
	
	/**
	 * The action is chosen from the value last set by the tab-change listener, not from a tab
	 * looked up at click time.
	 */
	private void menuRight(){
		switch(menuRightStatus){
		case 0:     //定位功能
			// SELECT_CITY is handled in onActivityResult; PUBLISH_QUESTION is not handled there.
			startActivityForResult(new Intent(getActivity(),CitySelectorActivity.class), Const.SELECT_CITY);
			break;
		case 1:    //话题发起功能
			startActivityForResult(new Intent(getActivity(),PublishQuestionActivity.class), Const.PUBLISH_QUESTION);
			break;
		case 2:    //投诉建议
			startActivity(new Intent(getActivity(),ChoosePlateActivity.class));
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case Const.SELECT_CITY:
			if(resultCode == Activity.RESULT_OK){
				// The first fragment in the child manager is cast to PolicyFragment, and initData
				// reloads it. Only the first tab's action opens the city screen.
				PolicyFragment pf = (PolicyFragment) this.getChildFragmentManager().getFragments().get(0);
				pf.initData();
			}
			break;
		default:
			break;
		}
	}

	//设置tabhost内容
	private void setupTabView() {
		// Tab fragments go into this fragment's child manager and content_frame, which is why
		// onActivityResult looks them up there.
		mTabHost.setup(father, getChildFragmentManager(), R.id.content_frame);
		mTabHost.getTabWidget().setDividerDrawable(R.color.white);
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the title strings, so the selected tab is found by comparing with
				// textViewArray. The array must therefore be filled before any tab is added.
				if (textViewArray[0].equals(tabId)) {
					menuRightStatus = 0;
					titleRightImg.setImageResource(R.drawable.ic_menu_locl);
					titleRightWord.setText(R.string.city);
				} else if (textViewArray[1].equals(tabId)) {
					menuRightStatus = 1;
					titleRightImg.setImageResource(R.drawable.ic_menu_edit);
					titleRightWord.setText(R.string.publish_question_title);
				} else if (textViewArray[2].equals(tabId)) {
					menuRightStatus = 2;
					titleRightImg.setImageResource(R.drawable.ic_menu_post);
					titleRightWord.setText(R.string.button_post);
				}
			}
		});
		textViewArray = getResources().getStringArray(R.array.tabTitle);
		int count = textViewArray.length;
		// Each title becomes both the tab id and the indicator text, and is paired with the
		// fragment class at the same index.
		for (int i = 0; i <count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(textViewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.setTag(i);
		}
	}

	/**
	 * Inflates a small indicator layout and sets its text to the tab title at index.
	 */
	private View getTabItemView(int index) {
		View view = LayoutInflater.from(father).inflate(R.layout.item_tab_content, null);
		TextView mTextView = (TextView) view.findViewById(R.id.tab_textview);
		mTextView.setText(textViewArray[index]);
		return view;
	}
}
