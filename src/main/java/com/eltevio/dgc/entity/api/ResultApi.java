/*
 * Plain reply made of a ret flag and a msg. FriendMsgActivity parses its send result into this
 * type and toasts msg when ret is false.
 */
package com.eltevio.dgc.entity.api;

public class ResultApi {

	private boolean ret;
	private String msg;

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
