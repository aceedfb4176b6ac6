/*
 * Collects device, app and network details, pairs them with session records kept in shared
 * preferences, and posts the result as one JSON form field to the statistics server.
 * PutDataToServer is the entry point, and most of the helpers catch their own failures and return
 * an empty string or "0" instead. The general preferences hold the current session's start, end
 * and id. The upload preferences hold the queued records (upload_info), the page list and the
 * pending session (last_success_time_info). When bFirst is false, a successful upload drops the
 * sent records and clears the pending session. No network, an error while building the payload, or
 * a failed request each store the current session as pending, unless one is already stored.
 */
package com.elrinix.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * 上传信息
 *
 */
public class NetUpProcess {
	/**
	 * Keys in the general preferences for the current session; start and end are stored as longs
	 * and the id as a string, and missing values read as 0 and an empty string.
	 */
	private static final String m_session_start_time = "session_start_time";
	private static final String m_session_end_time = "session_end_time";
	private static final String m_session_id = "session_id";
	/** The statistics server, unless the agent's settings (PreferencesFactory) hold another under "host". */
	private static final String HOST = "https://api.analytics.example/";
	/**
	 * 判断是否有这个权限
	 * 
	 * @param strPermission
	 *            权限
	 */
	private static boolean IsHavePermission(Context mContext, String strPermission) {
		// checkPermission returns PackageManager.PERMISSION_GRANTED, which is 0, when the app
		// holds the permission.
		PackageManager localPackageManager = mContext.getPackageManager();
		return (localPackageManager.checkPermission(strPermission, mContext.getPackageName()) == 0);
	}

	/**
	 * 获取mac地址。
	 */
	private static String getMac(Context mContext) {
		String address = "";
		try {
			WifiManager wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			// Without ACCESS_WIFI_STATE the MAC is never read and the result stays empty.
			if (IsHavePermission(mContext,
					"android.permission.ACCESS_WIFI_STATE") == false) {
				address = "";
			} else {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo == null)
					return "";
				address = wifiInfo.getMacAddress();
				if (address != null && address != "") {
					// Colons are removed and letters upper-cased, so aa:bb:cc:dd:ee:ff becomes
					// AABBCCDDEEFF; a null address gives an empty string.
					address = address.replaceAll(":", "").trim().toUpperCase();
				} else {
					address = "";
				}
			}
		} catch (Exception localException) {
			address = "";
		}
		return address;
	}

	/**
	 * 获取IMEI
	 */
	private static String getIMEI(Context mContext) {
		String strIMEI = "";
		try {
			// The device id is read only with READ_PHONE_STATE; without it, or when the call
			// throws, the result is an empty string.
			if (IsHavePermission(mContext, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				strIMEI = telephonyManager.getDeviceId();
			} else {
				strIMEI = "";
			}
		} catch (Exception localException) {
			strIMEI = "";
		}

		return strIMEI;
	}

	/**
	 * 获取手机型号
	 */
	private static String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取系统版本
	 */
	private static String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取手机厂商
	 */
	private static String getPhoneManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * 获取手机分辨率
	 */
	private static String getResolution(Context mContext) {
		String strResult = "";
		try {
			if (mContext != null) {
				WindowManager windowManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				@SuppressWarnings("deprecation")
				Display display = windowManager.getDefaultDisplay();
				// Width and height of the default display in pixels, joined as for example
				// 1080x1920; a null context or any exception gives an empty string.
				int nWidth = display.getWidth();
				int nHeight = display.getHeight();
				strResult = Integer.toString(nWidth) + "x"
						+ Integer.toString(nHeight);
			} else {
				strResult = "";
			}
		} catch (Exception localException) {
			strResult = "";
		}
		return strResult;
	}

	/**
	 * 获取指定ApplicationMetaData
	 * 
	 * @param strMetaName
	 */
	public static String GetMetaValue(Context mContext, String strMetaName) {
		String strRestlt = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				// Reads the named application meta-data entry from the manifest; the value is
				// trimmed, and a missing entry or any exception yields an empty string.
				String strAppkey = appInfo.metaData.getString(strMetaName);
				if (strAppkey != null) {
					return strAppkey.trim();
				}
			}
			strRestlt = "";
		} catch (Exception e) {
			strRestlt = "";
		}
		return strRestlt;
	}

	/**
	 * 获取应用版本号
	 */
	public static String GetVersion(Context mContext) {
		String strResult = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			// versionName from the manifest; an empty string comes back only when the package
			// lookup fails.
			strResult = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			strResult = "";
		}
		return strResult;
	}

	/**
	 * 获取运营商信息
	 */
	public static String GetOperator(Context mContext) {
		// "0" means no operator code; it is kept when READ_PHONE_STATE is missing, the SIM
		// operator code is null, or the lookup throws.
		String strRtn = "0";
		try {
			if (IsHavePermission(mContext, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				String strOperatorCode = telephonyManager.getSimOperator();
				if (strOperatorCode != null) {
					strRtn = strOperatorCode;
				}
			}
		} catch (Exception localException) {
		}
		return strRtn;
	}

	/**
	 * 获取网络信息
	 */
	public static String getCurrentNetType(Context mContext) {

		String netType = null;
		try {
			// The codes are 0 for no active network or a type other than Wi-Fi and mobile, 1 for
			// Wi-Fi, 2, 3 and 4 for the mobile subtypes listed below, and 9 for an unmatched
			// mobile subtype; 0 is set before the lookups so that an exception still returns it.
			netType = "0";
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo == null) {
				netType = "0";
				return netType;
			}
			if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = "1";
			} else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				int subType = mNetworkInfo.getSubtype();
				String strSubtypeName = mNetworkInfo.getSubtypeName();
				switch (subType) {
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = "3";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					netType = "4";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					netType = "2";
					break;
				// Subtypes not listed above are matched by their subtype name: the three names
				// below count as 3 and anything else as 9.
				default:
					// 中国移动  联通  电信 三种3G制式
					if (strSubtypeName.equalsIgnoreCase("TD-SCDMA")
							|| strSubtypeName.equalsIgnoreCase("WCDMA")
							|| strSubtypeName.equalsIgnoreCase("CDMA2000")) {
						netType = "3";
					} else {
						netType = "9";
					}
					break;
				}
			}
		} catch (Exception e) {

		}
		return netType;
	}

	/**
	 * Returns 0 whether or not anything is sent. The network check comes before any data is
	 * collected, so with no active network no request is made.
	 */
	public static int PutDataToServer(final boolean bFirst, final Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo == null) {
			// With no network and bFirst false, the current session is saved as pending in
			// start,end,id form, for example 1000,2000,abc; an existing pending value is left
			// untouched, so the oldest unsent session is kept.
			if (bFirst == false) {
				SharedPreferences UploadPreferences = PreferencesFactory.GetUpLoadPreferences(mContext);
				final String lastSuccessTimeInfo = UploadPreferences.getString("last_success_time_info","");
				if (lastSuccessTimeInfo == null || lastSuccessTimeInfo.isEmpty()) {
					SharedPreferences sharedPreferences = PreferencesFactory.GetPreferences(mContext);
					long lSessionStartTime = sharedPreferences.getLong(m_session_start_time, 0);
					long lSessionEndTime = sharedPreferences.getLong(m_session_end_time, 0);
					String strSessionID = sharedPreferences.getString(m_session_id, "");
					String lastSuccessInfo = Long.toString(lSessionStartTime) + "," + Long.toString(lSessionEndTime) + "," + strSessionID;
					//保存会话时间信息，下次上传时用作上次记录
					SharedPreferences.Editor UploadEditor = UploadPreferences.edit();
					UploadEditor.putString("last_success_time_info",lastSuccessInfo);
					UploadEditor.commit();
				}
			}
			return 0;
		}

		final String strIMEI = getIMEI(mContext);
		final String strMac = getMac(mContext);
		final String strPhoneModel = getPhoneModel();
		final String strSystemVersion = "Android" + getSystemVersion();
		final String strPhoneManufacturer = getPhoneManufacturer();
		final String strAppID = GetMetaValue(mContext, "ELRINIX_APPKEY");
		final String strChannelKey = GetMetaValue(mContext,
				"ELRINIX_CHANNEL");
		final String strVersion = GetVersion(mContext);
		final String strOperator = GetOperator(mContext);
		final String strNetType = getCurrentNetType(mContext);
		final String strResolution = getResolution(mContext);



		// Declared outside the try so that the catch block can assign them again from the
		// preferences.
		long lSessionStartTime;
		long lSessionEndTime;

		JSONObject jsonObject;

		final boolean firstCopy = bFirst;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("IMEI", strIMEI);
			// A null or empty MAC is sent as the literal string empty.
			if (!(strMac == null || strMac.isEmpty())) {
				jsonObject.put("MAC", strMac);
			} else {
				jsonObject.put("MAC", "empty");
			}
			jsonObject.put("MODEL", strPhoneModel);
			jsonObject.put("MANUFACTURER", strPhoneManufacturer);
			jsonObject.put("APPID", strAppID);
			jsonObject.put("CHANNELKEY", strChannelKey);
			jsonObject.put("VERSION", strVersion);
			jsonObject.put("PLATFORM", strSystemVersion);
			jsonObject.put("OPERATOR", strOperator);
			jsonObject.put("NET", strNetType);
			jsonObject.put("RESOLUTION", strResolution);

			SharedPreferences sharedPreferences = PreferencesFactory
					.GetPreferences(mContext);
			lSessionStartTime = sharedPreferences.getLong(
					m_session_start_time, 0);
			lSessionEndTime = sharedPreferences.getLong(m_session_end_time,
					0);
			final String strSessionID = sharedPreferences.getString(
					m_session_id, "");

			SharedPreferences UploadPreferences = PreferencesFactory
					.GetUpLoadPreferences(mContext);
			final String CurrentPageInfo = UploadPreferences.getString("page_list", "");
			final String lastSuccessTimeInfo = UploadPreferences
					.getString("last_success_time_info", "");

			String strStartTime;
			String strEndTime;
			String strRecordID = strSessionID;
			//根据上次的日志信息计算开始时间和结束时间
			if (lastSuccessTimeInfo != null && !lastSuccessTimeInfo.isEmpty()) {
				String[] strTimeInfo = lastSuccessTimeInfo.split(",");
				strStartTime = strTimeInfo[0];
				strEndTime = strTimeInfo[1];
				strRecordID = strTimeInfo[2];
			} else {
				strStartTime = Long.toString(lSessionStartTime);
				strEndTime = Long.toString(lSessionEndTime);
			}

			//获取上次日志信息，如果没有则用当前的时间和id
			JSONObject curRecord = new JSONObject();
			curRecord.put("SESSIONID", strRecordID);
			curRecord.put("STARTTIME", strStartTime);
			curRecord.put("ENDTIME", strEndTime);

			curRecord.put("PAGELIST", CurrentPageInfo);
			jsonObject.put("LASTRECORD", curRecord);

			//DATA内层数据
			JSONArray jsonArray = new JSONArray();

			// Queued records are separated by # and their fields by spaces: session id, start, end
			// and an optional page list. An empty queue splits into one empty string, which has
			// fewer than three fields and so adds no record.
			String CurrentUploadInfo = UploadPreferences.getString("upload_info", "");
			String[] strArryRecord = CurrentUploadInfo.split("#");
			//目前暂时只加上1000条数据
			int nLen = 0;
			// At most 1000 records go out per call; with 1002 queued, nLen is 1000 and the last
			// two stay behind.
			if(strArryRecord.length > 1000){
				nLen = 1000;
			}else{
				nLen = strArryRecord.length;
			}
			for (int i = 0; i < nLen ; i++) {
				String strCurrentRecord = strArryRecord[i];
				String[] strFeild = strCurrentRecord.split(" ");
				JSONObject record = new JSONObject();
				// Entries with fewer than three fields, such as the empty piece in front of a
				// leading #, are skipped.
				if(strFeild.length >= 3){
					record.put("SESSIONID", strFeild[0]);
					record.put("STARTTIME", strFeild[1]);
					record.put("ENDTIME", strFeild[2]);
					if(strFeild.length >= 4){
						record.put("PAGELIST", strFeild[3]);
					}
					jsonArray.put(record);
				}
			}

			jsonObject.put("DATA", jsonArray);
			// Records beyond nLen are rejoined with a leading #, so leftover records a and b give
			// #a#b. On success this replaces the queue, and with 1000 records or fewer it is an
			// empty string.
			final String strRemainInfo = nLen < strArryRecord.length
					? "#" + TextUtils.join("#", Arrays.copyOfRange(strArryRecord, nLen, strArryRecord.length)) : "";

			// The session this upload closes. A failure is answered later, when the next session
			// has already replaced it in the preferences.
			final String strSentInfo = Long.toString(lSessionStartTime) + "," + Long.toString(lSessionEndTime) + "," + strSessionID;
			AsyncHttpClient client = new AsyncHttpClient();
			String strInfo = jsonObject.toString();
			RequestParams params = new RequestParams();
			params.put("json", strInfo);
			// One retry, with 5000 ms of sleep between attempts.
			client.setMaxRetriesAndTimeout(1, 5000);
			// The path 1/app/info is appended directly to the base, so the base must end with a
			// slash; the payload travels as the json form field.
			client.post(PreferencesFactory.GetPreferences(mContext).getString("host", HOST) + "1/app/info", params,
		 			new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							// With bFirst false, the sent records leave the queue and the pending
							// session is cleared, so the next call reports the then-current
							// session as LASTRECORD.
							if (firstCopy == false) {
								SharedPreferences UploadPreferences = PreferencesFactory
										.GetUpLoadPreferences(mContext);
								SharedPreferences.Editor UploadEditor = UploadPreferences
										.edit();
								UploadEditor.putString("upload_info", strRemainInfo);
								UploadEditor.putString("last_success_time_info", "");
								UploadEditor.commit();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
							// A pending session that is already stored is kept, so repeated
							// failures never overwrite the oldest unsent one; otherwise the
							// session captured when the request was built is stored.
							if (firstCopy == false) {
								SharedPreferences UploadPreferences = PreferencesFactory
										.GetUpLoadPreferences(mContext);
								final String lastSuccessTimeInfo = UploadPreferences.getString(
										"last_success_time_info", "");
								if (lastSuccessTimeInfo == null
										|| lastSuccessTimeInfo.isEmpty()) {
									String lastSuccessInfo = strSentInfo;
									//保存会话时间信息，下次上传时用作上次记录
									SharedPreferences.Editor UploadEditor = UploadPreferences
											.edit();
									UploadEditor.putString(
											"last_success_time_info",
											lastSuccessInfo);
									UploadEditor.commit();
								}
							}
						}

					});
		} catch (Exception e) {
			// Any exception while building the payload ends here, for example a pending value with
			// fewer than three comma-separated parts. With bFirst false, the current session is
			// stored as pending, as in the no-network branch.
			if (firstCopy == false) {
				SharedPreferences UploadPreferences = PreferencesFactory.GetUpLoadPreferences(mContext);
				final String lastSuccessTimeInfo = UploadPreferences.getString("last_success_time_info", "");
				if (lastSuccessTimeInfo == null || lastSuccessTimeInfo.isEmpty()) {
					SharedPreferences sharedPreferences = PreferencesFactory.GetPreferences(mContext);
					lSessionStartTime = sharedPreferences.getLong(m_session_start_time, 0);
					lSessionEndTime = sharedPreferences.getLong(m_session_end_time, 0);
					String strSessionID = sharedPreferences.getString(m_session_id, "");
					String lastSuccessInfo = Long.toString(lSessionStartTime) + "," + Long.toString(lSessionEndTime) + ","+ strSessionID;
					//保存会话时间信息，下次上传时用作上次记录
					SharedPreferences.Editor UploadEditor = UploadPreferences.edit();
					UploadEditor.putString("last_success_time_info",lastSuccessInfo);
					UploadEditor.commit();
				}
			}
		}

		// The upload outcome arrives later in the handler, so this value does not reflect it.
		return 0;
	}

}
