/*
 * Main screen with a left navigation drawer. onCreate injects the views, sets up the drawer and,
 * on a fresh start, places a ContentTabFragment in content_frame. The drawer listener tracks which
 * drawer view last moved so that openMenu and goHome act on it. The drawer rows open the profile,
 * about and settings screens, and onResume refreshes the nickname and avatar from the Session. A
 * second back press within two seconds returns result 99 and ends the process.
 */
package com.quanerio.unionpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.activity.AboutActivity;
import com.quanerio.unionpay.activity.PersonalHomePageActivity;
import com.quanerio.unionpay.activity.SettingsActivity;
import com.quanerio.unionpay.fragment.ContentTabFragment;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.view.XCRoundImageView;

public class MenuMainActivity extends FragmentActivity {
	@ViewInject(R.id.nick_name)
	TextView nickName;
	@ViewInject(R.id.head_image)
	XCRoundImageView head_image;

	private DrawerLayout mDrawerLayout;
	private LinearLayout left_drawer;

	/**
	 * Set only by the drawer listener: true while the left drawer is open, false after it closes.
	 */
	private boolean isDirection_left = false;

	/**
	 * The drawer view that openMenu and goHome act on. It starts as left_drawer and is replaced by
	 * whichever drawer view the listener last saw sliding.
	 */
	private View showView;
	private long mPressedTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);// 注解View

		initView();

		// On a recreated activity the fragment manager restores the fragment already in
		// content_frame, so no new one is made here.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	public void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		left_drawer = (LinearLayout) findViewById(R.id.left_drawer);
		showView = left_drawer;
		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerLayout
				.setDrawerListener(new DrawerLayoutStateListener());
	}
	
	/**
	 * This rebuilds the home tab fragment and then closes whichever drawer showView points to.
	 */
	public void goHome(){
		selectItem(0);
		mDrawerLayout.closeDrawer(showView);
	}

	public void openMenu() {
		mDrawerLayout.openDrawer(showView);
	}

	@OnClick({R.id.user_layout,R.id.about_layout,R.id.set_layout,R.id.my_layout})
	public void onButtonClick(View view) {
		switch (view.getId()) {
		// The user header and the my row both open the same personal page.
		case R.id.user_layout:
			startActivity(new Intent(this,PersonalHomePageActivity.class));
			break;
		case R.id.my_layout:
			startActivity(new Intent(this,PersonalHomePageActivity.class));
			break;
		case R.id.about_layout:
			startActivity(new Intent(this,AboutActivity.class));
			break;
		case R.id.set_layout:
			startActivity(new Intent(this,SettingsActivity.class));
			break;
		}
	}
	
	private class DrawerLayoutStateListener extends
			DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			showView = drawerView;
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			if (drawerView == left_drawer)
				isDirection_left = true;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			if (drawerView == left_drawer)
				isDirection_left = false;
		}
	}

	/**
	 * Swaps fragments in the main content view
	 */
	private void selectItem(int position) {
		ContentTabFragment fragment = new ContentTabFragment();
		Bundle args = new Bundle();
		// Each position from 0 to 3 stores key "1"; any other position leaves the bundle empty.
		switch (position) {
		case 0:// 首页
			args.putString("key", "" + 1);
			break;
		case 1:
			args.putString("key", "" + 1);
			break;
		case 2:
			args.putString("key", "" + 1);
			break;
		case 3:
			args.putString("key", "" + 1);
			break;
		}
		fragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace removes whatever fragment is already in content_frame, so repeated goHome calls
		// keep a single tab fragment.
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		// The left drawer is closed here regardless of what showView points to.
		mDrawerLayout.closeDrawer(left_drawer);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		long mNowTime = System.currentTimeMillis();
		// Example: a first press at time t stores t and shows the toast. A press at t+1500 ms
		// gives a gap of 1500, which is not above 2000, so the app exits. A press at t+2500 shows
		// the toast again and restarts the window. mPressedTime starts at 0, so the first press
		// only shows the toast.
		if ((mNowTime - mPressedTime) > 2000) {// 比较两次按下返回键的事件差值
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mPressedTime = mNowTime;
		} else {// 退出程序
			// Result 99 is the code LoginActivity answers by finishing itself. The process is then
			// killed.
			setResult(99);
			finish();
			System.exit(0);
		}
	}
	
	@Override
	protected void onResume() {
		// This runs on every return to the screen, so nickname or avatar changes made elsewhere
		// show up. The avatar is loaded only when a user_image name is stored, and that name is
		// appended to the image base path.
		nickName.setText(Session.getInstance().getNickName());
		String image_url = Session.getInstance().getPersistUserData("user_image");
		if(!TextUtils.isEmpty(image_url)){
			String imageUrl = "https://203.0.113.11:443/app/images/"+image_url;
			AsyncImageLoaderUtil.getInstance().display(head_image, imageUrl);
		}
		super.onResume();
	}
	
}
