package com.baidu.location;

// Stand-in for Baidu location's options. Only the address type changes a fix here ("all" gives the
// address, street and POI); the rest are kept as asked.
public class LocationClientOption {
	boolean openGps;
	int priority;
	String addrType;
	String coorType;
	int scanSpan;
	boolean disableCache;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}
}
