package com.tencent.connect.auth;

// Stand-in for the QQ SDK's session token: the signed-in openid and access token, valid until
// the expiry that sign-in gave.
public class QQToken {
	private String openId;
	private String accessToken;
	private long expiresAt;

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresInSeconds) {
		this.accessToken = accessToken;
		this.expiresAt = accessToken == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}
}
