/*
 * Tests UploadPicPresenter.upload against the test server and in two failure cases, with Recorder
 * acting as its IUploadPicView and keeping the id or failure message it is told. Each presenter
 * gets its own recorder, so each upload's outcome is read separately.
 */
package com.eltevio.dgc.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import selnotia.ixoshop.DevicePictures;
import selnotia.ixoshop.TestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadPicPresenterTest {

    /** What the view was told. */
    static class Recorder implements IUploadPicView {
        /**
         * Both stay null until the presenter calls back; the waits below poll for either one.
         */
        String imgId;
        String fail;

        @Override
        public void uploading(String percent) {
        }

        @Override
        public void uploadSuccess(String img_id) {
            imgId = img_id;
        }

        @Override
        public void uploadFail(String msg) {
            fail = msg;
        }
    }

    @Test
    public void picturesSentAtOnceAllArrive() throws Exception {
        TestServer.pointApp();
        DevicePictures media = DevicePictures.install();
        Recorder[] views = new Recorder[4];
        // Four uploads start back to back before any is awaited, each a different picture whose
        // red channel is 0, 60, 120 or 180.
        for (int i = 0; i < views.length; i++) {
            views[i] = new Recorder();
            new UploadPicPresenter(RuntimeEnvironment.getApplication(), views[i])
                    .upload(media.add("Camera", i + ".jpg", 640, 480, Color.rgb(60 * i, 0, 0)).getPath(), "post", false);
        }
        for (Recorder view : views) {
            // A failure also ends the wait, so the following assertNull reports it instead of
            // timing out.
            TestServer.waitFor("uploads", () -> view.imgId != null || view.fail != null);
            assertNull(view.fail);
        }
        // Four distinct ids: no two concurrent uploads were given the same id.
        assertEquals(views.length, Arrays.stream(views).map(v -> v.imgId).distinct().count());
    }

    @Test
    public void failsWithoutAPictureOrAServer() throws Exception {
        Recorder missing = new Recorder();
        // No wait before the check, so a missing file must be reported before upload returns.
        new UploadPicPresenter(RuntimeEnvironment.getApplication(), missing).upload("/sdcard/none.jpg", "user", false);
        assertEquals("图片不存在", missing.fail);

        // Points the app at local port 9, where no server is expected to listen, so the upload
        // must fail.
        SharedPrefUtils.getInstance().putDNSUrl("http://127.0.0.1:9/");
        Recorder down = new Recorder();
        new UploadPicPresenter(RuntimeEnvironment.getApplication(), down).upload(DevicePictures.install().add("Camera", "logo.jpg", 60, 60, Color.RED).getPath(), "pindao", true);
        TestServer.waitFor("failure", () -> down.fail != null);
        assertNull(down.imgId);
        // The message is shown on failure to help diagnose it.
        assertTrue(down.fail, down.fail.startsWith("上传失败"));
    }
}
