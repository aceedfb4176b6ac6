/*
 * Keeps string values in one private SharedPreferences file through a lazily created singleton.
 * Callers are expected to call init with a Context first, because getInstance opens the
 * preferences from the static SContext the first time it builds the instance. Each write, remove
 * and clear commits synchronously through the shared static ssp.
 */
package com.eltevio.superlink;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmerel.tools.utils.LogUtils;

public class SuperLinkSharePreferUtil {
    /**
     * Set by init and read by getInstance only while it is creating the instance, so a later init
     * call does not reopen the preferences.
     */
    private static Context SContext;

    private static final String SPF_NAME = "sl_spf";

    private static SharedPreferences ssp = null;
    /**
     * Volatile so the double-checked lock in getInstance publishes the instance only after ssp has
     * been assigned.
     */
    private static volatile SuperLinkSharePreferUtil instance = null;
    public static final String SL_PM_KEY = "sl_pm_key";

    public static void init(Context context) {
        SContext=context;
        getInstance();
    }

    public static SuperLinkSharePreferUtil getInstance() {
        if (instance == null) {
            synchronized (SuperLinkSharePreferUtil.class) {
                if (instance == null) {
                    try {
                        // If SContext is null here, the NullPointerException is caught and logged,
                        // and the instance is still created with ssp left null.
                        ssp = SContext.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
                    } catch (NullPointerException e) {
                        LogUtils.e(e.getMessage() + "Context", e);
                    }
                    instance = new SuperLinkSharePreferUtil();
                }
            }
        }
        return instance;
    }

    public void putSLPm(String key, String pm) {
       putIn(key, pm);
    }

    public String getSlPm(String key) {
        return getOut(key);
    }

    public void removeAllSlPm() {
        SharedPreferences.Editor editor = ssp.edit();
        // Removes every key in the file, not only the ones written by putSLPm.
        editor.clear();
        editor.commit();
    }

    private void putIn(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        SharedPreferences.Editor editor = ssp.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }

    private String getOut(String key) {
        // Returns null when the key is absent.
        return ssp.getString(key, null);
    }

    private void putInteger(String key, Integer value) {
        SharedPreferences.Editor editor = ssp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private Integer getInteger(String key) {
        // Returns -1 when the key is absent, so a stored -1 looks the same as a missing key.
        return ssp.getInt(key, -1);
    }

    private void removeValue(String key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        SharedPreferences.Editor editor = ssp.edit();
        editor.remove(key);
        editor.commit();
    }

    private boolean containKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        return ssp.contains(key);
    }
}
