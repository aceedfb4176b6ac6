/*
 * Reply with a ret flag, a not_have flag and a list of ChatMsgEntity. Nothing here gives the list
 * a default, so it stays null until it is set.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.ChatMsgEntity;

import java.util.List;

public class ChatMsgApi {

	private boolean ret;
	private boolean not_have;
	private List<ChatMsgEntity> list;

	public boolean isRet() {
		return ret;
	}

	public boolean isNot_have() {
		return not_have;
	}

	public List<ChatMsgEntity> getList() {
		return list;
	}
}
