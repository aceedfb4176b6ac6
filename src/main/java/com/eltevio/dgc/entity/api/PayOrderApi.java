/*
 * Read-only reply for an order: a ret flag, a msg, and the order's sn, name, detail and pay_money.
 * Every field is a string, so the amount is text and not a number.
 */
package com.eltevio.dgc.entity.api;

public class PayOrderApi {

	private boolean ret;
	private String msg;
	private String order_sn;
	private String order_name;
	private String order_detail;
	private String pay_money;

	public boolean isRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_name() {
		return order_name;
	}

	public String getOrder_detail() {
		return order_detail;
	}

	public String getPay_money() {
		return pay_money;
	}
}
