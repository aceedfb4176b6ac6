package cn.sharesdk.framework;

import android.content.Context;

// Stand-in for ShareSDK's entry point (no sharing service can be reached here): it keeps the app
// key that OnekeyShare.show records with each share.
public class ShareSDK {
	private static String appKey;

	public static void initSDK(Context context, String key) {
		appKey = key;
	}

	public static String getAppKey() {
		return appKey;
	}
}
