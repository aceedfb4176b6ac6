/*
 * Carries one public, mutable int, fromActivityId, which is set directly because there is no
 * constructor or accessor.
 */
package com.eltevio.dgc.entity.event;

public class JSEvent {

	public int fromActivityId;
}
