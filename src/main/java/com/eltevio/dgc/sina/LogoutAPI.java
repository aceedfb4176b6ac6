/*
 * Holds the Weibo OAuth2 endpoint used to revoke an access token.
 */
package com.eltevio.dgc.sina;

/**
 * <p>注销当前用户的access token。</p>
 */
public class LogoutAPI extends AbsOpenAPI {
	
	private static final String REVOKE_OAUTH_URL =
			"https://api.weibo.com/oauth2/revokeoauth2";
	
}
