/*
 * Opens private SharedPreferences files by name: elrinix_general_config holds session values and
 * settings, elrinix_upload_seq holds the queued upload data, and the two-argument overload opens
 * any other name.
 */
package com.elrinix.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesFactory 
{
	private static final String m_Preferences_Name = "elrinix_general_config"; 
	
	static public SharedPreferences GetPreferences(Context context, String strPreferencesName) {
		return context.getSharedPreferences(strPreferencesName, Context.MODE_PRIVATE);
	}
	
	static public SharedPreferences GetPreferences(Context context) {
		return context.getSharedPreferences(m_Preferences_Name, Context.MODE_PRIVATE);
	}
	
	static public SharedPreferences GetUpLoadPreferences(Context context) {
		return context.getSharedPreferences("elrinix_upload_seq", Context.MODE_PRIVATE);
	}

}
