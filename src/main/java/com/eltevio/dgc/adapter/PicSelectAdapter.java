/*
 * Feeds a grid of images picked for a post, with an extra last cell that acts as the add button.
 * Picture cells load a thumbnail, apply the item's rotation, open a preview on tap, and delete the
 * item through a small delete icon. Upload progress text for each image is kept in rateMap by
 * origin path and is pushed in through updateRate. Taps are forwarded only when the context is a
 * PicPostActivity.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.eltevio.dgc.activity.PicPostActivity;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.entity.ImageItem;

import selnotia.ixoshop.R;

import java.util.HashMap;
import java.util.List;

public class PicSelectAdapter extends BaseAdapter {
	private BitmapUtils bitmapUtils;
	private Context mContext;

	private List<ImageItem> list;

	private HashMap<String, String> rateMap = new HashMap<String, String>();
	Handler handler = new Handler();

	public PicSelectAdapter(Context ct, List<ImageItem> l) {
		mContext = ct;
		bitmapUtils = new BitmapUtils(ct);
		// Thumbnails are loaded with a default bitmap max size of 100 by 100.
		bitmapUtils.configDefaultBitmapMaxSize(100, 100);
		list = l;

	}

	@Override
	public int getCount() {
		// The count is one more than the list holds, for the add cell at index list.size().
		return list.size() + 1;
	}

	@Override
	public Object getItem(int arg0) {
		// The add cell has no item, so it returns null.
		if (arg0 == list.size()) {
			return null;
		}
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}


	@Override
	public View getView(final int i, View view, ViewGroup v) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.pic_select_item, v, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) view.findViewById(R.id.iv);
			holder.delIv = (ImageView) view.findViewById(R.id.del_iv);
			holder.delIv.setVisibility(View.GONE);
			holder.tv = (TextView) view.findViewById(R.id.tv);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}


		if (i == list.size()) {
			holder.delIv.setVisibility(View.GONE);
			holder.tv.setVisibility(View.GONE);

			// Rotation is reset because a recycled picture cell may still carry an item's
			// rotation.
			ViewHelper.setRotation(holder.iv, 0);
			holder.iv.setImageResource(R.drawable.photoshop_add1);

			// With 9 images the add cell stays in the grid but its image is hidden, so no more
			// images can be added from here.
			if (list.size() == 9) {
				holder.iv.setVisibility(View.GONE);
			} else {
				holder.iv.setVisibility(View.VISIBLE);
				holder.iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (mContext instanceof PicPostActivity) {
							((PicPostActivity) mContext).startAddPhotosActivity(list);
						}
					}
				});
			}
		} else {
			final ImageItem imageItem = list.get(i);
			String imgUrl = imageItem.getThumbnail_path();
			// A null or empty thumbnail path falls back to the original image path.
			if (imgUrl == null || imgUrl.equals("")) {
				imgUrl = imageItem.getOrigin_path();
			}

			holder.iv.setVisibility(View.VISIBLE);
			ViewHelper.setRotation(holder.iv, imageItem.getRotationDegree());
			bitmapUtils.display(holder.iv, imgUrl);
			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mContext instanceof PicPostActivity) {
						((PicPostActivity) mContext).startPhotosPreviewActivity(list, i);
					}

				}
			});

			holder.delIv.setVisibility(View.VISIBLE);
			holder.delIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The item is removed by the position captured at bind time. The refresh then
					// rebinds every cell, so the later cells get their new positions.
					list.remove(i);
					notifyDataSetChanged();
				}
			});


			String rate = rateMap.get(imageItem.getOrigin_path());

			if (rateMap.get(imageItem.getOrigin_path()) != null) {
				holder.tv.setVisibility(View.VISIBLE);
				holder.tv.setText(rate + "");
			} else {
				holder.tv.setVisibility(View.GONE);
			}

		}

		return view;
	}



	class ViewHolder {
		ImageView iv;
		ImageView delIv;
		TextView tv;
	}


	public void updateRate(final String picPath, String rate) {
		rateMap.put(picPath, rate);
		notifyDataSetChanged();

		// Only the upload-success text is cleared automatically, 1200 ms later; any other rate
		// text stays until it is replaced. The Handler is tied to the looper of the thread that
		// built the adapter, so the removal runs on that thread.
		if (rate.equals("上传成功")) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					rateMap.remove(picPath);
					notifyDataSetChanged();

				}
			}, 1200);

		}
	}

}
