/*
 * Checks that a drawing made on the paint board of a CommReplyDialog ends up in the reply. One
 * stroke of three touch events is drawn, and the upload is awaited until an image tag appears in
 * the text. The tag's id is then used to fetch the image from the test server, and the image must
 * decode as a bitmap.
 */
package selnotia.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.net.android.widget.PaintBoardDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selnotia.dbop.SelnotiaDb;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/**
 * Native graphics mode makes the strokes really render on the board's canvas, so the uploaded
 * image has drawn pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplyDrawingTest {

    @Test
    public void aDrawingIsUploadedIntoTheReply() throws Exception {
        TestServer.pointApp();
        // Stores 10001 under ibg_udid after pointing the app at the test server, before any view
        // is built.
        new SelnotiaDb(RuntimeEnvironment.getApplication()).forceSaveKeyValue("ibg_udid", "10001", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommReplyDialog reply = new CommReplyDialog(activity);
        reply.show();
        AudioTextRecord record = reply.getReplyWidget();
        // The text is set first, so the pattern below can check that the image tag is appended
        // after it.
        record.setText("看我画的");

        record.findViewById(R.id.paint_board_btn).performClick();
        PaintBoardDialog paint = (PaintBoardDialog) ShadowDialog.getLatestDialog();
        View surface = ((ViewGroup) paint.findViewById(R.id.paint_area)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One stroke shares the down time t: it goes down at (10,10), moves to (60,40) at 9 ms and
        // lifts at (90,90) at 18 ms.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_MOVE, 60, 40, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 18, MotionEvent.ACTION_UP, 90, 90, 0));
        paint.findViewById(R.id.paint_upload_btn).performClick();
        TestServer.waitFor("drawing", () -> record.getText().contains("[img:"));

        // The whole text must be the typed words, a space, [img:digits] and a trailing space;
        // group 1 is the image id.
        Matcher m = Pattern.compile("^看我画的 \\[img:(\\d+)\\] $").matcher(record.getText());
        assertTrue(record.getText(), m.find());
        // Fetching comm_cut_img with that id and decoding it shows that the server holds a
        // readable image under it.
        try (InputStream in = new URL(TestServer.baseUrl() + "api/comm_cut_img?id=" + m.group(1)).openStream()) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(in));
        }
    }
}
