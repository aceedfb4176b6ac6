/*
 * Shows pictures full screen in a ViewPager whose pages are ImageViews created by PhotosAdapter.
 * Each page is tagged with its position and filled by BitmapUtils. The title shows the position as
 * n/total and follows page changes. saveCurrent finds the current page by its tag and re-encodes
 * the bitmap it currently shows as a JPEG in the save folder.
 */
package com.ixmerel.tools.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.entity.ImageItem;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.utils.SystemUtils;

import selnotia.ixoshop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Full-screen pictures (extra photos_data: a server url or a file path each), one a page, opened
 * at chosen_position. Opened with from="preview_photos_action", the picture shown can be saved into
 * the folder save_photos_path and added to the gallery.
 */
public class PhotosPreviewActivity extends BaseFragmentActivity {

	/**
	 * Callers put this value in the from extra to enable saving.
	 */
	public static final String PREVIEW_PHOTOS_ACTION = "preview_photos_action";

	private List<ImageItem> photos;
	private ViewPager viewPager;
	private TextView titleTv;
	/**
	 * Stays null unless the save action was requested, and a null value keeps the save button
	 * hidden, so saveCurrent never sees null.
	 */
	private String savePath;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_activity_preview_photos);
		photos = (List<ImageItem>) getIntent().getSerializableExtra("photos_data");
		// Stops at once with a toast; return keeps the rest of onCreate from running on a closing
		// screen.
		if (photos == null || photos.isEmpty()) {
			Toast.makeText(this, R.string.w_photos_preview_error_toast, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Calling equals on the constant makes a missing from extra simply count as no match.
		if (PREVIEW_PHOTOS_ACTION.equals(getIntent().getStringExtra("from"))) {
			savePath = getIntent().getStringExtra("save_photos_path");
		}

		findViewById(R.id.custom_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTv = (TextView) findViewById(R.id.custom_title_tv);
		TextView saveBtn = (TextView) findViewById(R.id.custom_right_btn);
		saveBtn.setText(R.string.w_photos_preview_save_btn);
		saveBtn.setVisibility(savePath != null ? View.VISIBLE : View.GONE);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCurrent();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.preview_photos_vp);
		viewPager.setAdapter(new PhotosAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		int position = getIntent().getIntExtra("chosen_position", 0);
		// Clamps into range: 5 with 3 photos becomes 2, and -1 becomes 0.
		position = Math.max(0, Math.min(position, photos.size() - 1));
		viewPager.setCurrentItem(position, false);
		// Set directly so the title is right even when no page change is reported for the starting
		// position.
		showTitle(position);
	}

	private void showTitle(int position) {
		// Position 0 of 5 shows 1/5.
		titleTv.setText((position + 1) + "/" + photos.size());
	}

	/** Writes the picture shown, as loaded, to the save folder and tells the gallery. */
	private void saveCurrent() {
		int position = viewPager.getCurrentItem();
		// The Integer tag set in instantiateItem is matched with equals; the result is null if the
		// page has not been created.
		View page = viewPager.findViewWithTag(position);
		Drawable d = page == null ? null : ((ImageView) page).getDrawable();
		// A page still loading, or showing something other than a bitmap, cannot be saved.
		if (!(d instanceof BitmapDrawable)) {
			Toast.makeText(this, R.string.w_photos_preview_save_fail_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		ImageItem item = photos.get(position);
		// The item id names the file, so saving the same picture again overwrites it; items
		// without an id get a timestamp name.
		String name = (item.getId() != null ? item.getId() : String.valueOf(System.currentTimeMillis())) + ".jpg";
		File dir = new File(savePath);
		dir.mkdirs();
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				((BitmapDrawable) d).getBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
			} finally {
				// Closed in finally, so the stream is released even if compress throws.
				out.close();
			}
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
			Toast.makeText(this, R.string.w_photos_preview_save_exception_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		// Adds the saved file to the gallery only after it has been fully written.
		SystemUtils.savePicInfoToMediaStore(this, file.getPath());
		Toast.makeText(this, getString(R.string.w_photos_preview_save_success_toast, file.getPath()), Toast.LENGTH_SHORT).show();
	}

	/** One ImageView a picture, tagged with its position. */
	private class PhotosAdapter extends PagerAdapter {
		/**
		 * One loader per adapter, shared by all pages.
		 */
		private final BitmapUtils bitmapUtils = new BitmapUtils(PhotosPreviewActivity.this);

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(PhotosPreviewActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The tag lets saveCurrent find this page's view again.
			iv.setTag(position);
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The entry may be a server url or a local file path, and BitmapUtils decides how to
			// load it.
			bitmapUtils.display(iv, photos.get(position).getOrigin_path());
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key object is the view itself, so it can be removed directly.
			container.removeView((View) object);
		}
	}
}
