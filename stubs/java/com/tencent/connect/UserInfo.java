package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the QQ SDK's profile request (no network): it answers with the profile of the
// test account that com.tencent.tauth.Tencent signs in; its picture is at the system property
// qq.figureurl (default http://qlogo.example/qq/test/100).
public class UserInfo {
	public static final String TEST_NICKNAME = "QQ测试用户";

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		String figureUrl = System.getProperty("qq.figureurl", "http://qlogo.example/qq/test/100");
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("msg", "");
			values.put("nickname", TEST_NICKNAME);
			values.put("gender", "男");
			values.put("province", "上海");
			values.put("city", "黄浦");
			values.put("figureurl_qq_1", figureUrl);
			values.put("figureurl_qq_2", figureUrl);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
