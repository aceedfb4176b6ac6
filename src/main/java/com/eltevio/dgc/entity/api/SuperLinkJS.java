package com.eltevio.dgc.entity.api;

import com.ixmerel.tools.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperLinkJS {

	/**
	 * A message for a page's script callback, as JSON: {"msg":text}.
	 */
	public static String getMsgJson(String text) {
		JSONObject json = new JSONObject();
		try {
			json.put("msg", text);
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return json.toString();
	}
}
