package com.ixmerel.tools.widget.draggridview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reordering the home tabs by dragging them in the popup grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragGridViewTest {

	/** Tabs as the popup's adapter holds them: dragging moves them within the list. */
	static class Tabs extends BaseAdapter implements DragGridView.DragGridAdapter {
		final List<String> names = new ArrayList<String>(Arrays.asList("A", "B", "C", "D"));
		int hidden = -1;

		@Override
		public void exchange(int from, int to) {
			names.add(to, names.remove(from));
			notifyDataSetChanged();
		}

		@Override
		public void setHideItem(int position) {
			hidden = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(parent.getContext());
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
			tv.setText(names.get(position));
			return tv;
		}
	}

	private DragGridView grid;
	private Tabs tabs;
	private final List<String> clicks = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		grid = new DragGridView(activity);
		grid.setNumColumns(4);
		grid.setDragResponseMS(500L);
		tabs = new Tabs();
		grid.setAdapter(tabs);
		grid.setOnItemClickListener((parent, view, position, id) -> clicks.add(tabs.names.get(position)));
		activity.setContentView(grid);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses item from, waits holdMs, moves to item to and lets go. */
	private void drag(int from, int to, long holdMs) {
		View a = grid.getChildAt(from);
		View b = grid.getChildAt(to);
		float y = a.getTop() + a.getHeight() / 2f;
		float x0 = a.getLeft() + a.getWidth() / 2f;
		float x1 = b.getLeft() + b.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		for (int i = 1; i <= 10; i++) {
			long t = SystemClock.uptimeMillis();
			grid.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void heldTabDraggedOntoAnotherMovesThere() {
		drag(0, 2, 500);
		assertEquals(Arrays.asList("B", "C", "A", "D"), tabs.names);
		assertEquals(-1, tabs.hidden);
		assertEquals(Arrays.asList(), clicks);
	}

	@Test
	public void moveBeforeTheResponseTimeDoesNotReorder() {
		drag(0, 2, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("A", "B", "C", "D"), tabs.names);
	}
}
