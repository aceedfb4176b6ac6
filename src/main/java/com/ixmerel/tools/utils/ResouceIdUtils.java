package com.ixmerel.tools.utils;

import android.content.Context;

public class ResouceIdUtils {

    /** Id of the app's string resource of that name, 0 if there is none. */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
