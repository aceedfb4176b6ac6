package com.net.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintBoardTest {

    String result;
    Boolean ok;

    PaintBoardDialog open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaintBoardDialog dialog = PaintBoardDialog.getIntance(activity);
        dialog.setLisenter((flag, msg) -> {
            ok = flag;
            result = msg;
        });
        dialog.show();
        return dialog;
    }

    static void stroke(PaintBoardLayout.DrawView v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void aDrawingInThePickedColourIsUploadedAndItsIdHandedOn() throws Exception {
        String base = TestServer.pointApp();
        SharedPrefUtils.getInstance().putSUDID("10001");
        PaintBoardDialog dialog = open();
        PaintBoardLayout board = dialog.paintView;
        // pen colour: the third swatch (red) of the colour dialog
        board.findViewById(R.id.paint_color_btn).performClick();
        Dialog colors = ShadowDialog.getLatestDialog();
        BgColorDialog bg = (BgColorDialog) colors;
        bg.onItemClick(bg.gridView, null, 2, 2);
        assertFalse(bg.isShowing());
        int size = board.drawView.bitmap.getWidth();
        stroke(board.drawView, 0, size / 2f, size, size / 2f);
        board.findViewById(R.id.paint_upload_btn).performClick();
        TestServer.waitFor("upload", () -> ok != null);

        assertTrue(result, ok);
        assertFalse(dialog.isShowing());
        byte[] back;
        try (InputStream in = new URL(base + "api/comm_cut_img?id=" + result).openStream()) {
            back = in.readAllBytes();
        }
        Bitmap got = BitmapFactory.decodeByteArray(back, 0, back.length);
        int mid = got.getPixel(got.getWidth() / 2, got.getHeight() / 2);
        assertTrue(Integer.toHexString(mid), Color.red(mid) > 200 && Color.green(mid) < 100);
        int top = got.getPixel(got.getWidth() / 2, 2);
        assertTrue(Integer.toHexString(top), Color.red(top) > 240 && Color.blue(top) > 240);
    }

    @Test
    public void anEmptyBoardIsNotUploadedAndLeavingTellsTheListener() {
        PaintBoardDialog dialog = open();
        PaintBoardLayout board = dialog.paintView;
        stroke(board.drawView, 1, 1, 30, 30);
        board.findViewById(R.id.paint_clear_btn).performClick();
        board.findViewById(R.id.paint_upload_btn).performClick();
        assertEquals("还没有画任何东西", ShadowToast.getTextOfLatestToast());
        assertNull(ok);

        board.showExitDialog();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ok);
        assertFalse(dialog.isShowing());
        assertNull(board.drawView.bitmap);
    }
}
