/*
 * Full-screen pager over image URLs passed in the intent. The inner adapter builds one ImageView
 * per page, shows a placeholder, and starts an asynchronous load. The adapter reads the activity's
 * imageList, so the list must be ready before setAdapter.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;

import java.util.ArrayList;

/**
 * 查看大图: the image URLs under "select_image_call_flag", one a page, starting at
 * "current_img_position". A tap on an image closes the screen.
 */
public class ShowImagesZoom extends Activity {

	@ViewInject(R.id.viewpager)
	ViewPager viewPager;

	/**
	 * Never null after onCreate, because a missing extra becomes an empty list and getCount then
	 * returns 0.
	 */
	ArrayList<String> imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom);
		ViewUtils.inject(this);
		imageList = getIntent().getStringArrayListExtra(Const.EXTRA_IMAGE_CALL_FLAG);
		if (imageList == null) {
			imageList = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra(Const.EXTRA_CURRENT_IMG_POSITION, 0);
		// The adapter is set before setCurrentItem, because the pager can only move to a page its
		// adapter reports.
		viewPager.setAdapter(new ImagePagerAdapter());
		// Out-of-range positions are ignored and the pager stays on page 0; for example, 5 with
		// three images, or -1. Position 0 needs no call.
		if (position > 0 && position < imageList.size()) {
			viewPager.setCurrentItem(position);
		}
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so comparing identity is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ShowImagesZoom.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The placeholder is set before the asynchronous load is started for this page.
			imageView.setImageResource(R.drawable.ic_pic_default);
			AsyncImageLoaderUtil.getInstance().display(imageView, imageList.get(position));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The view must be added to the container here; destroyItem later removes this same
			// object.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
