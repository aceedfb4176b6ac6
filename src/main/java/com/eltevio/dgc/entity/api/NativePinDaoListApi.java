/*
 * Holds only a list of NativePindaoInfo, with no ret flag and no message, unlike the other replies
 * here.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.NativePindaoInfo;

import java.util.List;

public class NativePinDaoListApi {

	private List<NativePindaoInfo> list;

	public List<NativePindaoInfo> getList() {
		return list;
	}
}
