package com.quanerio.unionpay.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a default image while AsyncImageLoaderUtil fetches the real one.
 */
public class ImageLoaderUtils {
	private int defaultLoadingImage;

	public ImageLoaderUtils(Context context) {
	}

	public void configDefaultLoadingImage(int drawableResId) {
		defaultLoadingImage = drawableResId;
	}

	public void display(ImageView imageView, String url) {
		if (!AsyncImageLoaderUtil.getInstance().display(imageView, url) && defaultLoadingImage != 0) {
			imageView.setImageResource(defaultLoadingImage);
		}
	}
}
