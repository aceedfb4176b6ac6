/*
 * Read-only reply with a ret flag and a session_id text.
 */
package com.eltevio.dgc.entity.api;

public class SessionIdApi {

	private boolean ret;
	private String session_id;

	public boolean isRet() {
		return ret;
	}

	public String getSession_id() {
		return session_id;
	}
}
