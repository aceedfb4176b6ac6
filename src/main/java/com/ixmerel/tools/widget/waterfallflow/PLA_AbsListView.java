package com.ixmerel.tools.widget.waterfallflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A waterfall of an adapter's rows in two columns of equal width: each row goes under the column
 * that is shorter so far, so rows of different heights fill the columns evenly. Rows are built
 * again, reusing the views they had, whenever the adapter's data changes. Views added with
 * addHeaderView come above the columns, views added with addFooterView below them.
 */
public class PLA_AbsListView extends ScrollView {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		/** The user is dragging the list with a finger. */
		int SCROLL_STATE_TOUCH_SCROLL = 1;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private static final int COLUMNS = 2;

	private final LinearLayout mContent;
	private final LinearLayout mColumnsRow;
	private final LinearLayout[] mColumns = new LinearLayout[COLUMNS];
	private final List<View> mItemViews = new ArrayList<View>();
	private ListAdapter mAdapter;
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	public PLA_AbsListView(Context context) {
		this(context, null);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mColumnsRow = new LinearLayout(context);
		mColumnsRow.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMNS; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			mColumnsRow.addView(mColumns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		mContent.addView(mColumnsRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected void addHeaderView(View v) {
		mContent.addView(v, mContent.indexOfChild(mColumnsRow),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected void addFooterView(View v) {
		mContent.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** The height of everything in the list, headers and footers included. */
	protected int getContentHeight() {
		return mContent.getHeight();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mItemViews.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillColumns();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/** Shows the top of the given row at once; row 0 shows the top of the list. */
	public void setSelection(int position) {
		scrollTo(0, getItemTop(position));
	}

	/** Scrolls smoothly to the top of the given row; row 0 is the top of the list. */
	public void smoothScrollToPosition(int position) {
		smoothScrollTo(0, getItemTop(position));
	}

	private int getItemTop(int position) {
		if (position <= 0 || position >= mItemViews.size()) {
			return 0;
		}
		return mColumnsRow.getTop() + mItemViews.get(position).getTop();
	}

	private void fillColumns() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int[] heights = new int[COLUMNS];
		int columnWidth = mColumns[0].getWidth();
		List<View> views = new ArrayList<View>(count);
		for (int i = 0; i < count; i++) {
			int c = 0;
			for (int k = 1; k < COLUMNS; k++) {
				if (heights[k] < heights[c]) {
					c = k;
				}
			}
			View old = i < mItemViews.size() ? mItemViews.get(i) : null;
			View v = mAdapter.getView(i, old, mColumns[c]);
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			mColumns[c].addView(v);
			if (columnWidth > 0) {
				v.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				heights[c] += v.getMeasuredHeight();
			} else {
				// Not laid out yet: the rows alternate between the columns.
				heights[c]++;
			}
			views.add(v);
		}
		mItemViews.clear();
		mItemViews.addAll(views);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
		return super.onTouchEvent(ev);
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener == null) {
			return;
		}
		int first = -1;
		int visible = 0;
		for (int i = 0; i < mItemViews.size(); i++) {
			int top = mColumnsRow.getTop() + mItemViews.get(i).getTop();
			int bottom = top + mItemViews.get(i).getHeight();
			if (bottom > t && top < t + getHeight()) {
				if (first < 0) {
					first = i;
				}
				visible++;
			}
		}
		mOnScrollListener.onScroll(this, Math.max(first, 0), visible, mItemViews.size());
	}
}
