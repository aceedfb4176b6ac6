/*
 * A read-only pair of a title and an image id.
 */
package com.eltevio.dgc.entity;

public class LifeListInfo {

	private String title;
	private String img_id;

	public String getTitle() {
		return title;
	}

	public String getImg_id() {
		return img_id;
	}
}
