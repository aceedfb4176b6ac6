package com.baidu.location;

// Stand-in for Baidu location's listener: LocationClient reports the device's place to it.
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
