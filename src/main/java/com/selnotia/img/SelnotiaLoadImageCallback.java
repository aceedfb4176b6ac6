/*
 * Receives the resulting Bitmap through loadedImage once an image is loaded.
 */
package com.selnotia.img;

import android.graphics.Bitmap;

public interface SelnotiaLoadImageCallback {
	public void loadedImage(Bitmap result);
}
