package com.eltevio.dgc.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import selnotia.ixoshop.TestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadPicPresenterTest {

    /** What the view was told, in order. */
    static class Recorder implements IUploadPicView {
        final List<String> progress = new ArrayList<String>();
        String imgId;
        String fail;

        @Override
        public void uploading(String percent) {
            progress.add(percent);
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

    /** A photo on the device's storage, w x h, one colour. */
    static File photo(String name, int w, int h, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void uploadsASmallerCopyWithProgressAndTheServerKeepsIt() throws Exception {
        String base = TestServer.pointApp();
        SharedPrefUtils.getInstance().putSUDID("10001");
        File big = photo("head.jpg", 1200, 1600, Color.GREEN);
        Recorder view = new Recorder();
        new UploadPicPresenter(RuntimeEnvironment.getApplication(), view).upload(big.getPath(), "user", false);
        TestServer.waitFor("upload", () -> view.imgId != null || view.fail != null);

        assertNull(view.fail);
        assertEquals("100%", view.progress.get(view.progress.size() - 1));
        // the server serves the picture back by its id, made smaller than the photo
        byte[] back;
        try (InputStream in = new URL(base + "api/comm_cut_img?id=" + view.imgId).openStream()) {
            back = in.readAllBytes();
        }
        Bitmap got = BitmapFactory.decodeByteArray(back, 0, back.length);
        assertTrue(got.getWidth() < 1200 && got.getWidth() >= 480);
        // and lists it in the user's picture library
        String lib;
        try (InputStream in = new URL(base + "api/user_imgs?uid=10001&begin=0&plen=20").openStream()) {
            lib = new String(in.readAllBytes(), "UTF-8");
        }
        assertTrue(lib, lib.contains("\"id\":\"" + view.imgId + "\""));
    }

    @Test
    public void failsWithoutAPictureOrAServer() throws Exception {
        Recorder missing = new Recorder();
        new UploadPicPresenter(RuntimeEnvironment.getApplication(), missing).upload("/sdcard/none.jpg", "user", false);
        assertEquals("图片不存在", missing.fail);

        SharedPrefUtils.getInstance().putDNSUrl("http://127.0.0.1:9/");
        Recorder down = new Recorder();
        new UploadPicPresenter(RuntimeEnvironment.getApplication(), down).upload(photo("logo.jpg", 60, 60, Color.RED).getPath(), "pindao", true);
        TestServer.waitFor("failure", () -> down.fail != null);
        assertNull(down.imgId);
        assertTrue(down.fail, down.fail.startsWith("上传失败"));
    }
}
