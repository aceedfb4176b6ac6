package selnotia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.eltevio.dgc.util.PictureUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The picture rules that posting, replying and showing pictures in text rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PictureRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Left half red, right half blue. */
    private static Bitmap halves(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    @Test
    public void crop_fills_the_box_from_the_middle_and_fit_keeps_the_whole_picture_unenlarged() {
        // TextImageParser squares a 40x20 picture: the middle 20x20, half red half blue
        Bitmap wide = halves(40, 20);
        Bitmap square = ImageScaleUtil.createScaledBitmap(wide, 20, 20, ImageScaleUtil.ScalingLogic.CROP);
        assertEquals(20, square.getWidth());
        assertEquals(20, square.getHeight());
        assertEquals(Color.RED, square.getPixel(2, 10));
        assertEquals(Color.BLUE, square.getPixel(17, 10));

        // ImageUploadLayout fits into its size box: 2000x1000 into 500x500 is 500x250
        Bitmap fit = ImageScaleUtil.createScaledBitmap(halves(2000, 1000), 500, 500, ImageScaleUtil.ScalingLogic.FIT);
        assertEquals(500, fit.getWidth());
        assertEquals(250, fit.getHeight());
        // a small picture stays as large as it is, in a new bitmap that survives recycling the source
        Bitmap small = ImageScaleUtil.createScaledBitmap(wide, 1200, 1200, ImageScaleUtil.ScalingLogic.FIT);
        assertNotSame(wide, small);
        wide.recycle();
        assertEquals(40, small.getWidth());
        assertEquals(Color.BLUE, small.getPixel(30, 10));
    }

    @Test
    public void small_bitmap_for_sending_is_sampled_down_but_not_below_480_wide() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            halves(1920, 1080).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap small = PictureUtil.getSmallBitmap(photo.getPath());
        assertEquals(480, small.getWidth());
        assertEquals(270, small.getHeight());
        assertTrue(new PictureUtil(app).getAlbumDir().isDirectory());
    }
}
