package com.ixmerel.tools.widget.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import selnotia.ixoshop.R;

/**
 * The load-more footer of XListView and XMultiListView: a hint ("查看更多", "松开载入更多", no more
 * data, or an error) or a spinner while loading; its bottom margin grows while the list is pulled
 * up past its end.
 */
class XListViewFooter extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private final View mContent;
	private final ProgressBar mProgressBar;
	private final TextView mHint;

	XListViewFooter(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.w_xlistview_footer, null);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContent = layout.findViewById(R.id.xlistview_footer_content);
		mProgressBar = (ProgressBar) layout.findViewById(R.id.xlistview_footer_progressbar);
		mHint = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
	}

	void setState(int state) {
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		if (state == STATE_READY) {
			mHint.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_NORMAL) {
			mHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/** Shows text instead of the state's hint, with no spinner. */
	void setHint(CharSequence text) {
		mProgressBar.setVisibility(View.INVISIBLE);
		mHint.setVisibility(View.VISIBLE);
		mHint.setText(text);
	}

	void setBottomMargin(int height) {
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		lp.bottomMargin = Math.max(height, 0);
		mContent.setLayoutParams(lp);
	}

	int getBottomMargin() {
		return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
	}

	void hide() {
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		lp.height = 0;
		mContent.setLayoutParams(lp);
	}

	void show() {
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContent.setLayoutParams(lp);
	}
}
