/*
 * Reply holding a ret flag and a list of ChannelClassInfo entries, each made of a class id and a
 * class name.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.event.ChannelClassInfo;

import java.util.List;

public class ChannelClassListApi {

	private boolean ret;
	private List<ChannelClassInfo> list;

	public boolean isRet() {
		return ret;
	}

	public List<ChannelClassInfo> getList() {
		return list;
	}
}
