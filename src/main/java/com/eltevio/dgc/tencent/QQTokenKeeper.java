/*
 * Stores one QQ openid, access token and expiry in private SharedPreferences and reads them back;
 * each write replaces all three values.
 */
package com.eltevio.dgc.tencent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last QQ token in its own preferences, so that the profile callback of
 * TencentQQHelper can read back what the sign-in callback wrote.
 */
public class QQTokenKeeper {
	private static final String PREFERENCES_NAME = "com_eltevio_dgc_qq_token";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	public static void writeAccessToken(Context context, TencentQQToken token) {
		// A null context or token writes nothing, leaving the stored token as it was.
		if (null == context || null == token) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously, so a read made right after sees the new values.
		pref.edit().putString(KEY_OPENID, token.getOpenid())
				.putString(KEY_ACCESS_TOKEN, token.getAccess_token())
				.putString(KEY_EXPIRES_IN, token.getExpires_in())
				.commit();
	}

	public static TencentQQToken readAccessToken(Context context) {
		TencentQQToken token = new TencentQQToken();
		// With no context the token comes back empty; keys never written also read as null.
		if (null == context) {
			return token;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setOpenid(pref.getString(KEY_OPENID, null));
		token.setAccess_token(pref.getString(KEY_ACCESS_TOKEN, null));
		token.setExpires_in(pref.getString(KEY_EXPIRES_IN, null));
		return token;
	}
}
