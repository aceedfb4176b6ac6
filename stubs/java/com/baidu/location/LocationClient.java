package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Baidu location's client, a device that can't be had here: on start() and on each
// requestLocation() it reports, on the main thread, the place given by the system properties
// device.location.lat / .lng / .addr / .street / .poi (or setPlace); default: People's Square, Shanghai.
public class LocationClient {
	public static final String LAT = "device.location.lat";
	public static final String LNG = "device.location.lng";
	public static final String ADDR = "device.location.addr";
	public static final String STREET = "device.location.street";
	public static final String POI = "device.location.poi";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public static void setPlace(double lat, double lng, String addr, String street, String poi) {
		System.setProperty(LAT, String.valueOf(lat));
		System.setProperty(LNG, String.valueOf(lng));
		System.setProperty(ADDR, addr);
		System.setProperty(STREET, street);
		System.setProperty(POI, poi);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	// 0: a fix is on its way; 1: the client is not started.
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		boolean withAddr = "all".equals(option.addrType);
		final BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty(LAT, "31.2304")),
				Double.parseDouble(System.getProperty(LNG, "121.4737")),
				withAddr ? System.getProperty(ADDR, "上海市黄浦区人民大道") : null,
				withAddr ? System.getProperty(STREET, "人民大道") : null,
				withAddr ? System.getProperty(POI, "人民广场") : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
