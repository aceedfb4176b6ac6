package com.ixmerel.tools.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size and unit helpers. SCREEN_WIDTH and SCREEN_HEIGHT hold the display size in pixels
 * from the start; getScreenWidth and getScreenHeight refresh them from a context.
 */
public class ScreenUtil {

    public static int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static int getScreenWidth(Context context) {
        SCREEN_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
        return SCREEN_WIDTH;
    }

    public static int getScreenHeight(Context context) {
        SCREEN_HEIGHT = context.getResources().getDisplayMetrics().heightPixels;
        return SCREEN_HEIGHT;
    }

    /** Density-independent pixels to pixels, rounded: 10dp at density 1.5 is 15px. */
    public static int dip(Context context, double dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5);
    }

    /** The height the view takes at most the screen's width wide; 0 if it has no content. */
    public static int getViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(SCREEN_WIDTH, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
