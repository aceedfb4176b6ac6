/*
 * Clips the ImageView's drawing to a rounded rectangle inside the padding: each draw rebuilds the
 * path from the current size and a dimension resource, clips the canvas, lets ImageView draw, then
 * restores the canvas.
 */
package com.ixmerel.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import selnotia.ixoshop.R;

/**
 * An ImageView whose picture has rounded corners (radius w_round_image_radius), for logos.
 */
public class RoundImageView extends ImageView {

	/**
	 * Kept and reset on each draw so onDraw allocates nothing.
	 */
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Read on every draw, in pixels for the current density.
		float radius = getResources().getDimension(R.dimen.w_round_image_radius);
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		mClip.reset();
		mClip.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		// Restoring to this count removes the clip, so drawing that follows on the same canvas is
		// not cut.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
