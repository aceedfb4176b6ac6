package com.ixmerel.tools.bitmap.config;

/**
 * How BitmapUtils decodes a picture: the largest size it keeps. A size of 0 means the size of the
 * target view, or of the screen when the view has none yet.
 */
public class BitmapDisplayConfig {

	private int bitmapMaxWidth;
	private int bitmapMaxHeight;

	public void setBitmapMaxSize(int maxWidth, int maxHeight) {
		this.bitmapMaxWidth = maxWidth;
		this.bitmapMaxHeight = maxHeight;
	}

	public int getBitmapMaxWidth() {
		return bitmapMaxWidth;
	}

	public int getBitmapMaxHeight() {
		return bitmapMaxHeight;
	}
}
