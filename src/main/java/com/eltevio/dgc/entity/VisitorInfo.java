/*
 * Read-only record with a name, a tx_id, a creator flag, an int pm, a disabletalk text and a long
 * save_time, all without setters.
 */
package com.eltevio.dgc.entity;

public class VisitorInfo {

	private String name;
	private String tx_id;
	private boolean creator;
	private int pm;
	private String disabletalk;
	private long save_time;

	public String getName() {
		return name;
	}

	public String getTx_id() {
		return tx_id;
	}

	public boolean isCreator() {
		return creator;
	}

	public int getPm() {
		return pm;
	}

	public String getDisabletalk() {
		return disabletalk;
	}

	public long getSave_time() {
		return save_time;
	}
}
