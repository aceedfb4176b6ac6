/*
 * Read-only reply with a ret flag, a msg, a not_have flag and a list of WalletTipsEntity records.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.WalletTipsEntity;

import java.util.List;

public class WalletTipsApi {

	private boolean ret;
	private String msg;
	private boolean not_have;
	private List<WalletTipsEntity> list;

	public boolean isRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public boolean isNot_have() {
		return not_have;
	}

	public List<WalletTipsEntity> getList() {
		return list;
	}
}
