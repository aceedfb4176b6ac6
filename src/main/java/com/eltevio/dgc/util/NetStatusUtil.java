/*
 * Reports connectivity from ConnectivityManager in two forms: a label that prefers Wi-Fi and an
 * int code that prefers mobile. With both connected, they give "WIFI" and MOBILE_STATUS
 * respectively.
 */
package com.eltevio.dgc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.ixmerel.tools.utils.LogUtils;

public class NetStatusUtil {

	// 没有网络
	public static final int UNKOWN_STATUS = -1;
	// 移动网络
	public static final int MOBILE_STATUS = 1;
	// 无线网络
	public static final int WIFI_STATUS = 2;

	/**
	 * Gives "WIFI", then "2G/3G", then "No", checking only isConnected, so a network that is still
	 * connecting counts as "No". "UnKnown" is returned only when the connectivity service is null.
	 */
	public static String getNetStatus(Context context) {
		String netStatus = "UnKnown";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
				netStatus = "WIFI";
			} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
				netStatus = "2G/3G";
			} else {
				netStatus = "No";
			}
			LogUtils.i(netStatus);
		}
		return netStatus;
	}

	/**
	 * 网络状态 没有网络 -1 移动网络 1 无线网络 2 都连接上时取移动网络
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetworkState(Context context) {
		// Stays UNKOWN_STATUS (-1) when cm is null or neither network is connected or connecting;
		// a missing NetworkInfo is treated as State.UNKNOWN.
		int stateCode = UNKOWN_STATUS;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			State mob = mobNetInfo != null ? mobNetInfo.getState() : State.UNKNOWN;
			State wifi = wifiNetInfo != null ? wifiNetInfo.getState() : State.UNKNOWN;
			if (mob == State.CONNECTED || mob == State.CONNECTING) {
				stateCode = MOBILE_STATUS;
			} else if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
				stateCode = WIFI_STATUS;
			}
		}
		return stateCode;
	}
}
