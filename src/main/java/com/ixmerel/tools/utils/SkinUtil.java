/*
 * Loads resources from an external package archive by adding its path to a fresh AssetManager
 * through reflection and wrapping it in a Resources object that reuses the context's display
 * metrics and configuration. The archive's package name is kept in a static field that
 * getPackageName returns, so it reflects the most recent getResources call.
 */
package com.ixmerel.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 替换资源
 */
public class SkinUtil {

    /**
     * 皮肤包中资源的包名，namespace
     */
    private static String mPackageName;

    /**
     * @param resPath 皮肤包文件路径
     */
    public static Resources getResources(Context context, String resPath) {
        Resources resources  = context.getResources();
        // A null or missing path returns the context's own resources unchanged and leaves the
        // stored package name as it was.
        if (resPath != null && new File(resPath).exists()) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(resPath, PackageManager.GET_ACTIVITIES);
                // If the archive can't be parsed the exception is logged and mPackageName is
                // cleared.
                mPackageName = packageInfo.packageName;
                LogUtils.e("mPackageName::" + mPackageName);
            } catch (Exception e) {
                mPackageName = null;
                LogUtils.e(e.getMessage(), e);
            }

            try {
                // If any reflective step fails, the context's resources are returned instead.
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assetManager, resPath);
                resources = new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }

        } else {
            LogUtils.e("resPath is exists:" + resPath);
        }
        return resources;
    }

    public static String getPackageName() {
        return mPackageName;
    }
}
