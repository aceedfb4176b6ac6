/*
 * A mutable record of one friend request: mf_id, uid, user_name, tx_id, an int flag and a long
 * time, each with a getter and a setter.
 */
package com.eltevio.dgc.entity;

public class FriendReqInfo {

	private String mf_id;
	private String uid;
	private String user_name;
	private String tx_id;
	/**
	 * The values flag may take are not defined here; it reads 0 until set.
	 */
	private int flag;
	private long time;

	public String getMf_id() {
		return mf_id;
	}

	public void setMf_id(String mf_id) {
		this.mf_id = mf_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getTx_id() {
		return tx_id;
	}

	public void setTx_id(String tx_id) {
		this.tx_id = tx_id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
