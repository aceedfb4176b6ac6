/*
 * Configures ImageNetUtils for 100 by 100 avatar images saved under img_tx_100, with the URL from
 * a string resource; getTxBmp loads without cropping.
 */
package com.selnotia.img;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.ixoshop.R;
import selnotia.util.ImageTools;

public class TouxiangUtil extends ImageNetUtils{
	public TouxiangUtil(Context context) {
		super(context);
		REMOTE_IMG_URL = context.getString(R.string.user_tx_url);
		IMG_SAVE_PATH = "img_tx_100";
		IMG_SHOW_WIDTH = 100;
		IMG_SHOW_HEIGHT = 100;
		DEFAULT_IMG = decodeImageRes(R.drawable.nm);
		// The fallback drawable is first scaled to the 100 by 100 display size, then rounded by
		// IMG_ROUND_PIX, and then stored in the reference cache under round_img:default-img.
		DEFAULT_IMG = ImageTools.toRoundCorner(ImageTools.createBitmapBySize(DEFAULT_IMG, IMG_SHOW_WIDTH, 
				IMG_SHOW_HEIGHT), IMG_ROUND_PIX);
		this.putRefCache("round_img:default-img", DEFAULT_IMG);
	}
	
	public Bitmap getTxBmp(String img_id, SelnotiaLoadImageCallback callback) {
		return super.getBitmapFromImgidNotCut(img_id, callback);
	}
}
