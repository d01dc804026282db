/*
 * Draws a fixed column of sixteen index entries, one per equal-height row, and maps the y position
 * of a touch to a row. While a finger moves, the listener hears each newly entered row once, and
 * that row is drawn highlighted until the touch ends.
 */
package com.quanerio.unionpay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of index letters; touching or sliding over one tells the listener which. The letters
 * are the literals below, so a listener may compare them with ==.
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "热门", "A", "B", "C", "F", "G", "H", "J", "L", "N", "Q", "S",
			"T", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index of the highlighted row, or -1 when no touch is active.
	 */
	private int chosen = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float rowHeight = getHeight() / (float) LETTERS.length;
		// The text fits the smaller limit: an 800 by 60 pixel view gives rows of 50 and a size of
		// min(35, 27) = 27.
		paint.setTextSize(Math.min(rowHeight * 0.7f, getWidth() * 0.45f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? Color.BLUE : Color.DKGRAY);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			canvas.drawText(LETTERS[i], x, rowHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Row from the touch height: y 120 in an 800-pixel view gives 120 / 800 * 16 = 2.4, so row
		// 2, "B". A y beyond the bottom gives 16 or more, which the check below drops.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			chosen = -1;
			break;
		default:
			// Only a change of row is reported, so sliding within one row calls the listener once.
			if (index != chosen && index >= 0 && index < LETTERS.length) {
				chosen = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
		}
		invalidate();
		// Returning true keeps the move and up events of this gesture coming to this view.
		return true;
	}
}
