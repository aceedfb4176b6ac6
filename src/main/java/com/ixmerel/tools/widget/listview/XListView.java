package com.ixmerel.tools.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import selnotia.ixoshop.R;

/**
 * A ListView with pull-to-refresh and load-more.
 * <p>
 * Pulling down at the top opens a header; released past its height it calls
 * {@link IXListViewListener#onRefresh()} and stays open until {@link #stopRefresh()}. Pulling up
 * at the end stretches the footer; released past PULL_LOAD_MORE_DELTA, or with the footer
 * clicked, it calls {@link IXListViewListener#onLoadMore()} and shows a spinner until
 * {@link #stopLoadMore()}. Load-more is off until {@link #setPullLoadEnable(boolean)} turns it on,
 * and after {@link #setNotMoreData()} until that is called again.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** Dip the footer must be pulled past its end for a release to load more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** The header and footer move at 1/1.8 of the finger's speed. */
	private static final float OFFSET_RADIO = 1.8f;

	private final Scroller mScroller;
	private final XListViewHeader mHeaderView;
	private final XListViewFooter mFooterView;
	private IXListViewListener mListViewListener;
	private float mLastY = -1;
	private int mScrollBack;
	private boolean mIsFooterReady = false;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mNotMoreData = false;
	private boolean mNotDataButCanLoadMore = false;
	private boolean mEnableScroll = true;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		// The footer shows only once load-more is turned on or a message is set.
		mFooterView.hide();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the first adapter, so it comes after the caller's own
		// footers that were added before.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
	}

	/** Turns load-more on or off; turning it on also clears "no more data" and any message. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mNotMoreData = false;
		if (enable) {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.hide();
		}
	}

	/** Lets load-more go on after {@link #setNotMoreData()}, for lists that go on to another set. */
	public void setNotDataButCanLoadMore(boolean canLoadMore, int pageLen) {
		mNotDataButCanLoadMore = canLoadMore;
	}

	/** Turns the stretching of the header and footer by pulling on or off. */
	public void setEnableScroll(boolean enable) {
		mEnableScroll = enable;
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

	/** Ends a refresh or load-more that failed; the caller then tells why. */
	public void stopErrorRefresh() {
		stopRefresh();
		stopLoadMore();
	}

	/** The footer says there is no more data, and load-more stops until it is turned on again. */
	public void setNotMoreData() {
		mPullLoading = false;
		mNotMoreData = true;
		mFooterView.show();
		mFooterView.setHint(getContext().getString(R.string.xlistview_footer_not_more_data));
	}

	/** Shows msg in the footer, in place of the hint or the spinner. */
	public void setDataError(String msg) {
		mPullLoading = false;
		mFooterView.show();
		mFooterView.setHint(msg);
	}

	/** Shows msg in the footer and says whether pulling up may still load more. */
	public void setDataError(String msg, boolean canLoadMore) {
		setDataError(msg);
		mEnablePullLoad = canLoadMore;
		mNotMoreData = false;
	}

	private boolean canLoadMore() {
		return mEnablePullLoad && !mPullLoading && (!mNotMoreData || mNotDataButCanLoadMore);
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

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header pulled less than its height stays as it is.
		if (mPullRefreshing && height <= mHeaderView.getContentHeight()) {
			return;
		}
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
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private int loadMoreDelta() {
		return (int) (PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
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
				if (!mEnableScroll) {
					break;
				}
				if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)
						&& mFooterView.getBottomMargin() == 0) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (getLastVisiblePosition() == getCount() - 1
						&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			default:
				// Up or cancel: a header pulled open past its height refreshes, a footer pulled
				// far enough loads more, and both spring back.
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
