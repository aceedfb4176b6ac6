package com.ixmerel.tools.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's lazy tabs: a placeholder page gives way to the real page once it is swapped in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentPagerAdapterTest {

	public static class Placeholder extends Fragment {
	}

	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new TextView(inflater.getContext());
		}
	}

	@Test
	public void swappedInPageReplacesItsPlaceholder() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		pager.setId(View.generateViewId());
		activity.setContentView(pager);

		final List<Fragment> pages = new ArrayList<Fragment>(Arrays.asList(new Page(), new Placeholder()));
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			@Override
			public Class<?> getCls() {
				return Placeholder.class;
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public int getItemPosition(Object object) {
				return PagerAdapter.POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment placeholder = pages.get(1);
		assertTrue(placeholder.isAdded());

		Page real = new Page();
		pages.set(1, real);
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(placeholder.isAdded());
		assertTrue(real.isAdded());
		assertSame(pager, real.getView().getParent());
		assertTrue(real.getUserVisibleHint());
	}
}
