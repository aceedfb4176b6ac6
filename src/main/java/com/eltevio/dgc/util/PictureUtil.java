package com.eltevio.dgc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/** Pictures made smaller for sending, and the folder they are kept in. */
public class PictureUtil {

    private final Context context;

    public PictureUtil(Context context) {
        this.context = context;
    }

    /** The photo decoded at about 480 x 800 (never below), the size it is sent at. */
    public static Bitmap getSmallBitmap(String filePath) {
        return ImageScaleUtil.decodeFile(filePath, 480, 800, ImageScaleUtil.ScalingLogic.FIT);
    }

    /** The app's own pictures folder, made if missing. */
    public File getAlbumDir() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir;
    }
}
