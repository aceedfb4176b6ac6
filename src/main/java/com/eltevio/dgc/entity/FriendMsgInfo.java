/*
 * A read-only record of one friend message, with string fields for its ids and text and longs for
 * xlen and time; nothing here sets them.
 */
package com.eltevio.dgc.entity;

public class FriendMsgInfo {

	private String msg_id;
	private String uid;
	private String tx_id;
	private String msg;
	private String xking;
	private String xId;
	private long xlen;
	private long time;

	public String getMsg_id() {
		return msg_id;
	}

	public String getUid() {
		return uid;
	}

	public String getTx_id() {
		return tx_id;
	}

	public String getMsg() {
		return msg;
	}

	public String getXking() {
		return xking;
	}

	public String getxId() {
		return xId;
	}

	public long getXlen() {
		return xlen;
	}

	public long getTime() {
		return time;
	}
}
