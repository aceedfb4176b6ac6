/*
 * Reply with a ret flag and msg, plus a user's uid, nick, tx_id, desc and disabletalk text. Only
 * disabletalk has a setter, so it is the one value that code can change after the object is
 * filled.
 */
package com.eltevio.dgc.entity.api;

public class PersonalMainApi {

	private boolean ret;
	private String msg;
	private String uid;
	private String nick;
	private String tx_id;
	private String desc;
	private String disabletalk;

	public boolean isRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getTx_id() {
		return tx_id;
	}

	public String getDesc() {
		return desc;
	}

	public String getDisabletalk() {
		return disabletalk;
	}

	public void setDisabletalk(String disabletalk) {
		this.disabletalk = disabletalk;
	}
}
