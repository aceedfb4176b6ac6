package com.eltevio.dgc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

import selnotia.util.MyLog;

/** The app's ImageScaleUtil, with decoding from a file path. */
public class ImageScaleUtil extends selnotia.util.ImageScaleUtil {

    /** Decodes the file sampled down as far as it stays at least the box's size; null if unreadable. */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(new FileInputStream(path), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight,
                    dstWidth, dstHeight, scalingLogic);
            return decode(new FileInputStream(path), options);
        } catch (IOException e) {
            MyLog.e("ImageScaleUtil", "decodeFile " + path + ": " + e);
            return null;
        }
    }
}
