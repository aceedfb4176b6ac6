/*
 * Order description that SuperLinkJS.pay builds with Gson from a page's JSON. It then puts the
 * object into the payment screen's Intent as an extra keyed by SuperLinkJS's class name.
 * Implementing Serializable is what lets Intent.putExtra carry it. It holds the app kind, uid,
 * currency id and type, title, info, order name, param, money and integral, a details link and a
 * callback link, the diy labels, and the order lines. All fields are strings and read-only, so
 * money and integral stay text.
 */
package com.eltevio.dgc.entity.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PointsPayApi implements Serializable {

	private String app_kind;
	private String uid;
	private String currency_id;
	private String currency_type;
	private String title;
	private String info;
	private String order_name;
	private String param;
	private String money;
	private String integral;
	private String detailsUrl;
	private String callback_url;
	private String diy_title;
	private String diy_name;
	private String diy_money;
	private String diy_sure_text;
	// the order lines, each a set of name/value texts
	private List<Map<String, String>> list;

	public String getApp_kind() {
		return app_kind;
	}

	public String getUid() {
		return uid;
	}

	public String getCurrency_id() {
		return currency_id;
	}

	public String getCurrency_type() {
		return currency_type;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getOrder_name() {
		return order_name;
	}

	public String getParam() {
		return param;
	}

	public String getMoney() {
		return money;
	}

	public String getIntegral() {
		return integral;
	}

	public String getDetailsUrl() {
		return detailsUrl;
	}

	public String getCallback_url() {
		return callback_url;
	}

	public String getDiy_title() {
		return diy_title;
	}

	public String getDiy_name() {
		return diy_name;
	}

	public String getDiy_money() {
		return diy_money;
	}

	public String getDiy_sure_text() {
		return diy_sure_text;
	}

	public List<Map<String, String>> getList() {
		return list;
	}
}
