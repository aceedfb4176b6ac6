/*
 * Tests PhotosPreviewActivity paging through pictures with an "n/total" title, saving a server
 * picture to a given directory, and closing when it has nothing to show. serverPictures builds
 * items whose origin path is the server's cut-image address for each id at 2000 by 2000, as a post
 * page passes server pictures on.
 */
package com.ixmerel.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.FileIOUtils;
import com.ixmerel.tools.entity.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosPreviewActivityTest {

    /** The server's pictures as a post page hands them on. */
    static ArrayList<ImageItem> serverPictures(String... ids) {
        Context ctx = RuntimeEnvironment.getApplication();
        ArrayList<ImageItem> list = new ArrayList<ImageItem>();
        for (String id : ids) {
            ImageItem item = new ImageItem();
            item.setId(id);
            // The address is built by UrlApi.getImgUrl from the comm_cut_img_url resource.
            item.setOrigin_path(UrlApi.getImgUrl(ctx, R.string.comm_cut_img_url, id, 2000, 2000));
            list.add(item);
        }
        return list;
    }

    @Test
    public void swipesThroughPicturesAndSavesOne() throws Exception {
        // The pictures must come from the test server, so the app is pointed there before the
        // addresses are built.
        TestServer.pointApp();
        String dir = FileIOUtils.createImageDir();
        // Opens on chosen_position 1, the second picture, with a save directory and the from value
        // that allows saving.
        PhotosPreviewActivity a = Robolectric.buildActivity(PhotosPreviewActivity.class, new Intent()
                .putExtra("from", "preview_photos_action")
                .putExtra("photos_data", (Serializable) serverPictures("106", "107"))
                .putExtra("chosen_position", 1)
                .putExtra("save_photos_path", dir)).setup().get();
        TextView title = (TextView) a.findViewById(R.id.custom_title_tv);
        // The title counts from one: position 1 of 2 shows "2/2".
        assertEquals("2/2", title.getText().toString());
        ViewPager pager = (ViewPager) a.findViewById(R.id.preview_photos_vp);
        pager.setCurrentItem(0);
        assertEquals("1/2", title.getText().toString());
        // Pages are found by a tag equal to their position; this waits until page 0 has its
        // downloaded picture.
        TestServer.waitFor("picture", () -> {
            View page = pager.findViewWithTag(0);
            return page != null && ((ImageView) page).getDrawable() != null;
        });

        // Saves the current picture, id 106 at position 0, as its id plus ".jpg" in the given
        // directory.
        a.findViewById(R.id.custom_right_btn).performClick();
        File saved = new File(dir, "106.jpg");
        assertEquals("图片已保存到" + saved.getPath(), ShadowToast.getTextOfLatestToast());
        try (FileInputStream in = new FileInputStream(saved)) {
            // The saved file must decode as a bitmap, not just exist.
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        // The saved path is passed to the media scanner as well.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    @Test
    public void localPicturesHaveNoSaveAndNoPicturesNothingToShow() {
        ArrayList<ImageItem> local = new ArrayList<ImageItem>();
        ImageItem item = new ImageItem();
        item.setOrigin_path("/sdcard/DCIM/a.jpg");
        local.add(item);
        PhotosPreviewActivity a = Robolectric.buildActivity(PhotosPreviewActivity.class, new Intent()
                .putExtra("photos_data", (Serializable) local)).setup().get();
        // A local path leaves no save button; this intent also has no from or save directory.
        assertEquals(View.GONE, a.findViewById(R.id.custom_right_btn).getVisibility());
        assertEquals("1/1", ((TextView) a.findViewById(R.id.custom_title_tv)).getText().toString());

        // With no photos_data the activity shows a toast and finishes itself during setup.
        PhotosPreviewActivity none = Robolectric.buildActivity(PhotosPreviewActivity.class, new Intent()).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("没有可以预览的图片", ShadowToast.getTextOfLatestToast());
    }
}
