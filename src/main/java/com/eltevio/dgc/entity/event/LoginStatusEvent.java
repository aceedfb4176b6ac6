/*
 * Carries one public action string, which is assigned directly because no constructor takes it.
 */
package com.eltevio.dgc.entity.event;

public class LoginStatusEvent {

	public String action;
}
