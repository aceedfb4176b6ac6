/*
 * Reply with a settable ret flag and a read-only list of PindaoInfo, the same element type that
 * PinDaoListApi uses.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.PindaoInfo;

import java.util.List;

public class SectionNewsApi {

	private boolean ret;
	private List<PindaoInfo> list;

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public List<PindaoInfo> getList() {
		return list;
	}
}
