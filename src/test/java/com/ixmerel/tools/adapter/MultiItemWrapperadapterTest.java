package com.ixmerel.tools.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The voice posts two to a row: data pushed into the wrapped adapter shows in the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiItemWrapperadapterTest {

	private static String cell(ListView list, int row, int column) {
		View cell = ((ViewGroup) list.getChildAt(row)).getChildAt(column);
		return cell.getVisibility() == View.VISIBLE ? ((TextView) cell).getText().toString() : "";
	}

	@Test
	public void rowsFollowTheWrappedAdapter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayAdapter<String> posts = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("a", "b", "c")));
		ListView list = new ListView(activity);
		list.setAdapter(new MultiItemWrapperadapter(activity, posts, 2, 0));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		assertEquals("", cell(list, 1, 1));

		posts.add("d");
		posts.add("e");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		assertEquals("d", cell(list, 1, 1));
		assertEquals("e", cell(list, 2, 0));
	}
}
