/*
 * Read-only holder of an int id and a page map from text keys to values of any type, with no
 * setters.
 */
package com.eltevio.dgc.entity;

import java.util.Map;

public class TabsInfo {

	private int id;
	private Map<String, Object> page;

	public int getId() {
		return id;
	}

	public Map<String, Object> getPage() {
		return page;
	}
}
