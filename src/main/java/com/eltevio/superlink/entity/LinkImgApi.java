/*
 * A picture's id and its width and height, exposed through getters only.
 */
package com.eltevio.superlink.entity;

public class LinkImgApi {

	private String img_id;
	private int w;
	private int h;

	public String getImg_id() {
		return img_id;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}
}
