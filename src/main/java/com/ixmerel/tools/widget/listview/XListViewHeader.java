package com.ixmerel.tools.widget.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import selnotia.ixoshop.R;

/**
 * The pull-to-refresh header of XListView and XMultiListView: a strip whose visible height follows
 * the finger, with an arrow and a hint, or a spinner while refreshing.
 */
class XListViewHeader extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private final LinearLayout mContainer;
	private final View mContent;
	private final ImageView mArrow;
	private final ProgressBar mProgressBar;
	private final TextView mHint;
	private int mState = STATE_NORMAL;

	XListViewHeader(Context context) {
		super(context);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.w_xlistview_header, null);
		// The strip starts closed; pulling opens it from the bottom edge of the content.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mArrow = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
		mHint = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
	}

	/** The height past which releasing starts a refresh, and at which a refresh stays open. */
	int getContentHeight() {
		return getResources().getDimensionPixelSize(R.dimen.w_xlistview_header_height);
	}

	void setContentVisible(boolean visible) {
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	void setState(int state) {
		if (state == mState) {
			return;
		}
		mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow points down to pull and turns up once release would refresh.
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		switch (state) {
			case STATE_READY:
				mHint.setText(R.string.xlistview_header_hint_ready);
				break;
			case STATE_REFRESHING:
				mHint.setText(R.string.xlistview_header_hint_loading);
				break;
			default:
				mHint.setText(R.string.xlistview_header_hint_normal);
				break;
		}
		mState = state;
	}

	void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	int getVisibleHeight() {
		return mContainer.getLayoutParams().height;
	}
}
