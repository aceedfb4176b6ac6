/*
 * Reply with a ret flag, a not_have flag and a list of NearUser, all three read-only.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.NearUser;

import java.util.List;

public class NearUsersApi {

	private boolean ret;
	private boolean not_have;
	private List<NearUser> list;

	public boolean isRet() {
		return ret;
	}

	public boolean isNot_have() {
		return not_have;
	}

	public List<NearUser> getList() {
		return list;
	}
}
