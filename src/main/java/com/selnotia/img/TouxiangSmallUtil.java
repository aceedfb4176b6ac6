/*
 * Configures ImageNetUtils for 32 by 32 avatar images, with the URL from a string resource, the
 * img_tx_32 save folder and the nm drawable as fallback; getTxBmp loads without cropping.
 */
package com.selnotia.img;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.ixoshop.R;

public class TouxiangSmallUtil extends ImageNetUtils{
	public TouxiangSmallUtil(Context context) {
		super(context);
		REMOTE_IMG_URL = context.getString(R.string.user_small_tx_url);
		IMG_SAVE_PATH = "img_tx_32";
		IMG_SHOW_WIDTH = 32;
		IMG_SHOW_HEIGHT = 32;
		DEFAULT_IMG = decodeImageRes(R.drawable.nm);
	}
	
	public Bitmap getTxBmp(String img_id, SelnotiaLoadImageCallback callback) {
		return super.getBitmapFromImgidNotCut(img_id, callback);
	}
}
