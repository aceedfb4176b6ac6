package selnotia.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's screen helper: the library's, whose SCREEN_WIDTH and SCREEN_HEIGHT it shares, plus
 * drawing a view that is not on screen.
 */
public class ScreenUtil extends com.ixmerel.tools.utils.ScreenUtil {

    /** Refreshes the screen size from the activity. */
    public ScreenUtil(Activity activity) {
        getScreenWidth(activity);
        getScreenHeight(activity);
    }

    /**
     * Measures and lays out a view that is not attached (at its layout params' size where they give
     * one, else at the size its content wants) and draws it into a new bitmap.
     */
    public static Bitmap getBitmapFromView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int widthSpec = params != null && params.width > 0
                ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(SCREEN_WIDTH, View.MeasureSpec.AT_MOST);
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1),
                Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
