/*
 * Shows a grid of picked images for a post, with an add tile. Each item whose path contains a
 * slash is decoded from that file into a 74×74 thumbnail, rotated by its stored degree. Any other
 * item shows the add drawable. The static maps sendImages and checkImages on PostedNewActivity
 * decide whether the delete button or the progress bar is shown for each path. Deleting an item
 * edits the shared list in place, restores the add tile, and redraws the grid.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eltevio.dgc.activity.PostedNewActivity;
import com.eltevio.dgc.util.ImageScaleUtil;
import com.ixmerel.tools.entity.ImageItem;

import selnotia.ixoshop.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostedAdapter extends BaseAdapter {

	private List<ImageItem> imageUrl;
	private LayoutInflater inflater;
	private Context context;
	private PostedNewActivity postedActivity;
	/**
	 * Static, so every adapter shares it; it is replaced by an empty map on construction and in
	 * setImageUrl, then refilled as rows are bound.
	 */
	public static Map<String, String> imageUrl2;
	/**
	 * Holds only the thumbnail from the latest getView call; each bind overwrites it.
	 */
	public Bitmap newBitmap;

	public PostedAdapter(Context context, List<ImageItem> imageUrl) {
		this.context = context;
		// The context must be a PostedNewActivity, or this cast throws ClassCastException.
		postedActivity = (PostedNewActivity) context;
		this.imageUrl = imageUrl;

		inflater = LayoutInflater.from(context);
		imageUrl2 = new HashMap<String, String>();
	}

	public void setImageUrl(List<ImageItem> imageUrl) {
		this.imageUrl = imageUrl;
		imageUrl2 = new HashMap<String, String>();
	}

	public List<ImageItem> getImageUrl() {
		return imageUrl;
	}

	@Override
	public int getCount() {

		// A null list gives an empty grid instead of an exception.
		return getImageUrl() != null ? getImageUrl().size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return getImageUrl().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.gridview_item1, null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.gridview_imgview);
			holder.imageButton2 = (ImageButton) convertView
					.findViewById(R.id.gridview_imgbtn);
			holder.imageButton = (ProgressBar) convertView
					.findViewById(R.id.gridview_imgbtn2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A path without a slash, such as the empty path of the appended add item, takes the
		// add-tile branch.
		if (imageUrl.get(position).getOrigin_path().indexOf("/") >= 0) {
			// The file is decoded to fit within 88×88 and then center-cropped to 74×74, so the
			// source is only a little larger than the tile.
			Bitmap bitmap = ImageScaleUtil.decodeFile(imageUrl.get(position)
					.getOrigin_path(), 88, 88, ImageScaleUtil.ScalingLogic.FIT);

			newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 74, 74);

			// A non-zero degree, for example 90, rotates the thumbnail into a new bitmap; zero
			// keeps the cropped one.
			if (imageUrl.get(position).getRotationDegree() != 0) {
				Matrix m = new Matrix();
				m.postRotate(imageUrl.get(position).getRotationDegree());
				newBitmap = Bitmap.createBitmap(newBitmap, 0, 0,
						newBitmap.getWidth(), newBitmap.getHeight(), m, true);
			}

			// The decoded source is no longer needed once the thumbnail has been taken from it, so
			// its pixels are freed.
			if (bitmap != null)
				bitmap.recycle();

			holder.imageView.setImageBitmap(newBitmap);
		} else {

			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.photoshop_add1);
			// 生成实际大小为 74*74 缩率图
			newBitmap = ThumbnailUtils.extractThumbnail(bmp, 74, 74);
			bmp.recycle();
			holder.imageView.setImageBitmap(newBitmap);
		}

		// The delete button starts hidden so that a recycled view does not keep it from an earlier
		// position.
		holder.imageButton2.setVisibility(View.GONE);
		if (PostedNewActivity.sendImages.get(imageUrl.get(position)
				.getOrigin_path()) != null) {
			if (PostedNewActivity.checkImages.get(imageUrl.get(position)
					.getOrigin_path()) != null) {
				// Only paths found in both sendImages and checkImages are recorded, keyed and
				// valued by the path itself.
				imageUrl2.put(imageUrl.get(position).getOrigin_path(), imageUrl
						.get(position).getOrigin_path());
			}
			Log.e("---------imageUrl2", imageUrl2.size() + "");
			holder.imageButton2.setVisibility(View.VISIBLE);
			holder.imageButton.setVisibility(View.GONE);
		} else if (PostedNewActivity.checkImages != null
				&& PostedNewActivity.checkImages.get(imageUrl.get(position)
						.getOrigin_path()) != null
				&& PostedNewActivity.sendImages.get(imageUrl.get(position)
						.getOrigin_path()) == null) {
			holder.imageButton.setVisibility(View.VISIBLE);
			holder.imageButton2.setVisibility(View.GONE);
		} else if (imageUrl.size() == (position + 1)) {
			holder.imageButton.setVisibility(View.GONE);
			holder.imageButton2.setVisibility(View.GONE);
		}

		// The listener captures the position this view was bound to, so the removal uses the index
		// from the latest bind.
		holder.imageButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 本地存储删除
				PostedNewActivity.checkImages.remove(imageUrl.get(position)
						.getOrigin_path());
				// 删除后通知postAdapter要把整个数据集的 图片载入
				imageUrl.remove(position);
				// Removing from nine pictures leaves eight. An empty-path item is then appended so
				// the add tile comes back (eight pictures and the tile already end in one).
				if (imageUrl.size() == 8 && imageUrl.get(7).getOrigin_path().length() > 0) {
					ImageItem item = new ImageItem();
					item.setOrigin_path("");
					item.setId("");
					imageUrl.add(item);
				}
				// Resetting clears imageUrl2, so the redraw started by notifyDataSetChanged
				// rebuilds it from the shortened list.
				setImageUrl(imageUrl);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public ImageView imageView;
		public ProgressBar imageButton;
		public ImageButton imageButton2;
	}
}
