package com.eltevio.dgc.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltevio.dgc.activity.MoreInfoWebViewActivity;

import selnotia.lbbs.LbbsPostViewActivity;

/**
 * Opening a list row: a row that carries a url is a web page (MoreInfoWebViewActivity, url under
 * "load_url" in the "data" bundle), any other row is a post.
 */
public class ActivityUtil {

	public static void startToPostsDetailsOrWebView(Context context, String url, String post_id) {
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(url)) {
			intent.setClass(context, MoreInfoWebViewActivity.class);
			Bundle data = new Bundle();
			data.putString("load_url", url);
			intent.putExtra("data", data);
		} else {
			intent.setClass(context, LbbsPostViewActivity.class);
			intent.putExtra("post_id", post_id);
		}
		context.startActivity(intent);
	}
}
