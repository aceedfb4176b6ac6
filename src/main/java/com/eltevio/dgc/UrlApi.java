package com.eltevio.dgc;

import android.content.Context;
import android.text.TextUtils;

import com.eltevio.dgc.util.sp.SharedPrefUtils;

import selnotia.ixoshop.R;

/**
 * Server addresses. The base is the DNS url stored in SharedPrefUtils when there is one, else
 * R.string.base_url; a request's address is the base followed by its path string.
 */
public class UrlApi {

	/** Sent with super-link requests as secret_key. */
	public static final String SECRET_KEY = "selnotia_ixoshop";

	/** The server's base address, ending in "/". */
	public static String getBaseUrl(Context context) {
		String dnsUrl = SharedPrefUtils.getInstance().getDnsUrl();
		return TextUtils.isEmpty(dnsUrl) ? context.getString(R.string.base_url) : dnsUrl;
	}

	public static String getUrl(Context context, int rid) {
		return getBaseUrl(context) + context.getString(rid);
	}

	/** The wallet's requests, served by the same server. */
	public static String getCFUrl(Context context, int rid) {
		return getUrl(context, rid);
	}

	public static String getImgUrl(Context context, int rid, String imgId) {
		return getUrl(context, rid) + "?id=" + imgId;
	}

	public static String getImgUrl(Context context, int rid, String imgId, int w, int h) {
		return getImgUrl(context, rid, imgId) + "&w=" + w + "&h=" + h;
	}
}
