package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

// Stand-in for the QQ sign-in SDK (a sign-in service is not rebuilt here, no network): login()
// answers as a user who signs in with the fixed test account below; one session per app id.
public class Tencent {
	public static final String TEST_OPENID = "0A1B2C3D4E5F60718293A4B5C6D7E8F9";
	public static final String TEST_ACCESS_TOKEN = "F9E8D7C6B5A4938271605F4E3D2C1B0A";
	public static final String TEST_EXPIRES_IN = "7776000";

	private static final HashMap<String, Tencent> instances = new HashMap<String, Tencent>();

	private final QQToken token = new QQToken();

	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent tencent = instances.get(appId);
		if (tencent == null) {
			tencent = new Tencent();
			instances.put(appId, tencent);
		}
		return tencent;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	// The answer comes on the main thread, as after the sign-in screen closes.
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", TEST_OPENID);
			values.put("access_token", TEST_ACCESS_TOKEN);
			values.put("expires_in", TEST_EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				token.setOpenId(TEST_OPENID);
				token.setAccessToken(TEST_ACCESS_TOKEN, TEST_EXPIRES_IN);
				listener.onComplete(values);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null, null);
	}
}
