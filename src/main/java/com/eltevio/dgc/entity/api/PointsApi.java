/*
 * Read-only reply with a ret flag, a msg, a currency name and a sum that is kept as text.
 */
package com.eltevio.dgc.entity.api;

public class PointsApi {

	private boolean ret;
	private String msg;
	private String currency_name;
	private String sum;

	public boolean isRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getCurrency_name() {
		return currency_name;
	}

	public String getSum() {
		return sum;
	}
}
