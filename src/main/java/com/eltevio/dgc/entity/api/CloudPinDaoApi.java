/*
 * Reply with a ret flag, an int version and its list kept as one unparsed string.
 */
package com.eltevio.dgc.entity.api;

public class CloudPinDaoApi {

	private boolean ret;
	private int ver;
	private String list;

	public boolean isRet() {
		return ret;
	}

	public int getVer() {
		return ver;
	}

	public String getList() {
		return list;
	}
}
