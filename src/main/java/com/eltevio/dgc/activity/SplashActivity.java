package com.eltevio.dgc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.GPSUtil;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.json.JSONObject;

import selnotia.dbop.SdKeyValueDb;
import selnotia.dbop.SelnotiaDb;
import selnotia.http.HttpPostJson;
import selnotia.ixoshop.R;
import selnotia.util.DeviceTools;
import selnotia.util.MyFormat;
import selnotia.util.MyLog;

/**
 * The launcher. While the splash shows, the device gets its udid, safe_md5 and a session id the
 * way SelnotiaBaseActivity gets them: the stored pair, else the device-tmp copies, else a new udid
 * from phone_user_udid_url; then a session from get_sessionid_url. A pair that the server gives no
 * session for is registered anew, which is why OCHttp and OCRequestCallBack come back here when a
 * session can't be renewed. Meanwhile GPSUtil locates the device. Then the app's settings (the
 * main screen's tabs) are fetched and the main screen opens.
 */
public class SplashActivity extends FragmentActivity {
	public static String tag = "SplashActivity-tag";

	/** Tries at the server, 2 s apart, as SelnotiaBaseActivity's GetIbgUdidThread makes them. */
	private static final int TRIES = 4;

	private SelnotiaDb db_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		db_handler = new SelnotiaDb(this);
		// The device's place, which requests send as gps_lng, gps_lat and addr.
		new GPSUtil(this);

		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < TRIES && !getSession(); i++) {
					SystemClock.sleep(2000);
				}
				getAppSettings();
				// Without a server the app still opens; its requests then go without a session.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(SplashActivity.this, MainActivity.class));
						finish();
					}
				});
			}
		}.start();
	}

	/**
	 * True once a new session id is stored. A refused pair is dropped, so the next try registers
	 * the device again. Blocking: it runs on the splash's worker thread.
	 */
	boolean getSession() {
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		String udid = sp.getsUdid();
		String safe_md5 = sp.getSafeMd5();
		if (udid == null || udid.equals("0") || safe_md5 == null) {
			SdKeyValueDb kvdb = new SdKeyValueDb(this);
			udid = kvdb.queryOnlyValue(getString(R.string.device_tmp_user_udid));
			safe_md5 = kvdb.queryOnlyValue(getString(R.string.device_tmp_user_md5));
			if (udid != null && safe_md5 != null) {
				db_handler.forceSaveKeyValue("ibg_udid", udid, "");
				db_handler.forceSaveKeyValue("safe_md5", safe_md5, "");
			}
		}
		if (udid == null || udid.equals("0") || safe_md5 == null) {
			if (!forceGetIbgUdid()) {
				return false;
			}
			udid = sp.getsUdid();
			safe_md5 = sp.getSafeMd5();
		}

		JSONObject json = HttpPostJson.getJson(UrlApi.getUrl(this, R.string.get_sessionid_url),
				"udid", udid, "safe_md5", safe_md5);
		try {
			if (json != null && json.getBoolean("ret")) {
				db_handler.forceSaveKeyValue("session_id", json.getString("session_id"), "");
				return true;
			} else if (json != null) {
				db_handler.deleteRecord("session_id");
				db_handler.deleteRecord("ibg_udid");
				new SdKeyValueDb(this).deleteRecord(getString(R.string.device_tmp_user_udid));
			}
		} catch (Exception ex) {
			MyLog.d(tag, "" + ex.getLocalizedMessage());
		}
		return false;
	}

	/** Keeps the app's settings for its kind: the tabs of the main screen (MainActivity reads them). */
	void getAppSettings() {
		JSONObject json = HttpPostJson.getJson(UrlApi.getUrl(this, R.string.get_app_settings_url),
				"app_kind", getString(R.string.ibg_kind));
		try {
			if (json != null && json.getBoolean("ret")) {
				SharedPrefUtils.getInstance().putTabs(json.getJSONArray("tabs").toString());
			}
		} catch (Exception ex) {
			MyLog.d(tag, "" + ex.getLocalizedMessage());
		}
	}

	/**
	 * Registers the device with its identifiers, as SelnotiaBaseActivity.forceGetIbgUdid does, and
	 * keeps the udid, its safe_md5 and the device-tmp copies (also as the temp udid that a log-out
	 * returns to).
	 */
	boolean forceGetIbgUdid() {
		String imei = null, imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		} catch (Exception ex) {
			MyLog.d(tag, "" + ex.getLocalizedMessage());
		}
		String serialNum = null;
		try {
			serialNum = (String) Class.forName("android.os.SystemProperties")
					.getMethod("get", String.class, String.class).invoke(null, "ro.serialno", "unknown");
		} catch (Exception ex) {
			MyLog.d(tag, "" + ex.getLocalizedMessage());
		}
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		JSONObject json = HttpPostJson.getJson(UrlApi.getUrl(this, R.string.phone_user_udid_url),
				"imei", imei, "imsi", imsi, "serial_num", serialNum, "mac", null,
				"android_id", androidId, "ibg_kind", getString(R.string.ibg_kind),
				"ibg_ver", getString(R.string.version), "m", DeviceTools.getManufacturer(),
				"model", DeviceTools.getModel(), "sdk_ver", "" + DeviceTools.getSdkVersion(),
				"module", "" + DeviceTools.getDeviceModule());
		try {
			if (json == null || !json.getBoolean("ret")) {
				return false;
			}
			String ibg_udid = json.getString("udid");
			String safe_md5 = json.getString("safe_md5");
			if (!MyFormat.isNumber(ibg_udid) || safe_md5.length() <= 0) {
				return false;
			}
			db_handler.forceSaveKeyValue("ibg_udid", ibg_udid, "");
			db_handler.forceSaveKeyValue("safe_md5", safe_md5, "");
			SdKeyValueDb kvdb = new SdKeyValueDb(this);
			if (kvdb.queryOnlyValue(getString(R.string.device_tmp_user_udid)) == null) {
				db_handler.forceSaveKeyValue(getString(R.string.device_tmp_user_udid), ibg_udid, "");
				db_handler.forceSaveKeyValue(getString(R.string.device_tmp_user_md5), safe_md5, "");
				kvdb.forceSaveKeyValue(getString(R.string.device_tmp_user_udid), ibg_udid, "");
				kvdb.forceSaveKeyValue(getString(R.string.device_tmp_user_md5), safe_md5, "");
				SharedPrefUtils.getInstance().putTempUDID(ibg_udid);
			}
			return true;
		} catch (Exception ex) {
			MyLog.d(tag, "" + ex.getLocalizedMessage());
		}
		return false;
	}
}
