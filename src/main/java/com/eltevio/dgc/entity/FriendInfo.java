/*
 * A mutable record of one contact: ids, names, contact details, a description, a long time and an
 * int group. It is filled through setters, and any field left unset stays null or 0.
 */
package com.eltevio.dgc.entity;

public class FriendInfo {

	private String uid;
	private String name;
	private String nick;
	private String tx_id;
	private String phone;
	private String short_num;
	private String email;
	private String qq;
	private String home_addr;
	private String desc;
	/**
	 * The contact fields phone, short_num, email, qq, home_addr and desc, together with time, can
	 * be set but are not read back in this class.
	 */
	private long time;
	private int group;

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

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getTx_id() {
		return tx_id;
	}

	public void setTx_id(String tx_id) {
		this.tx_id = tx_id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setShort_num(String short_num) {
		this.short_num = short_num;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setHome_addr(String home_addr) {
		this.home_addr = home_addr;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Since group is an int, a contact whose group was never set reads back as group 0.
	 */
	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}
}
