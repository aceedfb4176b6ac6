/*
 * Image loader that reads its remote URL from a string resource, saves under img_comm and uses a
 * bundled drawable as the default image.
 */
package com.selnotia.img;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.ixoshop.R;

public class CommImgUtil extends ImageNetUtils {
	public CommImgUtil(Context context) {
		super(context);
		REMOTE_IMG_URL = context.getResources().getString(R.string.comm_show_img_url);
		IMG_SAVE_PATH = "img_comm";
		DEFAULT_IMG = decodeImageRes(R.drawable.shop_service_g_1);
	}

	public Bitmap getCommBmp(String img_id,SelnotiaLoadImageCallback callback) {
		return getBitmapFromImgidNotCut(img_id,callback);
	}
}
