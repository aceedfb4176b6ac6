package selnotia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Scaling of pictures into a box of dstWidth x dstHeight. FIT keeps the whole picture inside the
 * box and never enlarges it; CROP fills the box exactly and cuts the middle out of the picture.
 */
public class ImageScaleUtil {

    private static final String tag = "ImageScaleUtil";

    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Decodes a picture sampled down as far as it stays at least the size that the box needs, so
     * createScaledBitmap can bring it to the exact size. Null if it can't be read.
     */
    public static Bitmap decodeFile(Context context, Uri uri, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(resolver.openInputStream(uri), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight,
                    dstWidth, dstHeight, scalingLogic);
            return decode(resolver.openInputStream(uri), options);
        } catch (IOException e) {
            MyLog.e(tag, "decodeFile " + uri + ": " + e);
            return null;
        }
    }

    protected static Bitmap decode(InputStream in, BitmapFactory.Options options) throws IOException {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** The sample size that keeps the side that limits the scaling at least as long as the box's. */
    protected static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
            ScalingLogic scalingLogic) {
        boolean wider = (float) srcWidth / srcHeight > (float) dstWidth / dstHeight;
        if (wider == (scalingLogic == ScalingLogic.FIT)) {
            return srcWidth / dstWidth;
        }
        return srcHeight / dstHeight;
    }

    /** Always a new bitmap, so the source may be recycled afterwards. */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
            ScalingLogic scalingLogic) {
        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;
        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
        if (scalingLogic == ScalingLogic.CROP) {
            if (srcAspect > dstAspect) {
                int w = (int) (srcHeight * dstAspect);
                srcRect.left = (srcWidth - w) / 2;
                srcRect.right = srcRect.left + w;
            } else {
                int h = (int) (srcWidth / dstAspect);
                srcRect.top = (srcHeight - h) / 2;
                srcRect.bottom = srcRect.top + h;
            }
        } else {
            float scale = Math.min(1f, srcAspect > dstAspect ? (float) dstWidth / srcWidth : (float) dstHeight / srcHeight);
            dstRect.right = Math.max(1, Math.round(srcWidth * scale));
            dstRect.bottom = Math.max(1, Math.round(srcHeight * scale));
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(scaledBitmap).drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
}
