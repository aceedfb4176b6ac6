package com.ixmerel.tools.widget.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selnotia.ixoshop.R;

/** Pull-to-refresh and load-more of the post lists (XListView) and the picture waterfall (XMultiListView). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullListsTest {

	private Activity activity;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View list) {
		activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down at fromY, moved in steps to toY and lifted. */
	private void drag(View view, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the footer, where the list shows it. */
	private void tapFooter(XListView list) {
		View footer = (View) list.findViewById(R.id.xlistview_footer_content).getParent().getParent();
		float y = footer.getTop() + footer.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private XListView xListView() {
		XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		show(list);
		return list;
	}

	@Test
	public void pullDownPastTheHeaderRefreshesOnce() {
		XListView list = xListView();
		// 80 px of finger open the header 44 px, less than its 60 px: no refresh.
		drag(list, 100, 180);
		assertEquals(Arrays.asList(), calls);
		drag(list, 100, 300);
		assertEquals(Arrays.asList("refresh"), calls);
		// While refreshing, another pull does not ask again; after stopRefresh it does.
		drag(list, 100, 300);
		assertEquals(1, calls.size());
		list.stopRefresh();
		drag(list, 100, 300);
		assertEquals(Arrays.asList("refresh", "refresh"), calls);
	}

	@Test
	public void pullUpLoadsMoreOnlyWhileMoreCanBeLoaded() {
		XListView list = xListView();
		// Load-more is off until the first answer turns it on.
		drag(list, 300, 100);
		assertEquals(Arrays.asList(), calls);

		list.setPullLoadEnable(true);
		drag(list, 300, 100);
		assertEquals(Arrays.asList("more"), calls);
		list.stopLoadMore();

		list.setNotMoreData();
		drag(list, 300, 100);
		tapFooter(list);
		assertEquals(1, calls.size());
		assertEquals(activity.getString(R.string.xlistview_footer_not_more_data),
				((TextView) list.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());

		// An answer turns load-more on again; a click on the footer then loads more too.
		list.setPullLoadEnable(true);
		tapFooter(list);
		assertEquals(Arrays.asList("more", "more"), calls);
	}

	@Test
	public void listsThatGoOnToAnotherSetLoadMoreAfterTheLastPage() {
		XListView list = xListView();
		list.setNotDataButCanLoadMore(true, 10);
		list.setPullLoadEnable(true);
		list.setNotMoreData();
		drag(list, 300, 100);
		assertEquals(Arrays.asList("more"), calls);
		list.setDataError("", false);
		drag(list, 300, 100);
		assertEquals(1, calls.size());
	}

	@Test
	public void waterfallShowsTwoColumnsAndRefreshesAndLoadsMore() {
		XMultiListView list = new XMultiListView(activity);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("a", "b", "c")));
		list.setAdapter(adapter);
		list.setXListViewListener(new XMultiListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		show(list);
		adapter.add("d");
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		assertEquals(2, ((ViewGroup) row.getChildAt(0)).getChildCount());
		assertEquals(2, ((ViewGroup) row.getChildAt(1)).getChildCount());

		drag(list, 100, 300);
		assertEquals(Arrays.asList("refresh"), calls);
		list.stopRefresh();
		drag(list, 300, 100);
		assertEquals(Arrays.asList("refresh"), calls);
		list.setPullLoadEnable(true);
		drag(list, 300, 100);
		assertTrue(calls.contains("more"));
	}
}
