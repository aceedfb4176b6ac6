/*
 * Carries one reported location's coordinates and address fields, set once by a same-package
 * constructor.
 */
package com.baidu.location;

// Stand-in for Baidu location's fix: the place that LocationClient read from its setting.
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String street;
	private final String poi;

	BDLocation(double latitude, double longitude, String addrStr, String street, String poi) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.street = street;
		this.poi = poi;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getStreet() {
		return street;
	}

	public String getPoi() {
		return poi;
	}
}
