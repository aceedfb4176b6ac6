package com.eltevio.superlink.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer about a short link. prevalue and nextvalue are JSON texts inside the answer
 * (prevalue a LinkImgApi for an "img" preview, nextvalue an object with the page's "url").
 */
public class SuperLinkApi {

	private boolean ret;
	private String msg;
	private String oc_token;
	private String oc_token_msg;
	private String link_name;
	private String preview;
	private String prevalue;
	private String prepm;
	private String nextview;
	private String nextvalue;
	private String nextpm;
	private boolean need_update;
	private String html_md5;

	public boolean isRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getOc_token() {
		return oc_token;
	}

	public String getOc_token_msg() {
		return oc_token_msg;
	}

	public String getLink_name() {
		return link_name;
	}

	public String getPreview() {
		return preview;
	}

	public String getPrevalue() {
		return prevalue;
	}

	public String getPrepm() {
		return prepm;
	}

	public String getNextview() {
		return nextview;
	}

	public Map<String, Object> getNextvalueToMap() {
		if (nextvalue == null) {
			return new HashMap<String, Object>();
		}
		return new Gson().fromJson(nextvalue, new TypeToken<Map<String, Object>>() {
		}.getType());
	}

	public String getNextpm() {
		return nextpm;
	}

	public boolean isNeed_update() {
		return need_update;
	}

	public String getHtml_md5() {
		return html_md5;
	}
}
