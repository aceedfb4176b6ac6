package com.ixmerel.tools.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of tabs bound to a ViewPager: one tab per page, made by a TabAdapter. Tapping
 * a tab shows its page; paging marks the page's tab selected (onTabSelected, the others
 * onTabUnSelected) and scrolls the strip so the tab is in sight. Tabs are as wide as their content,
 * setTabWidth pixels wide, or share the strip's width when setEqualWidth(true).
 */
public class ScrollingTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	public interface TabAdapter {
		View getView(int position);

		/** A view put between two tabs, or null for none. */
		View getSeparator();

		void onTabSelected(int position, ViewGroup tabsGroup);

		void onTabUnSelected(int position, ViewGroup tabsGroup);
	}

	private final LinearLayout mTabsGroup;
	private ViewPager mPager;
	private TabAdapter mTabAdapter;
	private int mTabWidth = 0;
	private boolean mEqualWidth = false;
	private boolean mHasSeparators = false;

	public ScrollingTabs(Context context) {
		this(context, null);
	}

	public ScrollingTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabsGroup = new LinearLayout(context);
		mTabsGroup.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsGroup, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		if (mPager != null) {
			mPager.removeOnPageChangeListener(this);
		}
		mPager = pager;
		mPager.addOnPageChangeListener(this);
		initTabs();
	}

	public void setTabAdapter(TabAdapter adapter) {
		mTabAdapter = adapter;
		initTabs();
	}

	/** The width of each tab in pixels; 0 makes each tab as wide as its content. */
	public void setTabWidth(int width) {
		mTabWidth = width;
		initTabs();
	}

	/** Whether the tabs share the strip's width equally. */
	public void setEqualWidth(boolean equal) {
		mEqualWidth = equal;
		initTabs();
	}

	private void initTabs() {
		mTabsGroup.removeAllViews();
		mHasSeparators = false;
		if (mPager == null || mTabAdapter == null || mPager.getAdapter() == null) {
			return;
		}
		PagerAdapter adapter = mPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (i > 0) {
				View separator = mTabAdapter.getSeparator();
				if (separator != null) {
					mHasSeparators = true;
					mTabsGroup.addView(separator);
				}
			}
			final int position = i;
			View tab = mTabAdapter.getView(i);
			LinearLayout.LayoutParams params;
			if (mEqualWidth) {
				params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
			} else if (mTabWidth > 0) {
				params = new LinearLayout.LayoutParams(mTabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			mTabsGroup.addView(tab, params);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
		}
		onPageSelected(mPager.getCurrentItem());
	}

	/** Marks the tab of the given page selected and scrolls it into sight. */
	@Override
	public void onPageSelected(int position) {
		if (mTabAdapter == null || mPager == null || mPager.getAdapter() == null) {
			return;
		}
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			int index = tabIndex(i);
			if (index >= mTabsGroup.getChildCount()) {
				break;
			}
			if (i == position) {
				mTabAdapter.onTabSelected(index, mTabsGroup);
			} else {
				mTabAdapter.onTabUnSelected(index, mTabsGroup);
			}
		}
		final int index = tabIndex(position);
		if (index < mTabsGroup.getChildCount()) {
			post(new Runnable() {
				@Override
				public void run() {
					View tab = mTabsGroup.getChildAt(index);
					if (tab != null) {
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				}
			});
		}
	}

	/** The child index of a page's tab in the strip: separators sit between tabs. */
	private int tabIndex(int position) {
		return mHasSeparators ? position * 2 : position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
