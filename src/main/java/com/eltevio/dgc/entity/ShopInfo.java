/*
 * A read-only record of a shop: name, image id, notice, address and an int distance.
 */
package com.eltevio.dgc.entity;

public class ShopInfo {

	private String name;
	private String img_id;
	private String shop_notice;
	private String address;
	private int distance;

	public String getName() {
		return name;
	}

	public String getImg_id() {
		return img_id;
	}

	public String getShop_notice() {
		return shop_notice;
	}

	public String getAddress() {
		return address;
	}

	public int getDistance() {
		return distance;
	}
}
