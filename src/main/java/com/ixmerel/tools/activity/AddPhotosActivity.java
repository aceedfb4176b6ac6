/*
 * Builds the picture picker from the device's MediaStore. onCreate reads the extras and wires the
 * title bar, the grid and the folder list, then loads all pictures into albums and shows the first
 * album. A grid tap at position 0 starts the camera, writing to cameraPath, which survives
 * recreation through the saved state. Other taps either return a head picture at once or go
 * through the tile's choose icon. A camera result is added to the gallery, then returned as the
 * head picture or appended to chosenList before the whole list is returned.
 */
package com.ixmerel.tools.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerel.tools.adapter.AddPhotosGridViewAdapter;
import com.ixmerel.tools.adapter.AddPhotosListAdapter;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.entity.ImageBucket;
import com.ixmerel.tools.entity.ImageItem;
import com.ixmerel.tools.utils.FileIOUtils;
import com.ixmerel.tools.utils.SystemUtils;

import selnotia.ixoshop.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片: the pictures on the device (MediaStore), by album, with a camera tile first. The chosen
 * ones (at most LIMIT_NUM; those in extra chosen_photos_data come chosen) are returned with result
 * 99 in chosen_photos_data. With add_head_img_action=1 one picture is picked and its path returned
 * with result 79 in chosen_head_photo_data.
 */
public class AddPhotosActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	/**
	 * Caps camera photos added in onActivityResult and is the second number shown on the finish
	 * button.
	 */
	public static final int LIMIT_NUM = 9;
	/**
	 * Custom result codes are used instead of RESULT_OK, so callers must compare resultCode
	 * against these values.
	 */
	public static final int RESULT_CHOSEN_PHOTOS = 99;
	public static final int RESULT_HEAD_PHOTO = 79;
	/**
	 * onActivityResult ignores every other request code.
	 */
	private static final int REQUEST_CAMERA = 1;

	/**
	 * 1 selects head-picture mode, which changes the title, hides the finish button and makes a
	 * single tap return a picture; the default 0 means multi-choice.
	 */
	private int actionValue;
	/**
	 * Starts with the preselected items from the extra and is copied into a new ArrayList when
	 * returned.
	 */
	private List<ImageItem> chosenList = new ArrayList<ImageItem>();
	/**
	 * Replaced by loadBuckets in onCreate; folder list positions index into it, so it must stay
	 * the same list handed to the folder adapter.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	private GridView gridView;
	private ListView folderListView;
	private TextView folderTv;
	private TextView finishBtn;
	private AddPhotosGridViewAdapter gridAdapter;
	/**
	 * Set just before the camera starts and kept across recreation, because the activity may be
	 * destroyed while the camera app runs.
	 */
	private String cameraPath;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_activity_add_photos_layout);
		actionValue = getIntent().getIntExtra("add_head_img_action", 0);
		// Unchecked cast of the serialized extra; a missing extra leaves chosenList empty.
		List<ImageItem> chosen = (List<ImageItem>) getIntent().getSerializableExtra("chosen_photos_data");
		if (chosen != null) {
			chosenList.addAll(chosen);
		}
		if (savedInstanceState != null) {
			// Restores the camera target path so onActivityResult can find the photo after
			// recreation.
			cameraPath = savedInstanceState.getString("camera_path");
		}

		((TextView) findViewById(R.id.custom_title_tv)).setText(actionValue == 1
				? R.string.w_add_photos_title_head_picture : R.string.w_add_photos_title_picture);
		findViewById(R.id.custom_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finishBtn = (TextView) findViewById(R.id.custom_right_btn);
		// A head picture returns on a single tap, so there is nothing to finish.
		finishBtn.setVisibility(actionValue == 1 ? View.GONE : View.VISIBLE);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnChosen();
			}
		});
		// Must come after finishBtn is assigned, since setchosePicNum writes to it; it counts the
		// preselected items.
		setchosePicNum(chosenList.size());

		gridView = (GridView) findViewById(R.id.add_photos_gv);
		gridAdapter = new AddPhotosGridViewAdapter(this, chosenList, actionValue);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);

		folderListView = (ListView) findViewById(R.id.add_photos_lv);
		final AddPhotosListAdapter folderAdapter = new AddPhotosListAdapter(this);
		folderListView.setAdapter(folderAdapter);
		folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works only because buckets and the folder adapter's data are the same list, set
				// together at 265 and 266.
				showBucket(buckets.get(position));
			}
		});
		folderTv = (TextView) findViewById(R.id.add_photos_folder_tv);
		folderTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				folderListView.setVisibility(folderListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		// Only warns; loading still runs and simply yields no albums if nothing can be read.
		if (!FileIOUtils.hasSDCard()) {
			Toast.makeText(this, R.string.w_add_photos_sd_error_toast, Toast.LENGTH_SHORT).show();
		}
		buckets = loadBuckets();
		folderAdapter.setData(buckets);
		// With no pictures, the folder label and grid keep their initial state.
		if (!buckets.isEmpty()) {
			showBucket(buckets.get(0));
		}
	}

	/** The pictures on the device, newest first: one album of all, then one per folder. */
	private List<ImageBucket> loadBuckets() {
		// The cursor is sorted newest first, so folders keep the order of their newest picture;
		// for example, a newest photo in Camera followed by one in Screenshots gives Camera, then
		// Screenshots.
		Map<String, List<ImageItem>> folders = new LinkedHashMap<String, List<ImageItem>>();
		List<ImageItem> all = new ArrayList<ImageItem>();
		// The projection's order fixes the indices used below: 0 is the id, 1 the file path and 2
		// the folder name.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					// Rows with no path, or whose file no longer exists, are dropped.
					if (path == null || !new File(path).exists()) {
						continue;
					}
					ImageItem item = new ImageItem();
					item.setId(cursor.getString(0));
					item.setOrigin_path(path);
					all.add(item);
					// A null folder name is a valid LinkedHashMap key, so such pictures form their
					// own album with a null name.
					String folder = cursor.getString(2);
					if (!folders.containsKey(folder)) {
						folders.put(folder, new ArrayList<ImageItem>());
					}
					// The same ImageItem object sits in both the all-pictures list and its folder
					// list.
					folders.get(folder).add(item);
				}
			} finally {
				cursor.close();
			}
		}
		List<ImageBucket> list = new ArrayList<ImageBucket>();
		// No all-pictures album is created when there are no pictures, so callers get an empty
		// list.
		if (all.isEmpty()) {
			return list;
		}
		list.add(bucket(getString(R.string.w_add_photos_folder_all), all));
		for (Map.Entry<String, List<ImageItem>> e : folders.entrySet()) {
			list.add(bucket(e.getKey(), e.getValue()));
		}
		return list;
	}

	private static ImageBucket bucket(String name, List<ImageItem> items) {
		ImageBucket bucket = new ImageBucket();
		bucket.setBucketName(name);
		bucket.setImageItemList(items);
		return bucket;
	}

	private void showBucket(ImageBucket bucket) {
		folderTv.setText(bucket.getBucketName());
		// Choosing an album also closes the folder list.
		folderListView.setVisibility(View.GONE);
		gridAdapter.setData(bucket.getImageItemList());
	}

	/** Grid: the camera tile takes a photo; a picture is the head picture, or is chosen or unchosen. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The camera tile occupies grid position 0, so a picture at grid position p is adapter
		// item p - 1.
		if (position == 0) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera");
			dir.mkdirs();
			// A millisecond-timestamp file name; onActivityResult checks that the file really
			// exists.
			cameraPath = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			startActivityForResult(intent, REQUEST_CAMERA);
		} else if (actionValue == 1) {
			returnHead(gridAdapter.getItem(position - 1).getOrigin_path());
		} else {
			// Reuses whatever click handling the tile's choose icon has, so tapping the picture
			// and tapping the icon behave alike.
			view.findViewById(R.id.add_photos_item_chose_iv).performClick();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the screen and chosenList unchanged.
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK) {
			return;
		}
		// cameraPath is null if no capture was started, and the file is missing if the camera
		// wrote nothing.
		if (cameraPath == null || !new File(cameraPath).exists()) {
			Toast.makeText(this, R.string.w_add_photos_error_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		// Registers the new photo so it appears in the gallery and in later MediaStore queries.
		SystemUtils.savePicInfoToMediaStore(this, cameraPath);
		if (actionValue == 1) {
			returnHead(cameraPath);
		} else {
			// At the limit the photo is still saved to the gallery but not added; with 9 already
			// chosen, the 9 are returned unchanged.
			if (chosenList.size() < LIMIT_NUM) {
				ImageItem item = new ImageItem();
				// The path doubles as the id because this photo has no MediaStore id yet.
				item.setId(cameraPath);
				item.setOrigin_path(cameraPath);
				chosenList.add(item);
			}
			returnChosen();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_path", cameraPath);
	}

	private void returnHead(String path) {
		setResult(RESULT_HEAD_PHOTO, new Intent().putExtra("chosen_head_photo_data", path));
		finish();
	}

	private void returnChosen() {
		// The copy gives a Serializable snapshot of the list, whatever list type chosenList
		// actually is.
		setResult(RESULT_CHOSEN_PHOTOS, new Intent().putExtra("chosen_photos_data", (Serializable) new ArrayList<ImageItem>(chosenList)));
		finish();
	}

	/** The grid's count of chosen pictures, shown on the finish button. */
	public void setchosePicNum(int num) {
		// For example, 3 chosen gives the formatted text with arguments 3 and 9, while 0 shows the
		// plain label and disables the button.
		finishBtn.setText(num > 0 ? getString(R.string.w_add_photos_finish_with_num, num, LIMIT_NUM)
				: getString(R.string.w_add_photos_finish_btn));
		finishBtn.setEnabled(num > 0);
	}

	/** The grid's pictures load only while it is not flinging. */
	public void setPauseListener(final BitmapUtils bitmapUtils) {
		((GridView) findViewById(R.id.add_photos_gv)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling pauses loading; touch scrolling and idle both resume it.
				if (scrollState == SCROLL_STATE_FLING) {
					bitmapUtils.pauseTasks();
				} else {
					bitmapUtils.resumeTasks();
				}
			}

			// Required by the listener interface; nothing is needed per scroll step.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
}
