package com.ixmerel.tools.widget.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.activity.SectionSearchActivity;
import com.eltevio.dgc.entity.PindaoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;

/**
 * Pulling the post lists (XListView) and the picture waterfall (XMultiListView) with a finger,
 * where the other tests tap their footers instead.
 */
@RunWith(RobolectricTestRunner.class)
public class PullListsTest {

	/** A finger put down at fromY, moved in steps to toY and lifted (what that starts is not yet answered). */
	private void drag(View view, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** The frames that the device draws after the finger is lifted: the list springs back. */
	private static void settle(View list) {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			list.computeScroll();
		}
	}

	/** The rows of the list, without its header and footer. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its end and pulls it up there. */
	private void pullUp(ListView list) {
		settle(list);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 400, 100);
	}

	@Test
	public void theHomeFeedLoadsMoreWhenPulledUpUntilItsEndAndAShortPullDoesNotRefreshIt() throws Exception {
		Activity main = StartApp.launch().get();
		XListView list = (XListView) main.findViewById(R.id.x_list_view);
		TextView footer = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		TestServer.waitFor("the first page", () -> rows(list) == 10);
		pullUp(list);
		TestServer.waitFor("the next page", () -> rows(list) > 10);
		pullUp(list);
		TestServer.waitFor("the end", () -> footer.getText().toString().equals(main.getString(R.string.xlistview_footer_not_more_data)));
		// past the end, a pull up asks for nothing: the footer does not turn to loading
		pullUp(list);
		assertEquals(View.VISIBLE, footer.getVisibility());

		// 80 px of finger open the header less than its height
		settle(list);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 100, 180);
		assertEquals(main.getString(R.string.xlistview_header_hint_normal),
				((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
	}

	@Test
	public void thePictureWaterfallAsksForMoreWhenPulledUpAndRefreshesWhenPulledDown() throws Exception {
		Activity main = StartApp.launch().get();
		((ViewGroup) main.findViewById(R.id.main_tabs_ll)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		XMultiListView list = (XMultiListView) main.findViewById(R.id.x_multi_list_view);
		TextView footer = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		TestServer.waitFor("the first page", () -> list.getAdapter().getCount() > 0 && footer.isShown());
		// the channel's pictures fit on one page: the next one is empty
		list.fullScroll(View.FOCUS_DOWN);
		drag(list, 400, 100);
		TestServer.waitFor("the end", () -> footer.getText().toString().equals(main.getString(R.string.xlistview_footer_not_more_data)));

		// a refresh loads the first page again, after which more may be loaded
		settle(list);
		list.scrollTo(0, 0);
		drag(list, 100, 400);
		TestServer.waitFor("the first page again", () -> footer.getText().toString().equals(main.getString(R.string.xlistview_footer_hint_normal)));
	}

	@Test
	public void aPullUpAfterAChannelClassesLastPageGoesOnToTheNextClass() throws Exception {
		StartApp.launch();
		SectionSearchActivity page = Robolectric.buildActivity(SectionSearchActivity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.posts_collection_lv);
		TestServer.waitFor("the first class's channel", () -> rows(list) == 1);
		assertEquals("户外徒步", ((PindaoInfo) list.getAdapter().getItem(1)).getTitle());
		drag(list, 300, 100);
		TestServer.waitFor("the next class's channel", () -> rows(list) == 1
				&& "本地生活".equals(((PindaoInfo) list.getAdapter().getItem(1)).getTitle()));
	}
}
