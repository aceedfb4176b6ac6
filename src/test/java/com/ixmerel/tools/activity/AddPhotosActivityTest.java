/*
 * Robolectric tests of AddPhotosActivity's picture picker over pictures that DevicePictures
 * installs on the emulated device before each test. open resumes the activity with a given intent;
 * cell builds the grid view for a position through the grid's adapter; chosen checks the result
 * code and reads the returned list. Grid position 0 is the camera tile, so the nth picture, newest
 * first, sits at position n. The tests cover choosing from an album, head-picture mode, adding a
 * photo taken with the camera and the nine-picture limit.
 */
package com.ixmerel.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerel.tools.adapter.AddPhotosGridViewAdapter;
import com.ixmerel.tools.entity.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import selnotia.ixoshop.DevicePictures;
import selnotia.ixoshop.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPhotosActivityTest {

    /**
     * Installed anew before each test, so every test starts from its own pictures.
     */
    DevicePictures media;

    @Before
    public void pictures() {
        media = DevicePictures.install();
    }

    static AddPhotosActivity open(Intent intent) {
        return Robolectric.buildActivity(AddPhotosActivity.class, intent).setup().get();
    }

    /** The grid cell at position, as the grid's adapter makes it. */
    static View cell(AddPhotosActivity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.add_photos_gv);
        // With no view to reuse, each call builds a fresh cell that is not attached to the grid;
        // clicks on it reach whatever listeners the adapter set for that position.
        return grid.getAdapter().getView(position, null, grid);
    }

    @SuppressWarnings("unchecked")
    static List<ImageItem> chosen(AddPhotosActivity a) {
        ShadowActivity s = shadowOf(a);
        // Fails when the activity closed with any other result, before the extra is read.
        assertEquals(AddPhotosActivity.RESULT_CHOSEN_PHOTOS, s.getResultCode());
        // The cast is unchecked; the extra must be a serialized List of ImageItem.
        return (List<ImageItem>) s.getResultIntent().getSerializableExtra("chosen_photos_data");
    }

    @Test
    public void picksTwoPicturesFromAnAlbum() throws Exception {
        File a = media.add("Camera", "a.jpg", 80, 60, Color.RED);
        File b = media.add("Camera", "b.jpg", 80, 60, Color.GREEN);
        // c is added last, so it is the newest picture and comes first in the grid.
        File c = media.add("Screenshots", "c.jpg", 80, 60, Color.BLUE);
        AddPhotosActivity activity = open(new Intent());
        GridView grid = (GridView) activity.findViewById(R.id.add_photos_gv);
        // the camera tile, then every picture, newest first
        assertEquals(4, grid.getAdapter().getCount());
        // getItem(0) is the newest picture even though position 0 shows the camera tile, so the
        // adapter's items lie one behind the grid positions.
        assertEquals(c.getPath(), ((ImageItem) grid.getAdapter().getItem(0)).getOrigin_path());
        // albums: all, then by their newest picture: Screenshots (1), Camera (2)
        TextView folder = (TextView) activity.findViewById(R.id.add_photos_folder_tv);
        // The folder label starts on the all-pictures album.
        assertEquals("所有图片", folder.getText().toString());
        folder.performClick();
        ListView albums = (ListView) activity.findViewById(R.id.add_photos_lv);
        assertEquals(View.VISIBLE, albums.getVisibility());
        // Row 0 is all pictures, row 1 Screenshots, whose newest picture c is newest overall, and
        // row 2 Camera with its two pictures.
        View row = albums.getAdapter().getView(2, null, albums);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.add_photos_lv_folder_name_tv)).getText().toString());
        assertEquals("2张", ((TextView) row.findViewById(R.id.add_photos_lv_pic_num_tv)).getText().toString());
        albums.performItemClick(row, 2, 2);
        // Picking an album hides the list and leaves the camera tile plus Camera's two pictures: 1
        // + 2 = 3 cells.
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());

        // Position 1 is b, the newer Camera picture, chosen through its check icon; position 2 is
        // a, chosen by tapping the cell itself, so both ways of choosing are exercised.
        cell(activity, 1).findViewById(R.id.add_photos_item_chose_iv).performClick();
        grid.performItemClick(cell(activity, 2), 2, 2);
        TextView finish = (TextView) activity.findViewById(R.id.custom_right_btn);
        // Two chosen out of at most nine.
        assertEquals("完成(2/9)", finish.getText().toString());
        finish.performClick();

        List<ImageItem> got = chosen(activity);
        assertEquals(2, got.size());
        // The list keeps the order of choosing: b first, then a.
        assertEquals(b.getPath(), got.get(0).getOrigin_path());
        assertEquals(a.getPath(), got.get(1).getOrigin_path());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aHeadPictureIsOnePathAndAPhotoTakenIsReturned() throws Exception {
        File a = media.add("Camera", "a.jpg", 80, 60, Color.RED);
        // With "add_head_img_action" set to 1 the check icons are hidden and one tap returns a
        // single path.
        AddPhotosActivity head = open(new Intent().putExtra("add_head_img_action", 1));
        assertEquals(View.GONE, cell(head, 1).findViewById(R.id.add_photos_item_chose_iv).getVisibility());
        ((GridView) head.findViewById(R.id.add_photos_gv)).performItemClick(cell(head, 1), 1, 1);
        assertEquals(AddPhotosActivity.RESULT_HEAD_PHOTO, shadowOf(head).getResultCode());
        // The head picture comes back as a plain string path, not as a list.
        assertEquals(a.getPath(), shadowOf(head).getResultIntent().getStringExtra("chosen_head_photo_data"));

        // the camera tile: the photo the camera writes joins the pictures chosen before
        ArrayList<ImageItem> before = new ArrayList<ImageItem>();
        ImageItem old = new ImageItem();
        old.setId("1");
        old.setOrigin_path(a.getPath());
        before.add(old);
        // Earlier choices are handed in under the same key the result uses.
        AddPhotosActivity pick = open(new Intent().putExtra("chosen_photos_data", (Serializable) before));
        ((GridView) pick.findViewById(R.id.add_photos_gv)).performItemClick(cell(pick, 0), 0, 0);
        Intent camera = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to the EXTRA_OUTPUT file; the test writes three bytes to
        // that path as the camera would.
        String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[] {1, 2, 3});
        }
        // RESULT_OK with no data intent: the activity must find the new photo through the output
        // path it gave the camera.
        shadowOf(pick).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        List<ImageItem> got = chosen(pick);
        assertEquals(2, got.size());
        assertEquals(a.getPath(), got.get(0).getOrigin_path());
        // The new photo is added after the earlier choice.
        assertEquals(shot, got.get(1).getOrigin_path());
    }

    @Test
    public void noMoreThanNinePicturesAreChosen() throws Exception {
        for (int i = 0; i < 10; i++) {
            media.add("Camera", i + ".jpg", 20, 20, Color.GRAY);
        }
        AddPhotosActivity activity = open(new Intent());
        // Taps the check icons of all ten pictures, positions 1 to 10.
        for (int i = 1; i <= 10; i++) {
            cell(activity, i).findViewById(R.id.add_photos_item_chose_iv).performClick();
        }
        // a chosen picture tapped again is unchosen
        cell(activity, 1).findViewById(R.id.add_photos_item_chose_iv).performClick();
        activity.findViewById(R.id.custom_right_btn).performClick();
        // Ten taps choose nine, the tenth being turned down, and the second tap on position 1
        // unchooses one: 9 - 1 = 8. Were the tenth accepted the count would be 9.
        assertEquals(8, chosen(activity).size());
    }
}
