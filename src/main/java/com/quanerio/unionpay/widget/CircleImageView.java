package com.quanerio.unionpay.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.quanerio.unionpay.view.XCRoundImageView;

/**
 * The round avatar image; some screens look it up as an XCRoundImageView.
 */
public class CircleImageView extends XCRoundImageView {

	/**
	 * Only forwards the constructors. The circle clip comes from the parent's onDraw.
	 */
	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
