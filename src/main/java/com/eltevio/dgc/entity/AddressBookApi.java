/*
 * An address book reply: a ret flag and the list of friends.
 */
package com.eltevio.dgc.entity;

import java.util.List;

public class AddressBookApi {

	private boolean ret;
	private List<FriendInfo> list;

	public boolean isRet() {
		return ret;
	}

	public List<FriendInfo> getList() {
		return list;
	}
}
