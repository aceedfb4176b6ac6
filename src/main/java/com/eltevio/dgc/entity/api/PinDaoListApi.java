/*
 * Reply with a ret flag, a msg, a not_have flag and a list of PindaoInfo. ret and msg have
 * setters; not_have and the list are read-only.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.PindaoInfo;

import java.util.List;

public class PinDaoListApi {

	private boolean ret;
	private String msg;
	private boolean not_have;
	private List<PindaoInfo> list;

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

	public boolean isNot_have() {
		return not_have;
	}

	public List<PindaoInfo> getList() {
		return list;
	}
}
