/*
 * Turns a list into one line of names joined by full-width commas. Each name is covered by a
 * TextViewSpan that carries its item, and the text is made tappable. Each item's name comes from
 * getVoteName, which subclasses supply.
 */
package com.quanerio.unionpay.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * A TextView that shows the names of a list, separated by commas, each a link to its own entry.
 */
public abstract class BaseOnTextView<T> extends TextView implements SelectNameList<T> {

	public BaseOnTextView(Context context) {
		super(context);
	}

	public BaseOnTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseOnTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVoteList(List<T> list, int position) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (T item : list) {
			if (text.length() > 0) {
				// The separator goes only between names: items A and B give "A，B", and an empty
				// list gives empty text.
				text.append("，");
			}
			String name = String.valueOf(getVoteName(item));
			TextViewSpan<T> span = new TextViewSpan<T>(name, getContext(), 0);
			span.setInfo(item);
			text.append(name);
			// The span covers just the name appended: for "A，B" the length is 3 after B, so the
			// span runs from 2 to 3.
			text.setSpan(span, text.length() - name.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(text);
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
