/*
 * Launches the app, waits for the server's eight tabs, and opens the popup grid of home tabs. It
 * then presses the first tab for only 100 ms before sliding the finger onto the third, and checks
 * that the visible order of tab labels has not changed. names reads each grid child's label, so
 * the comparison is by on-screen position.
 */
package com.ixmerel.tools.widget.draggridview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;

/** Reordering the home tabs by dragging them in the popup grid (the drag itself: HomeFeedTest). */
@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {

	/**
	 * Reads only the grid's current child views, in child order.
	 */
	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.home_pop_grid_item_tv)).getText().toString());
		}
		return names;
	}

	@Test
	public void moveBeforeTheResponseTimeDoesNotReorder() throws Exception {
		Activity main = StartApp.launch().get();
		// The popup is opened only after the pager holds all eight pages, so the grid lists the
		// full set of tabs.
		TestServer.waitFor("the server's tabs", () -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount() == 8);
		main.findViewById(R.id.home_nav_jt_ll).performClick();
		// Runs the work the click posted, so the popup exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The grid lives in the content of the popup window that Robolectric last recorded.
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dragGridView);
		List<String> before = names(grid);

		// pressed for 100 ms, less than the grid's response time, then moved onto the third tab
		View a = grid.getChildAt(0), b = grid.getChildAt(2);
		// The centres of the first and third child. The first child's vertical centre serves for
		// both, so the finger moves horizontally.
		float y = a.getTop() + a.getHeight() / 2f, x0 = a.getLeft() + a.getWidth() / 2f, x1 = b.getLeft() + b.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Advances the main looper, and with it SystemClock, by 100 ms while the finger stays
		// down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps from x0 to x1. For example, i = 5 puts the finger halfway between
			// the two centres.
			grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0));
		// A further second of idling lets any delayed work from the gesture run before the order
		// is compared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(before, names(grid));
	}
}
