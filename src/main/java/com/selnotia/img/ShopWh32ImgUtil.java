/*
 * Configures the shared ImageNetUtils loader for shop images, with the remote URL from a string
 * resource, the img_wh32 save folder and a shop drawable as fallback; getCommBmp loads without
 * cropping.
 */
package com.selnotia.img;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.ixoshop.R;

public class ShopWh32ImgUtil extends ImageNetUtils {
	public ShopWh32ImgUtil(Context context) {
		super(context);
		REMOTE_IMG_URL = context.getResources().getString(R.string.shop_show_img_url);
		IMG_SAVE_PATH = "img_wh32";
		DEFAULT_IMG = decodeImageRes(R.drawable.shop_service_g_1);
	}
	
	public Bitmap getCommBmp(String img_id, SelnotiaLoadImageCallback callback) {
		return super.getBitmapFromImgidNotCut(img_id, callback);
	}
}
