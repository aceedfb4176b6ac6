/*
 * Reads and writes single string, long and boolean values in one Android SharedPreferences file,
 * named by the sec passed to the public constructor and opened in MODE_PRIVATE. Each call looks
 * the file up again through the stored Context, so an instance caches no values. A null key makes
 * every method return its default without touching storage, and each write commits synchronously
 * and returns whether the commit succeeded.
 */
package selnotia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedSaveUtil
{
    public static String tag = "SharedSaveUtil-TAG";
    Context context = null;
    String PREFS_NAME = null;

    private SharedSaveUtil(Context c)
    {
    }

    /**
     * Stores c and sec as given; every later call goes through them, so c must not be null.
     */
    public SharedSaveUtil(Context c, String sec)
    {
        context = c;
        PREFS_NAME = sec;
    }

    public String getSaveVal(String key)
    {
        String text = null;
        if (key != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Null both for a null key and for a key that was never stored.
            text = settings.getString(key, null);
        }
        return text;
    }

    public long getSaveLongVal(String key)
    {
        long value = 0l;
        if (key != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // 0 for a missing key as well as for a stored 0, so callers can't tell them apart; a
            // key holding another type makes getLong throw ClassCastException.
            value = settings.getLong(key, 0);
        }
        return value;
    }

    public boolean getBooleanVal(String key)
    {
        boolean result = false;
        if (key != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // False for a missing key, the same as a stored false.
            result = settings.getBoolean(key, false);
        }
        return result;
    }

    public boolean removeVal(String key)
    {
        boolean result = false;
        if (key != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            // commit writes synchronously, so the result reflects the write; a null key returns
            // false without editing.
            result = editor.commit();
        }
        return result;
    }

    public boolean setSaveVal(String key, String val)
    {
        boolean result = false;
        if (key != null) {
            // Null is stored as "", so getSaveVal later gives "" rather than null; removeVal is
            // the way to clear a key.
            if (val == null)
                val = "";
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, val);
            result = editor.commit();
        }
        return result;
    }

    public boolean setSaveVal(String key, long val)
    {
        boolean result = false;
        if (key != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, val);
            result = editor.commit();
        }
        return result;
    }

    public boolean setSaveVal(String key, boolean val)
    {
        boolean result = false;
        if (key != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, val);
            result = editor.commit();
        }
        return result;
    }

}
