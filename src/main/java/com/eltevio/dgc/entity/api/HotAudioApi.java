/*
 * Reply with a ret flag, a msg text and a list of AudioInfo. ret and msg can be set as well as
 * read, but the list is read-only.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.AudioInfo;

import java.util.List;

public class HotAudioApi {

	private boolean ret;
	private String msg;
	private List<AudioInfo> list;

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

	public List<AudioInfo> getList() {
		return list;
	}
}
