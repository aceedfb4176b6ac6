package com.ixmerel.tools.widget.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose items are reordered by dragging: a press held still for the drag response time
 * lifts the item, which then follows the finger; each time it is over another item, the adapter
 * moves it there ({@link DragGridAdapter#exchange}). Releasing drops it. A short press is an
 * ordinary item click. The adapter must implement {@link DragGridAdapter}.
 */
public class DragGridView extends GridView {

	public interface DragGridAdapter {
		/** Moves the item at from to the position to, shifting the items between. */
		void exchange(int from, int to);

		/** Leaves the item at position empty while it is dragged; -1 shows every item. */
		void setHideItem(int position);
	}

	private long dragResponseMS = 1000;
	private final int mTouchSlop;
	private boolean isDrag = false;
	private int mDownX;
	private int mDownY;
	private int moveX;
	private int moveY;
	private int mOffsetX;
	private int mOffsetY;
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;

	private final Runnable mStartDrag = new Runnable() {
		@Override
		public void run() {
			View item = getChildAt(mDragPosition - getFirstVisiblePosition());
			if (item == null || !(getAdapter() instanceof DragGridAdapter)) {
				return;
			}
			isDrag = true;
			mOffsetX = mDownX - item.getLeft();
			mOffsetY = mDownY - item.getTop();
			moveX = mDownX;
			moveY = mDownY;
			mDragBitmap = Bitmap.createBitmap(Math.max(item.getWidth(), 1), Math.max(item.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			item.draw(new Canvas(mDragBitmap));
			((DragGridAdapter) getAdapter()).setHideItem(mDragPosition);
			// The grid's own press, click and scroll handling of this touch ends here.
			MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
			DragGridView.super.onTouchEvent(cancel);
			cancel.recycle();
			invalidate();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** How long a press must be held before the item can be dragged. */
	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMS = dragResponseMS;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = (int) ev.getX();
				mDownY = (int) ev.getY();
				mDragPosition = pointToPosition(mDownX, mDownY);
				if (mDragPosition != INVALID_POSITION) {
					postDelayed(mStartDrag, dragResponseMS);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger that moves before the drag starts is a scroll, not a drag.
				if (!isDrag && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
					removeCallbacks(mStartDrag);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(mStartDrag);
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isDrag || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				onSwapItem(moveX, moveY);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onStopDrag();
				break;
		}
		return true;
	}

	private void onSwapItem(int x, int y) {
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION && position != mDragPosition) {
			DragGridAdapter adapter = (DragGridAdapter) getAdapter();
			adapter.exchange(mDragPosition, position);
			adapter.setHideItem(position);
			mDragPosition = position;
		}
	}

	private void onStopDrag() {
		isDrag = false;
		mDragBitmap = null;
		ListAdapter adapter = getAdapter();
		if (adapter instanceof DragGridAdapter) {
			((DragGridAdapter) adapter).setHideItem(-1);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, moveX - mOffsetX, moveY - mOffsetY, null);
		}
	}
}
