package com.eltevio.dgc.widget.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A double tap on a screen's title bar takes its list back to the top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OCTitleLayoutTest {

	private static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void doubleTapOnTheTitleScrollsTheListToTheTop() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		OCTitleLayout title = new OCTitleLayout(activity);
		ListView list = new ListView(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 100; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		root.addView(title);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		activity.setContentView(root);
		title.setTitleText("标题");
		title.setDoubleClickListener(list);
		list.setSelection(50);
		shadowOf(Looper.getMainLooper()).idle();

		// Taps go through the screen, as a finger's would; the bar is at its top.
		// Two taps further apart than the double-tap time leave the list where it is.
		float x = title.getWidth() / 2f, y = title.getHeight() / 2f;
		tap(root, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
		tap(root, x, y);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, list.getFirstVisiblePosition());

		tap(root, x, y);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getFirstVisiblePosition());
	}
}
