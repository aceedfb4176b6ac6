package com.eltevio.dgc.activity;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.format.StringUtil;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import selnotia.http.HttpPostJson;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** The seeded users, and switching between them as the app stores who is logged in. */
public final class TestUsers {

	/** Has a card; a friend of XIAOCHENG. */
	public static final String QINGFENG = "10001";
	public static final String XIAOCHENG = "10002";
	/** The app's manager (app_managers pm 1). */
	public static final String YEDU = "10003";

	private TestUsers() {
	}

	/**
	 * Points the app at the server, logs the seeded user in with their phone (1380000000 and the
	 * uid's last digit) and stores what the server gives as LoginActivity stores it.
	 */
	public static void loginAs(String uid) {
		TestServer.pointApp();
		JSONObject api = HttpPostJson.getJson(UrlApi.getUrl(MainApplication.getContext(), R.string.login_auto_url),
				"phone", "1380000000" + uid.substring(4), "pwd", "123456", "app_kind", "ixoshop");
		try {
			SharedPrefUtils sp = SharedPrefUtils.getInstance();
			sp.putSUDID(api.getString("phone_uid"));
			sp.putPhoneNum(api.getString("phone"));
			sp.putUserName(api.getString("user_name"));
			sp.putSId(api.getString("session_id"));
			sp.putSafeMd5(api.getString("safe_md5"));
			sp.putUsrImgId(api.getString("img_id"));
			StringUtil.pm(api.getInt("pm"), null);
		} catch (Exception e) {
			throw new AssertionError("login of " + uid + ": " + api, e);
		}
	}

	/**
	 * Forgets the login. SharedPrefUtils keeps its preferences in a static field, so what a test
	 * stores there is seen by the next test unless it is taken back.
	 */
	static void logout() {
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		sp.putSUDID(null);
		sp.putPhoneNum(null);
		sp.putUserName(null);
		sp.putUsrImgId(null);
	}

	/** The text of the last showCustomToast, or null. */
	static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null || toast.getView() == null ? null
				: ((TextView) toast.getView().findViewById(R.id.custom_toast_tv)).getText().toString();
	}

	/** The rows a pull list shows, without its header and footer. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
