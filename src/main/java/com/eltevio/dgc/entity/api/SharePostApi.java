/*
 * Read-only reply with a ret flag and a url text.
 */
package com.eltevio.dgc.entity.api;

public class SharePostApi {

	private boolean ret;
	private String url;

	public boolean isRet() {
		return ret;
	}

	public String getUrl() {
		return url;
	}
}
