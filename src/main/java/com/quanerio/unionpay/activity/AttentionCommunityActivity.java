/*
 * Hosts three tabs over one content container. init adds the first AttentionFragment. Each tab
 * click begins a new transaction that puts that tab's pre-built fragment in the container, turns
 * its label gold and the others black, and shows only its underline image. Before each swap mUrl
 * is set to the tab's list endpoint, which getmUrl exposes. The underline visibility doubles as
 * the record of the selected tab: onKeyDown reads it to send the back key into the shop web view's
 * history while the third tab is shown.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.fragment.AttentionFragment;
import com.quanerio.unionpay.fragment.WebShopGuideFragment;

/**
 * 
 * @Description 我的关注界面
 */
public class AttentionCommunityActivity extends Activity {
	@ViewInject(R.id.comment_lines01)
	private ImageView comment_lines01;
	@ViewInject(R.id.comment_lines02)
	private ImageView comment_lines02;
	@ViewInject(R.id.comment_lines03)
	private ImageView comment_lines03;
	@ViewInject(R.id.tab1)
	TextView tab1;
	@ViewInject(R.id.tab2)
	TextView tab2;
	@ViewInject(R.id.tab3)
	TextView tab3;
	@ViewInject(R.id.image_right)
	ImageView imageRight;
	@ViewInject(R.id.menu_title)
	TextView menutitle;
	@ViewInject(R.id.menu_right)
	ImageView menuRight;

	/**
	 * Endpoint for the tab last chosen: the first and third tabs both use the attention endpoint,
	 * and the second uses the hot-posts one.
	 */
	private String mUrl;

	public static final String ARGUMENTS_NAME = "arg";

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	private FragmentManager manager;
	/**
	 * Reassigned on each click, since a FragmentTransaction can be committed only once.
	 */
	private FragmentTransaction transaction;
	private Context mAppContext = null;
	Bundle bundle = new Bundle();
	/**
	 * The three fragments are built once with the activity and reused, so switching back to a tab
	 * puts the same instance into the container rather than a new one.
	 */
	AttentionFragment fragment = new AttentionFragment();
	AttentionFragment hotfragment = new AttentionFragment();
	WebShopGuideFragment shopfragment = new WebShopGuideFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_my_attention);
		ViewUtils.inject(this);
		mAppContext = getApplicationContext();
		init();

	}

	public void init() {
		menutitle.setText(R.string.online_attentiontitle);
		menuRight.setImageResource(R.drawable.ic_menu_post);
		menuRight.setVisibility(View.VISIBLE);
		manager = getFragmentManager();
		transaction = manager.beginTransaction();
		setmUrl("https://203.0.113.10:443/fw_sns_service/snsAction/listSnsPostsByUserAttent");
		transaction.add(R.id.layout, fragment);
		transaction.commit();
	}

	@OnClick({ R.id.menu_back, R.id.layout01, R.id.layout02, R.id.layout03,
			R.id.menu_right })
	public void onClick(View view) {
		// Begun for every handled click and committed after the switch, so the back and post cases
		// commit it with no operations.
		transaction = manager.beginTransaction();
		switch (view.getId()) {
		case R.id.layout01:
			setmUrl("https://203.0.113.10:443/fw_sns_service/snsAction/listSnsPostsByUserAttent");
			transaction.replace(R.id.layout, fragment);
			tab1.setTextColor(getResources().getColor(R.color.gold));
			tab2.setTextColor(getResources().getColor(R.color.bg_black));
			tab3.setTextColor(getResources().getColor(R.color.bg_black));
			comment_lines01.setVisibility(View.VISIBLE);
			comment_lines02.setVisibility(View.GONE);
			comment_lines03.setVisibility(View.GONE);
			break;
		case R.id.layout02:
			setmUrl("https://203.0.113.10:443/fw_sns_service/snsAction/listSnsPostsByHot");
			transaction.replace(R.id.layout, hotfragment);
			tab2.setTextColor(getResources().getColor(R.color.gold));
			tab1.setTextColor(getResources().getColor(R.color.bg_black));
			tab3.setTextColor(getResources().getColor(R.color.bg_black));
			comment_lines01.setVisibility(View.GONE);
			comment_lines02.setVisibility(View.VISIBLE);
			comment_lines03.setVisibility(View.GONE);
			break;
		case R.id.layout03:
			setmUrl("https://203.0.113.10:443/fw_sns_service/snsAction/listSnsPostsByUserAttent");
			transaction.replace(R.id.layout, shopfragment);
			tab3.setTextColor(getResources().getColor(R.color.gold));
			tab1.setTextColor(getResources().getColor(R.color.bg_black));
			tab2.setTextColor(getResources().getColor(R.color.bg_black));
			comment_lines01.setVisibility(View.GONE);
			comment_lines02.setVisibility(View.GONE);
			comment_lines03.setVisibility(View.VISIBLE);
			break;
		case R.id.menu_back:
			finish();
			break;
		case R.id.menu_right:
			// Opens the plate chooser, which goes on to the publish screen once a plate is picked.
			Intent intent = new Intent(this, ChoosePlateActivity.class);
			startActivity(intent);
			break;
		}
		transaction.commit();
	}

	/** 重写点击事件物理返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back steps through web history only when the third underline is visible and the web view
		// has a page to return to. Otherwise the default handling runs, which for the back key
		// finishes the activity.
		if (comment_lines03.getVisibility() == View.VISIBLE
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& shopfragment.shopWebView.canGoBack()) {
			shopfragment.shopWebView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
