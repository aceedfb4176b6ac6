package com.ixmerel.tools.widget;

import android.content.Context;
import android.util.AttributeSet;

import selnotia.widget.CommTextView;

/**
 * The text part of a post's content: the app's CommTextView (emoji, links, pictures in text,
 * copy on long press) under the library's name.
 */
public class CommonText extends CommTextView {

	public CommonText(Context context) {
		super(context);
	}

	public CommonText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
