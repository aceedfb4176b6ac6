package com.selnotia.img;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable for pictures in text and image views whose bitmap the image caches may recycle
 * while a view still shows it: a recycled bitmap is left out instead of failing the draw.
 */
public class MyBitmapDrawable extends BitmapDrawable {

	public MyBitmapDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			super.draw(canvas);
		}
	}
}
