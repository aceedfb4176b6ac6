/*
 * A read-only pair of a kind_id and its kind string.
 */
package com.eltevio.dgc.entity;

public class NaviEntity {

	private String kind_id;
	private String kind;

	public String getKind_id() {
		return kind_id;
	}

	public String getKind() {
		return kind;
	}
}
