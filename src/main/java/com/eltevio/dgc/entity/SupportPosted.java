/*
 * A mutable record of a user entry with uid, name, image id, address, phone and praise_time, the
 * time held as a string. addr and phone can be set but not read back here.
 */
package com.eltevio.dgc.entity;

public class SupportPosted {

	private String uid;
	private String name;
	private String img_id;
	private String addr;
	private String phone;
	private String praise_time;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg_id() {
		return img_id;
	}

	public void setImg_id(String img_id) {
		this.img_id = img_id;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPraise_time() {
		return praise_time;
	}

	public void setPraise_time(String praise_time) {
		this.praise_time = praise_time;
	}
}
