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

	/** The host of short links, as posts write them: http://cs.example/<code>. */
	public static final String CS_LINK_HOST = "http://cs.example/";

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

	/**
	 * Where a short link is asked: on the server that the DNS url names when one is stored (its
	 * cs_link_url path followed by the code), else at the short links' own host.
	 */
	public static String getCsUrl(Context context, String link) {
		String dnsUrl = SharedPrefUtils.getInstance().getDnsUrl();
		if (TextUtils.isEmpty(dnsUrl) || !link.startsWith(CS_LINK_HOST)) {
			return link;
		}
		return dnsUrl + context.getString(R.string.cs_link_url) + link.substring(CS_LINK_HOST.length());
	}
}
