/*
 * A read-only record of a recommended friend: name, tx_id and dynamic text.
 */
package com.eltevio.dgc.entity;

public class RecommendFriends {

	private String name;
	private String tx_id;
	private String dynamic;

	public String getName() {
		return name;
	}

	public String getTx_id() {
		return tx_id;
	}

	public String getDynamic() {
		return dynamic;
	}
}
