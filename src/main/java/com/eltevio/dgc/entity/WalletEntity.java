/*
 * Serializable read-only holder of a currency's name, its int type and its sum, which is kept as
 * text rather than as a number.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

public class WalletEntity implements Serializable {

	private String currency_name;
	private int currency_type;
	private String sum;

	public String getCurrency_name() {
		return currency_name;
	}

	public int getCurrency_type() {
		return currency_type;
	}

	public String getSum() {
		return sum;
	}
}
