package com.eltevio.dgc.entity;

/**
 * A home tab. Keyed on a generated id, not on flag: the table reads back in id order, which is the
 * tab order, so a new order is saved by moving flag and tab_name between the rows.
 */
public class ScrollTabsEntity {

	private int id;
	private String flag;
	private String tab_name;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getTab_name() {
		return tab_name;
	}

	public void setTab_name(String tab_name) {
		this.tab_name = tab_name;
	}
}
