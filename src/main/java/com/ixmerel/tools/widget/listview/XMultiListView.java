/*
 * Adds pull-to-refresh and load-more to the two-column waterfall: a header above the columns and a
 * footer, collapsed at first, below them. While the list is at its top or end, onTouchEvent turns
 * each finger move, divided by OFFSET_RADIO, into header height or footer bottom margin. On
 * release it decides whether to start a refresh or a load and then animates the stretched view
 * back with mScroller, which computeScroll applies frame by frame. mPullRefreshing and
 * mPullLoading stay set until the caller ends them with stopRefresh, stopLoadMore, setNotMoreData
 * or setDataError.
 */
package com.ixmerel.tools.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixmerel.tools.widget.waterfallflow.PLA_AbsListView;

import selnotia.ixoshop.R;

/**
 * The two-column waterfall with XListView's pull-to-refresh header and load-more footer: pulled
 * down at the top past the header's height it calls onRefresh, pulled up at the end past
 * PULL_LOAD_MORE_DELTA (or the footer clicked) it calls onLoadMore.
 */
public class XMultiListView extends PLA_AbsListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/**
	 * In dp; loadMoreDelta turns it into pixels, so at density 2 the footer must stretch past 100
	 * px.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Dragging 90 px moves the header or footer by 50 px, so pulls feel heavier than scrolls.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private final Scroller mScroller;
	private final XListViewHeader mHeaderView;
	private final XListViewFooter mFooterView;
	private final int mTouchSlop;
	private IXListViewListener mListViewListener;
	/**
	 * -1 means no gesture is being tracked; it is set back to -1 when a gesture ends.
	 */
	private float mLastY = -1;
	private float mDownY;
	/**
	 * Tells computeScroll whether the running animation drives the header height or the footer
	 * margin.
	 */
	private int mScrollBack;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mNotMoreData = false;

	private final Runnable mScrollToEnd = new Runnable() {
		@Override
		public void run() {
			// Clamped at 0 so a list shorter than the view is not scrolled to a negative offset.
			scrollTo(0, Math.max(0, getContentHeight() - getHeight()));
		}
	};

	public XMultiListView(Context context) {
		this(context, null);
	}

	public XMultiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		// The footer stays collapsed until setPullLoadEnable(true) opens it.
		mFooterView.hide();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling or disabling again clears the no-more-data mark that setNotMoreData set.
		mNotMoreData = false;
		if (enable) {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.hide();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void stopErrorRefresh() {
		stopRefresh();
		stopLoadMore();
	}

	public void setNotMoreData() {
		mPullLoading = false;
		mNotMoreData = true;
		mFooterView.show();
		mFooterView.setHint(getContext().getString(R.string.xlistview_footer_not_more_data));
	}

	public void setDataError(String msg) {
		mPullLoading = false;
		mFooterView.show();
		mFooterView.setHint(msg);
	}

	/**
	 * Also gates the footer's hint changes while dragging, so the no-more-data hint stays in
	 * place.
	 */
	private boolean canLoadMore() {
		return mEnablePullLoad && !mPullLoading && !mNotMoreData;
	}

	private void startLoadMore() {
		if (canLoadMore()) {
			mPullLoading = true;
			mFooterView.setState(XListViewFooter.STATE_LOADING);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private boolean isAtTop() {
		return getScrollY() <= 0;
	}

	private boolean isAtEnd() {
		return getScrollY() + getHeight() >= getContentHeight();
	}

	private int loadMoreDelta() {
		return (int) (PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density);
	}

	private void updateHeaderHeight(float delta) {
		// setVisibleHeight clamps at 0, so pushing a closed header up does nothing.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned at its top while the header grows above it.
		scrollTo(0, 0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// A running refresh at or below the content height is left where it is rather than
		// reopened.
		if (height == 0 || (mPullRefreshing && height <= mHeaderView.getContentHeight())) {
			return;
		}
		// While refreshing with height 180 and content height 120, the scroller runs from 180 by
		// -60, leaving the header open at 120.
		int finalHeight = mPullRefreshing ? mHeaderView.getContentHeight() : 0;
		mScrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (canLoadMore()) {
			mFooterView.setState(height > loadMoreDelta()
					? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
		// Keeps the stretched footer in sight once the list has grown.
		post(mScrollToEnd);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag that starts on a row is taken over when it pulls the header or the footer, even
		// if the rows are too few to scroll.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
			mLastY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getRawY() - mDownY;
			// dy is measured from the down point, not from the last move, so a slow drag is still
			// taken once it passes the slop.
			if ((dy > mTouchSlop && isAtTop()) || (dy < -mTouchSlop && isAtEnd())) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last position when a gesture arrives here without a down event, so the first
		// move has a delta of zero.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The footer margin must be 0, so the header and footer are never stretched in the
				// same gesture.
				if (isAtTop() && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)
						&& mFooterView.getBottomMargin() == 0) {
					// Negative deltas shrink an open header.
					updateHeaderHeight(deltaY / OFFSET_RADIO);
					return true;
				} else if (isAtEnd() && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
					updateFooterHeight(-deltaY / OFFSET_RADIO);
					return true;
				}
				break;
			// Any action other than down or move, such as up or cancel, ends the gesture.
			default:
				mLastY = -1;
				if (mHeaderView.getVisibleHeight() > 0) {
					if (mEnablePullRefresh && !mPullRefreshing
							&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (mListViewListener != null) {
							mListViewListener.onRefresh();
						}
					}
					// Runs whether or not a refresh started: the header closes to 0, or settles at
					// its content height while refreshing.
					resetHeaderHeight();
				}
				if (mFooterView.getBottomMargin() > 0) {
					if (mFooterView.getBottomMargin() > loadMoreDelta()) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Returns true until the animation ends; postInvalidate asks for the next frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				mHeaderView.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
