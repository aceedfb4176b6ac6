/*
 * A read-only record of one shop service, with its price kept as a string rather than a number.
 */
package com.eltevio.dgc.entity;

public class ShopServicesInfo {

	private String service_id;
	private String name;
	private String img_id;
	private String info;
	private String price;

	public String getService_id() {
		return service_id;
	}

	public String getName() {
		return name;
	}

	public String getImg_id() {
		return img_id;
	}

	public String getInfo() {
		return info;
	}

	public String getPrice() {
		return price;
	}
}
