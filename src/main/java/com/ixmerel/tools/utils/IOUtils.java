package com.ixmerel.tools.utils;

import java.io.Closeable;

public class IOUtils {

    /** Closes the stream, if any, and ignores a failure to close it. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                LogUtils.d(e.getMessage());
            }
        }
    }
}
