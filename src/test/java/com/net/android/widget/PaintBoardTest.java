/*
 * Opens PaintBoardDialog on a bare activity and drives its DrawView with synthetic strokes and its
 * buttons with clicks. After the third colour swatch is picked, a stroke must leave red pixels in
 * the drawing bitmap. Uploading a cleared board must only show a toast, and confirming the exit
 * dialog must report false to the listener, dismiss the dialog and leave the bitmap null.
 */
package com.net.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.ixoshop.R;

/**
 * Native graphics mode makes drawing really change bitmap pixels, which the colour check reads
 * with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintBoardTest {

    /**
     * Stays null until the listener runs, so "never called" can be told apart from false.
     */
    Boolean ok;

    PaintBoardDialog open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaintBoardDialog dialog = PaintBoardDialog.getIntance(activity);
        // The listener only stores the flag it receives.
        dialog.setLisenter((flag, msg) -> ok = flag);
        dialog.show();
        return dialog;
    }

    /**
     * One stroke: down at the start, a single move at the midpoint, and up at the end, 10 ms
     * apart.
     */
    static void stroke(PaintBoardLayout.DrawView v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void thePenDrawsInTheColourPicked() {
        PaintBoardLayout board = open().paintView;
        // the third swatch (red) of the colour dialog
        board.findViewById(R.id.paint_color_btn).performClick();
        BgColorDialog colors = (BgColorDialog) ShadowDialog.getLatestDialog();
        // Position and id 2 select the third swatch. Picking it must close the colour dialog.
        colors.gridView.performItemClick(null, 2, 2);
        assertFalse(colors.isShowing());
        int size = board.drawView.bitmap.getWidth();
        // A horizontal line across the whole width at y = width / 2, so the pixel read below lies
        // on it.
        stroke(board.drawView, 0, size / 2f, size, size / 2f);
        int mid = board.drawView.bitmap.getPixel(size / 2, size / 2);
        // The pixel's hex value is the failure message. The check is for strong red with little
        // green.
        assertTrue(Integer.toHexString(mid), Color.red(mid) > 200 && Color.green(mid) < 100);
    }

    @Test
    public void anEmptyBoardIsNotUploadedAndLeavingTellsTheListener() {
        PaintBoardDialog dialog = open();
        PaintBoardLayout board = dialog.paintView;
        // Something is drawn and then cleared, so the upload meets an empty board.
        stroke(board.drawView, 1, 1, 30, 30);
        board.findViewById(R.id.paint_clear_btn).performClick();
        board.findViewById(R.id.paint_upload_btn).performClick();
        assertEquals("还没有画任何东西", ShadowToast.getTextOfLatestToast());
        // The rejected upload must not call the listener.
        assertNull(ok);

        board.showExitDialog();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted work so the dismissal takes effect before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ok);
        assertFalse(dialog.isShowing());
        assertNull(board.drawView.bitmap);
    }
}
