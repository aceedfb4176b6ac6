package com.eltevio.superlink.entity;

import com.ixmerel.tools.db.annotation.Id;

/**
 * A short link's page kept for offline showing, keyed on the link and its parameters (an md5).
 */
public class SuperLinkCacheEntity {

	@Id
	private String key;
	private String htmlMd5;
	private String htmlContent;
	private String htmlUrl;

	public void setKey(String key) {
		this.key = key;
	}

	public String getHtmlMd5() {
		return htmlMd5;
	}

	public void setHtmlMd5(String htmlMd5) {
		this.htmlMd5 = htmlMd5;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}
}
