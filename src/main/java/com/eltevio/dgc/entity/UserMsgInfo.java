/*
 * Holds one message for display: two Drawables, the message text, an extra kind and length, and a
 * time. Only bIsOwner is public and writable; every other field has a getter only.
 */
package com.eltevio.dgc.entity;

import android.graphics.drawable.Drawable;

public class UserMsgInfo {

	public boolean bIsOwner;
	private String tx_id;
	private Drawable tx;
	private Drawable nmBmp;
	private String msg;
	private String xkind;
	private long xlen;
	private long time;

	public String getTx_id() {
		return tx_id;
	}

	public Drawable getTx() {
		return tx;
	}

	public Drawable getNmBmp() {
		return nmBmp;
	}

	public String getMsg() {
		return msg;
	}

	public String getXkind() {
		return xkind;
	}

	public long getXlen() {
		return xlen;
	}

	public long getTime() {
		return time;
	}
}
