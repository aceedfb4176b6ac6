/*
 * Image loader for images of one fixed size, built on ImageNetUtils. Both constructors read the
 * remote URL from a string resource, set wParam, hParam and the display size from w and h, and
 * save under a path built from them, such as img_120_80. They use a bundled drawable as the
 * default image, which setDefaultImg can replace.
 */
package com.selnotia.img;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.ixoshop.R;

public class CommCutImgUtil extends ImageNetUtils {

	public CommCutImgUtil(Context context, int w, int h,
			boolean bTextView) {
		super(context, bTextView);
		REMOTE_IMG_URL = context.getResources().getString(R.string.comm_cut_img_url);
		this.wParam = w;
		this.hParam = h;
		IMG_SHOW_HEIGHT = h;
		IMG_SHOW_WIDTH = w;
		IMG_SAVE_PATH = "img_"+w+"_"+h;
		DEFAULT_IMG = decodeImageRes(R.drawable.shop_service_g_1);
	}

	public CommCutImgUtil(Context context,int w,int h) {
		super(context);
		REMOTE_IMG_URL = context.getResources().getString(R.string.comm_cut_img_url);
		this.wParam = w;
		this.hParam = h;
		IMG_SHOW_HEIGHT = h;
		IMG_SHOW_WIDTH = w;
		IMG_SAVE_PATH = "img_"+w+"_"+h;
		DEFAULT_IMG = decodeImageRes(R.drawable.shop_service_g_1);
	}
	
	public Context getContext() {
		return context;
	}

	public Bitmap getCommBmp(String img_id, SelnotiaLoadImageCallback callback) {
		return getBitmapFromImgidNotCut(img_id,callback);
	}
	
	public void setDefaultImg(Bitmap bm) {
		DEFAULT_IMG = bm;
	}
}
