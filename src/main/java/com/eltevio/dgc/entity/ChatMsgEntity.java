/*
 * A mutable record of one chat message, built field by field through setters, so any field left
 * unset stays null or 0. Only uid, name, tx_id, msg and msg_new can be read back here. from_uid,
 * xkind, xlen, xid, msg_id and time can be set but have no getter in this class.
 */
package com.eltevio.dgc.entity;

public class ChatMsgEntity {

	private String uid;
	private String from_uid;
	private String name;
	private String tx_id;
	private String msg;
	private String xkind;
	private long xlen;
	private int xid;
	private int msg_id;
	private int msg_new;
	private long time;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTx_id() {
		return tx_id;
	}

	public void setTx_id(String tx_id) {
		this.tx_id = tx_id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setXkind(String xkind) {
		this.xkind = xkind;
	}

	public void setXlen(long xlen) {
		this.xlen = xlen;
	}

	public void setXid(int xid) {
		this.xid = xid;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public int getMsg_new() {
		return msg_new;
	}

	public void setMsg_new(int msg_new) {
		this.msg_new = msg_new;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
