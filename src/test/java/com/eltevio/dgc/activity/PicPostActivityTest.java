/*
 * Posts to a picture wall through PicPostActivity, using pictures placed in a fake device gallery.
 * pick() walks the grid's add cell, the picker screen and the result handed back to the post
 * screen. The tests then preview a picture, send, and check the post stored on the test server, or
 * check the refusal when no picture is chosen. Posts with this file's subject are removed after
 * each test.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.activity.PhotosPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import selnotia.ixoshop.DevicePictures;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/**
 * NATIVE graphics mode makes Robolectric decode and draw bitmaps for real, so the generated
 * gallery pictures are real images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicPostActivityTest {

    /**
     * A fresh gallery is installed before each test; add() puts in a picture with the given
     * folder, file name, width, height and colour.
     */
    DevicePictures media;

    @Before
    public void logIn() throws Exception {
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        media = DevicePictures.install();
    }

    @After
    public void tearDown() {
        TestUsers.logout();
        // the other tests' feeds hold the seeded posts only
        for (Map<String, Object> post : TestServer.where("posts", "subject", "今天的面")) TestServer.remove("posts", (String) post.get("post_id"));
    }

    PicPostActivity open() {
        // kind_id 302 is the wall being posted to, and the stored post must carry it;
        // activity_action is passed as 2.
        return Robolectric.buildActivity(PicPostActivity.class, new Intent()
                .putExtra("kind_id", "302").putExtra("activity_action", 2)).setup().get();
    }

    /** Taps the grid's add cell and picks the first n pictures in the picker. */
    static void pick(PicPostActivity a, int n) {
        GridView grid = (GridView) a.findViewById(R.id.pic_post_gv);
        // The add cell is the grid's last item: with no pictures it is item 0, after two pictures
        // it is item 2.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.iv).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        AddPhotosActivity picker = Robolectric.buildActivity(AddPhotosActivity.class, intent).setup().get();
        GridView pics = (GridView) picker.findViewById(R.id.add_photos_gv);
        // Positions 1 to n are tapped and position 0 is skipped, so pick(a, 2) chooses items 1 and
        // 2.
        for (int i = 1; i <= n; i++) {
            pics.getAdapter().getView(i, null, pics).findViewById(R.id.add_photos_item_chose_iv).performClick();
        }
        // The right title button confirms the choice; Robolectric does not deliver the result, so
        // its code and intent are passed back by hand.
        picker.findViewById(R.id.custom_right_btn).performClick();
        shadowOf(a).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void postsPicturesToThePictureWall() throws Exception {
        media.add("Camera", "a.jpg", 300, 200, Color.RED);
        media.add("Camera", "b.jpg", 300, 200, Color.GREEN);
        PicPostActivity a = open();
        pick(a, 2);
        GridView grid = (GridView) a.findViewById(R.id.pic_post_gv);
        // Two pictures plus the add cell make 3.
        assertEquals(3, grid.getAdapter().getCount());
        // a picture opens full screen
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotosPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Item 1 is the second picture, and the preview is told to start at that index.
        assertEquals(1, preview.getIntExtra("chosen_position", -1));

        ((EditText) a.findViewById(R.id.pic_post_subject_et)).setText("今天的面");
        ((OCTitleLayout) a.findViewById(R.id.custom_title_layout)).getRightBtn().performClick();
        // each picture shows how far its upload is
        TestServer.waitFor("progress", () -> {
            // The first cell is rebuilt from the adapter on each poll; its label starting with 上传
            // shows that the upload is under way.
            TextView tv = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv);
            return tv.getText().toString().startsWith("上传");
        });
        TestServer.waitFor("sent", a::isFinishing);

        // The post is looked up by subject, because the server assigns post_id.
        Map<String, Object> post = TestServer.where("posts", "subject", "今天的面").get(0);
        assertEquals("302", post.get("kind_id"));
        assertEquals("10002", post.get("uid"));
        // One img tag per picture, each with a numeric id, joined by a newline; the content itself
        // is the failure message.
        assertTrue((String) post.get("content"), ((String) post.get("content")).matches("\\[img:\\d+\\]\n\\[img:\\d+\\]"));
    }

    @Test
    public void thePictureWallNeedsAPictureAlsoAfterOneIsRemoved() throws Exception {
        media.add("Camera", "a.jpg", 30, 20, Color.RED);
        PicPostActivity a = open();
        ((EditText) a.findViewById(R.id.pic_post_subject_et)).setText("没有图");
        ((OCTitleLayout) a.findViewById(R.id.custom_title_layout)).getRightBtn().performClick();
        // Sending without a picture is refused by a toast.
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());

        pick(a, 1);
        GridView grid = (GridView) a.findViewById(R.id.pic_post_gv);
        // Deleting the only picture leaves just the add cell, so the count is 1 and sending is
        // refused again.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.del_iv).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        ((OCTitleLayout) a.findViewById(R.id.custom_title_layout)).getRightBtn().performClick();
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
    }
}
