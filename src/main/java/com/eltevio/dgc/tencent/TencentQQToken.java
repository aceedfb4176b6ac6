package com.eltevio.dgc.tencent;

/**
 * The QQ sign-in result that TencentQQHelper keeps: the openid, its access token and how long the
 * token lasts (seconds, as the SDK gives it).
 */
public class TencentQQToken {
	private String openid;
	private String access_token;
	private String expires_in;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
}
