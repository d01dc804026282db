/*
 * Runs the first-launch guide: a swipeable pager of four full-screen images with one indicator dot
 * per image. Page changes repaint the dots and show the start button only on the last page; the
 * button opens LoginActivity and closes the guide.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.LoginActivity;
import com.quanerio.unionpay.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 首次启动的引导页，最后一页进入登录
 */
public class GuideActivity extends Activity {
	/**
	 * Page order; its length sets the page count, the number of dots and which page is last.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.ic_guide_1, R.drawable.ic_guide_2,
			R.drawable.ic_guide_3, R.drawable.ic_guide_4 };

	@ViewInject(R.id.viewpager)
	ViewPager viewPager;

	@ViewInject(R.id.doc_layout)
	LinearLayout docLayout;

	@ViewInject(R.id.confirm)
	Button startButton;

	private List<View> dots = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewUtils.inject(this);

		initView();
	}

	private void initView() {
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			// Inflated without attaching, so docLayout's own layout params apply when it is added
			// below; dots keeps the inner v_dot view that gets recoloured.
			View dot = LayoutInflater.from(this).inflate(R.layout.item_dot, docLayout, false);
			dots.add(dot.findViewById(R.id.v_dot));
			docLayout.addView(dot);
		}
		viewPager.setAdapter(new GuideAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// The listener is not called for the initial page, so the first page's dot and button
		// state is set here.
		showPage(0);
	}

	private void showPage(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(i == position ? R.drawable.home_dot_focused : R.drawable.home_dot_normal);
		}
		// With four images the button is visible only at position 3.
		startButton.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.confirm)
	public void onButtonClick(View v) {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing keeps back from LoginActivity returning to the guide.
		finish();
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return GUIDE_IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(GuideActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(GUIDE_IMAGES[position]);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
