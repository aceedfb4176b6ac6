/*
 * Gets the device position through the Baidu location client. The constructor sets up
 * network-first positioning with WGS84 coordinates and address data, starts the client and asks
 * for a fix. The listener stores each fix in location. On the first fix, or when isRequest is set,
 * it copies latitude, longitude and address into public fields and saves them to SharedPrefUtils.
 */
package com.eltevio.dgc.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

/**
 * 定位类，获取定位信息
 * 
 */
public class GPSUtil {

	private Context context;
	private LocationClient mLocClient;
	public BDLocation location;
	private final String BD_KEY = "YOUR_BAIDU_MAP_KEY";
	private boolean isRequest = false;
	private boolean isFirstLoc = true;

	/**
	 * context must be an Activity, because it is cast to Activity to reach the application
	 * context; any other Context throws ClassCastException.
	 */
	public GPSUtil(Context context) {

		this.context = context;
		// 定位初始化
		mLocClient = new LocationClient(((Activity) context)
				.getApplicationContext());
		mLocClient.registerLocationListener(new MayLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 不打开gps
		option.setPriority(2); // 设置定位优先级:网络优先
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("wgs84ll");// 返回的定位结果是WGS84经纬度
		// 600000 ms is a 10-minute repeat interval, until the first fix stops the client.
		option.setScanSpan(600000);// 设置发起定位请求的间隔时间为600000ms
		option.disableCache(false);// 启用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.start();
		// requestLocation is sent only when start has taken effect; otherwise the failure is just
		// logged.
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.requestLocation();
		else
			Log.d("LocSDK3", "locClient is null or not started");
	}

	public class MayLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, leaving the previous location and the client state
			// unchanged.
			if (location == null)
				return;
			GPSUtil.this.location = location;
			// Only the first fix, or an explicit request, is saved to preferences; then the client
			// stops, as later periodic fixes would only update the location field.
			if (isFirstLoc || isRequest) {
				showPopupOverlay(location);
				// 只定位一次,此处用于用户点击定位时响应
				isRequest = false;
			}
			isFirstLoc = false;
			// Runs after every non-null fix, whatever the flags are.
			mLocClient.stop();
		}

		@Override
		public void onReceivePoi(BDLocation poilocation) {
		}
	}

	public String address;
	public double lat;
	public double lng;

	/**
	 * Fills the public lat, lng and address fields, then saves them; the coordinates are stored as
	 * strings.
	 */
	private void showPopupOverlay(BDLocation location) {
		lat = location.getLatitude();
		lng = location.getLongitude();
		address = location.getAddrStr();
		String street = location.getStreet();
		String poi = location.getPoi();
		Log.e("这个ＰＯＩ是什么：", poi + ":" + street);

		SharedPrefUtils preferenceUtil = SharedPrefUtils.getInstance();
		preferenceUtil.putAddress(this.address);
		preferenceUtil.putLatitude(this.lat + "");
		preferenceUtil.putLongitude(this.lng + "");

		Log.e("2014-10-10经纬度", "经纬度：" + this.lat + "," + this.lng);
		Log.e("2014-10-10地址", "地址：" + this.address);
	}

	private Toast mToast;

	/**
	 * Reuses a single Toast, so repeated calls replace its text instead of stacking new toasts.
	 */
	private void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
}
