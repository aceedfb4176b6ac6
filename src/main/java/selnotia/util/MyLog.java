package selnotia.util;

import android.util.Log;

import selnotia.ixoshop.BuildConfig;

/** Tagged log lines, written only in a debug build. */
public class MyLog {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.e(tag, String.valueOf(msg));
    }
}
