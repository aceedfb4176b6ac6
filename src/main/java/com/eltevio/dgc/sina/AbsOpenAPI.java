package com.eltevio.dgc.sina;

/**
 * Base of the Weibo open API requests (LogoutAPI); the app calls none of its requests.
 */
public abstract class AbsOpenAPI {
}
