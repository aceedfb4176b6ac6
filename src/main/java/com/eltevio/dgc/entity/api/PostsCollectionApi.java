/*
 * Reply with a ret flag, a msg, a not_have flag, a list of PostsSimpleInfo and a list of ActFlag.
 * ret and msg have setters, while not_have and both lists are read-only.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.ActFlag;

import java.util.List;

public class PostsCollectionApi {

	private boolean ret;
	private String msg;
	private boolean not_have;
	private List<PostsSimpleInfo> list;
	private List<ActFlag> act_flag;

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isNot_have() {
		return not_have;
	}

	public List<PostsSimpleInfo> getList() {
		return list;
	}

	public List<ActFlag> getAct_flag() {
		return act_flag;
	}
}
