/*
 * A read-only record of a recommendation: kind, description, image id, counts as strings, an int
 * distance and an address; distance reads 0 when never filled.
 */
package com.eltevio.dgc.entity;

public class RecommendInfo {

	private String kind;
	private String desc;
	private String img_id;
	private String user_num;
	private String recom_num;
	private int distance;
	private String address;

	public String getKind() {
		return kind;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg_id() {
		return img_id;
	}

	public String getUser_num() {
		return user_num;
	}

	public String getRecom_num() {
		return recom_num;
	}

	public int getDistance() {
		return distance;
	}

	public String getAddress() {
		return address;
	}
}
