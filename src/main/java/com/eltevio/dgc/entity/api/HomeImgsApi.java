/*
 * Reply with a ret flag and a list of MainImgsInfo, both read-only here.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.MainImgsInfo;

import java.util.List;

public class HomeImgsApi {

	private boolean ret;
	private List<MainImgsInfo> list;

	public boolean isRet() {
		return ret;
	}

	public List<MainImgsInfo> getList() {
		return list;
	}
}
