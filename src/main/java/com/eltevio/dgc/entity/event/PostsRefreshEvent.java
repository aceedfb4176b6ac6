/*
 * Carries one public action string, which is set by the constructor and stays writable.
 */
package com.eltevio.dgc.entity.event;

public class PostsRefreshEvent {

	public String action;

	public PostsRefreshEvent(String action) {
		this.action = action;
	}
}
