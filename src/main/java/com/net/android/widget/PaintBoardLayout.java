/*
 * A drawing board: a square DrawView sized to nine tenths of the screen's shorter side takes
 * finger strokes, and the buttons pick colours, clear, or upload. upload renders the strokes over
 * the background colour into a JPEG in a temporary folder and hands its path to
 * UploadPicPresenter, which reports back through the IUploadPicView methods uploading,
 * uploadSuccess and uploadFail. The uploading flag blocks a second upload until one of those end
 * callbacks clears it. DrawView's stroke count decides whether there is anything to upload.
 */
package com.net.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.mvp.presenter.UploadPicPresenter;
import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.util.FileIOUtils;

import selnotia.ixoshop.R;
import selnotia.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 画板: the user draws with a finger, picks the pen and background colours (BgColorDialog), clears
 * the board, and uploads the drawing as a picture; the listener gets its img_id.
 */
public class PaintBoardLayout extends LinearLayout implements View.OnClickListener, IUploadPicView {
	public static String tag = "PaintBoardLayout-TAG";

	/** The colours offered for the pen and the background. */
	static final int[] COLORS = { R.color.black, R.color.white, R.color.paint_red, R.color.paint_orange,
			R.color.paint_yellow, R.color.paint_green, R.color.paint_blue, R.color.paint_purple, R.color.text_gray };

	public interface PaintBoardLisenter {
		/** bFlag true: msg is the img_id of the uploaded drawing; false: the board was left, msg says why. */
		void onPaintCompleted(boolean bFlag, String msg);
	}

	Context context;
	PaintBoardLisenter lisenter = null;
	DrawView drawView;
	TextView hintView;
	boolean uploading = false;

	public PaintBoardLayout(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.paint_board_layout, this, true);
		hintView = (TextView) findViewById(R.id.paint_hint);
		// a square board nine tenths of the screen's width
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// On a 1080 by 1920 screen this gives 972 px.
		int size = Math.min(dm.widthPixels, dm.heightPixels) * 9 / 10;
		drawView = new DrawView(context, size);
		((FrameLayout) findViewById(R.id.paint_area)).addView(drawView, new FrameLayout.LayoutParams(size, size));
		findViewById(R.id.paint_color_btn).setOnClickListener(this);
		findViewById(R.id.paint_bg_btn).setOnClickListener(this);
		findViewById(R.id.paint_clear_btn).setOnClickListener(this);
		findViewById(R.id.paint_upload_btn).setOnClickListener(this);
	}

	public void setLisenter(PaintBoardLisenter l) {
		lisenter = l;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.paint_color_btn || id == R.id.paint_bg_btn) {
			// Both buttons share one colour dialog; pen decides whether the choice goes to the pen
			// or to the background.
			final boolean pen = id == R.id.paint_color_btn;
			BgColorDialog dialog = BgColorDialog.getInstance(context, COLORS);
			dialog.setLisenter(new BgColorDialog.BgColorLisenter() {
				@Override
				public void setBgColor(int pos, int resId) {
					int color = context.getResources().getColor(resId);
					if (pen) {
						// Only strokes drawn afterwards use the new colour; finished strokes are
						// already in the bitmap.
						drawView.paint.setColor(color);
					} else {
						// The background is painted under the bitmap on every onDraw, so it
						// changes behind old strokes as well.
						drawView.bgColor = color;
						drawView.invalidate();
					}
				}
			});
			dialog.show();
		} else if (id == R.id.paint_clear_btn) {
			drawView.clear();
		} else if (id == R.id.paint_upload_btn) {
			upload();
		}
	}

	/** Saves the drawing as a JPEG and uploads it; one upload at a time. */
	void upload() {
		if (uploading) {
			return;
		}
		// Refuses an empty board: strokes counts only finished strokes since the last clear.
		if (drawView.strokes == 0) {
			Toast.makeText(context, R.string.oc_drawing_board_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(FileIOUtils.createImageTempDir(), "paint_" + System.currentTimeMillis() + ".jpg");
		Bitmap bm = drawView.render();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// JPEG has no alpha, which is why render fills the background before the strokes.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			MyLog.d(tag, "save failed: " + e);
			uploadFail(e.getMessage());
			return;
		} finally {
			// The rendered copy is freed on success and on failure alike; DrawView's own bitmap is
			// untouched.
			bm.recycle();
		}
		// Set only once the file is saved; uploadSuccess and uploadFail clear it.
		uploading = true;
		new UploadPicPresenter(context, this).upload(file.getPath(), "paint", true);
	}

	@Override
	public void uploading(String percent) {
		// The presenter's progress text replaces the hint until uploadFail restores it.
		hintView.setText(percent);
	}

	@Override
	public void uploadSuccess(String img_id) {
		uploading = false;
		if (lisenter != null) {
			lisenter.onPaintCompleted(true, img_id);
		}
	}

	@Override
	public void uploadFail(String msg) {
		uploading = false;
		hintView.setText(R.string.oc_drawing_board_text);
		Toast.makeText(context, context.getString(R.string.oc_drawing_board_error) + msg, Toast.LENGTH_SHORT).show();
	}

	/** Asks whether to leave the board; leaving tells the listener nothing was uploaded. */
	public void showExitDialog() {
		new AlertDialog.Builder(context)
				.setMessage(R.string.oc_drawing_board_exit)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (lisenter != null) {
							lisenter.onPaintCompleted(false, "exit");
						}
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
	}

	/** Frees the drawing's bitmap; the board draws nothing more after it. */
	public void recycle() {
		drawView.recycle();
	}

	/** The surface: strokes are drawn into a transparent bitmap laid over the background colour. */
	static class DrawView extends View {
		final Paint paint = new Paint();
		final Path path = new Path();
		int bgColor;
		/**
		 * Finished strokes since the last clear or recycle.
		 */
		int strokes = 0;
		Bitmap bitmap;
		/**
		 * Draws into bitmap; a stroke is committed here when the finger lifts.
		 */
		Canvas canvas;
		float lastX, lastY;

		DrawView(Context context, int size) {
			super(context);
			bgColor = context.getResources().getColor(R.color.white);
			paint.setAntiAlias(true);
			paint.setColor(context.getResources().getColor(R.color.black));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// After recycle the view ignores touches and returns false.
			if (bitmap == null) {
				return false;
			}
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.reset();
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Smooths the line: the last point is the control point and the midpoint is the
				// end, so from (10,10) to (20,30) the curve ends at (15,20).
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				break;
			case MotionEvent.ACTION_UP:
				// The path is closed to the lift point, committed into the bitmap and reset, so
				// onDraw shows a live path only while the finger is down.
				path.lineTo(x, y);
				canvas.drawPath(path, paint);
				path.reset();
				strokes++;
				break;
			default:
				return false;
			}
			// Every handled event saves its point, which the next move uses as the control point.
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas c) {
			c.drawColor(bgColor);
			if (bitmap != null) {
				c.drawBitmap(bitmap, 0, 0, null);
				// Draws the stroke in progress over the committed ones.
				c.drawPath(path, paint);
			}
		}

		/** The drawing as one opaque picture. */
		Bitmap render() {
			Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(out);
			c.drawColor(bgColor);
			c.drawBitmap(bitmap, 0, 0, null);
			return out;
		}

		void clear() {
			if (bitmap != null) {
				// Erasing to 0 makes the bitmap transparent again, so the background colour shows
				// through.
				bitmap.eraseColor(0);
			}
			strokes = 0;
			invalidate();
		}

		void recycle() {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			strokes = 0;
		}
	}
}
