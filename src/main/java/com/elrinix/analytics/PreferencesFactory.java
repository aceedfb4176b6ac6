package com.elrinix.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesFactory 
{
	private static final String m_Preferences_Name = "elrinix_general_config"; 
	
	static public SharedPreferences GetPreferences(Context context, String strPreferencesName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(strPreferencesName, Context.MODE_PRIVATE);
		return sharedPreferences;
	}
	
	static public SharedPreferences GetPreferences(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(m_Preferences_Name, Context.MODE_PRIVATE);
		return sharedPreferences;
	}
	
	static public SharedPreferences GetUpLoadPreferences(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("elrinix_upload_seq", Context.MODE_PRIVATE);
		return sharedPreferences;
	}

}
