/*
 * Carries one public action string, which is given at construction and can still be written
 * afterwards.
 */
package com.eltevio.dgc.entity.event;

public class PindaoListEvent {

	public String action;

	public PindaoListEvent(String action) {
		this.action = action;
	}
}
