package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperLinkCsApi {

	/**
	 * The stored location as the JSON text that short-link requests send as "gps", with the keys
	 * the app's other requests use: {"gps_lng":..,"gps_lat":..,"addr":..}. A value not stored
	 * yet is left out.
	 */
	public static String getGPSJSon() {
		SharedPrefUtils spu = SharedPrefUtils.getInstance();
		JSONObject json = new JSONObject();
		try {
			json.put("gps_lng", spu.getLongitude());
			json.put("gps_lat", spu.getLatitude());
			json.put("addr", spu.getAddress());
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return json.toString();
	}
}
