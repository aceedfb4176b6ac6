package com.ixmerel.tools.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixmerel.tools.bitmap.config.BitmapDisplayConfig;

/**
 * Steps of one BitmapUtils.display call, all on the main thread. Callers subclass it and call
 * super to keep the default: the picture goes into an ImageView, or becomes the background of any
 * other view.
 */
public class BitmapLoadCallBack<T extends View> {

	/** Before a picture that is not in memory is fetched: a reused view drops its old picture. */
	public void onPreLoad(T container, String uri, BitmapDisplayConfig config) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(null);
		}
	}

	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
		}
	}
}
