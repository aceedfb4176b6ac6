package com.eltevio.dgc.entity;

import com.ixmerel.tools.db.annotation.Id;

/**
 * A cached response body, keyed on the request it answered (see setHttpKey).
 */
public class HttpCacheEntity {

	@Id
	private String url;
	private String result;

	/**
	 * The cache key of a request: its url and its parameter text, so the same url with other
	 * parameters (another page, another user) is cached apart.
	 */
	public static String setHttpKey(String url, String paramsStr) {
		return url + "?" + paramsStr;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
