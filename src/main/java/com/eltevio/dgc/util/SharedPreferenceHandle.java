/*
 * Reads and writes string and boolean entries in one private SharedPreferences file through a
 * Context held in a static field. An instance must be constructed before any static call, because
 * getPreferences reads mcontext. Failures are swallowed, so they show up as null, as true, or as a
 * skipped write.
 */
package com.eltevio.dgc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHandle {
	private static final String START_ICON_DPREFERENCE_KEY = "rodcell";
	public final static String SMART_CONNTECT="smart_conntect";//智能联网
	public final static String AUTO_CONNTECT="auto_conntect";//自动联网
	public static final String FACEBOOK_UID = "facebookuid";
	public static final String FACEBOOK_ID = "facebookid";
	private static final String VALUE_NULL = null;
	public static final String CLOSE_GPRS = "close_gprs";
	public static final String CLOSE_AUTO_WIFI_CONNECT = "close_auto_wifi_connect";
	public static final int DEFAULT_VALUE =0;

	/**
	 * Shared by all instances and static methods; each new instance replaces it.
	 */
	public static Context mcontext;
	public SharedPreferenceHandle(Context context){
		mcontext = context;
	}




	/**
	 * Returns null for a null key, a missing key or any failure.
	 */
	public static String getValue(String key) {
		String value_str = VALUE_NULL;
		try {

			SharedPreferences preferences = getPreferences();
			if(key!=null){
				value_str =preferences.getString(key, VALUE_NULL);
			}

		} catch (Exception e) {
		}
		return value_str;
	}
	/**
	 * Missing keys and failures both read as true, not false.
	 */
	public Boolean getBooleanValue(String key) {
		Boolean value_str = true;
		try {
			SharedPreferences preferences = getPreferences();
			if(key!=null){
				value_str =preferences.getBoolean(key, true);
			}

		} catch (Exception e) {
		}
		return value_str;
	}
	public void saveBooleanValue(String key, Boolean value) {
		try {
			if(key!=null){
				SharedPreferences preferences = getPreferences();
				SharedPreferences.Editor editor = preferences.edit();

				editor.putBoolean(key, value);
				editor.commit();
			}

		} catch (Exception e) {
		}
	}
	public void removeValue(String key) {
		try {
			if(key!=null) {
				SharedPreferences preferences = getPreferences();
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(key);
				editor.commit();
			}

		} catch (Exception e) {
		}
	}
	/**
	 * A null value is not stored, so this cannot clear a key; removeValue does that.
	 */
	public static void saveValue(String key, String value) {
		try {
			if (value != null && key != null) {
				SharedPreferences preferences = getPreferences();
				SharedPreferences.Editor editor = preferences.edit();

				editor.putString(key, value);
				editor.commit();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when mcontext is unset; callers then fail inside their own try and return their
	 * defaults.
	 */
	private static SharedPreferences getPreferences() {
		SharedPreferences preferences = null;
		try {
			preferences = mcontext.getSharedPreferences(START_ICON_DPREFERENCE_KEY, Context.MODE_PRIVATE);
		} catch (Exception e) {
		}
		return preferences;
	}

}
