/*
 * Runs a paging banner over a ViewPager. setData builds one ImageView page and one dot per image
 * id, and each page's click listener keeps that page's MainImgsInfo. Every page change, whether
 * swiped or timed, goes through showPage, which sets the subject text and marks the matching dot.
 * A self-reposting Runnable on a Handler advances the pager; startTime and stopTime add it and
 * remove it.
 */
package com.eltevio.dgc.widget.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.adapter.MyPagerAdapter;
import com.eltevio.dgc.entity.MainImgsInfo;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner: the pictures of the recommended posts, one page each, with the current post's
 * subject and a dot per page. Between startTime and stopTime it turns to the next page every
 * SCROLL_TIME ms, back to the first after the last. Tapping a picture opens its post.
 */
public class ImgScrollLayout extends FrameLayout {

	/**
	 * Wait between automatic page turns, in milliseconds.
	 */
	private static final long SCROLL_TIME = 4000;

	private final ViewPager pager;
	private final TextView subjectTv;
	private final LinearLayout dotsLL;
	private final BitmapUtils bitmapUtils;
	/**
	 * The no-argument Handler posts to the looper of the thread that builds the view, so the page
	 * turns run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Starts empty, so showPage shows empty text until setData supplies subjects.
	 */
	private List<String> subjects = new ArrayList<String>();

	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			// With no adapter the count is 0. A count of 0 or 1 leaves the page alone but keeps
			// the timer going.
			int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
			if (count > 1) {
				// The modulo wraps the last page to the first. With 3 pages, page 2 goes to (2 +
				// 1) % 3 = 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
			}
			// Reposting itself keeps the turns going until stopTime removes the pending call.
			handler.postDelayed(this, SCROLL_TIME);
		}
	};

	public ImgScrollLayout(Context context) {
		this(context, null);
	}

	public ImgScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.img_scroll_layout, this, true);
		pager = (ViewPager) findViewById(R.id.img_scroll_pager);
		subjectTv = (TextView) findViewById(R.id.img_scroll_subject_tv);
		dotsLL = (LinearLayout) findViewById(R.id.img_scroll_dots_ll);
		bitmapUtils = new BitmapUtils(context);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Both swipes and timed turns end here, so the subject and the dots always follow
				// the selected page.
				showPage(position);
			}
		});
	}

	/**
	 * One page per post; subjects and imgIds are index-aligned with list.
	 */
	public void setData(final List<MainImgsInfo> list, List<String> subjects, List<String> imgIds) {
		this.subjects = subjects;
		List<View> views = new ArrayList<View>();
		dotsLL.removeAllViews();
		int dotSize = getResources().getDimensionPixelSize(R.dimen.w_img_scroll_dot_size);
		// The page count comes from imgIds, so list must hold at least as many entries or
		// list.get(i) throws.
		for (int i = 0; i < imgIds.size(); i++) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapUtils.display(iv, UrlApi.getImgUrl(getContext(), R.string.comm_cut_img_url, imgIds.get(i)));
			// Each page's listener holds its own post, so a tap opens the post of the page that
			// was tapped.
			final MainImgsInfo info = list.get(i);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), LbbsPostViewActivity.class);
					intent.putExtra("page", "imagesInfo_page");
					intent.putExtra("mainImgsInfo", info);
					getContext().startActivity(intent);
				}
			});
			views.add(iv);

			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			// Each dot is spaced from the one before it by half its size; for example, 10 px dots
			// sit 5 px apart.
			params.leftMargin = dotSize / 2;
			dotsLL.addView(dot, params);
		}
		pager.setAdapter(new MyPagerAdapter(views));
		// The dots were just rebuilt with no background, so the first page's subject and dot are
		// set here directly.
		showPage(0);
	}

	private void showPage(int position) {
		// A position past the end of subjects shows empty text instead of throwing.
		subjectTv.setText(position < subjects.size() ? subjects.get(position) : "");
		for (int i = 0; i < dotsLL.getChildCount(); i++) {
			// Exactly one dot, the one at position, gets the selected drawable; the others get the
			// normal one.
			dotsLL.getChildAt(i).setBackgroundResource(i == position
					? R.drawable.img_scroll_dot_selected : R.drawable.img_scroll_dot_normal);
		}
	}

	/** Starts turning the pages; calling it again restarts the wait. */
	public void startTime() {
		// Removing the pending call first leaves only one turn queued, so repeated calls do not
		// speed up the paging.
		handler.removeCallbacks(nextPage);
		handler.postDelayed(nextPage, SCROLL_TIME);
	}

	public void stopTime() {
		// Drops the pending turn; pages stay where they are until startTime is called again.
		handler.removeCallbacks(nextPage);
	}
}
