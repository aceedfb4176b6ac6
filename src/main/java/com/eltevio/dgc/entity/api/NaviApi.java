/*
 * Reply with a ret flag and a list of NaviEntity, both read-only here.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.NaviEntity;

import java.util.List;

public class NaviApi {

	private boolean ret;
	private List<NaviEntity> list;

	public boolean isRet() {
		return ret;
	}

	public List<NaviEntity> getList() {
		return list;
	}
}
