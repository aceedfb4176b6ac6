/*
 * Gates Android logging per level behind public static switches and tags each message with the
 * calling class's simple name and method, read from the stack.
 */
package com.ixmerel.tools.utils;

import android.util.Log;

/**
 * Log helper: the tag is the calling class and method. allowE is the switch the settings turn
 * on and off.
 */
public class LogUtils {

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;

    /**
     * True turns all three levels on, false turns them all off.
     */
    public static void setLogOff(boolean on) {
        allowD = on;
        allowE = on;
        allowI = on;
    }

    private static String tag() {
        // Index 2 skips tag and the d, e or i that called it, so a call from com.a.Foo.bar is
        // tagged "Foo.bar".
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }

    public static void d(String content) {
        // String.valueOf turns a null message into "null".
        if (allowD) Log.d(tag(), String.valueOf(content));
    }

    public static void e(String content) {
        if (allowE) Log.e(tag(), String.valueOf(content));
    }

    public static void e(String content, Throwable tr) {
        if (allowE) Log.e(tag(), String.valueOf(content), tr);
    }

    public static void i(String content) {
        if (allowI) Log.i(tag(), String.valueOf(content));
    }
}
