/*
 * Holder that can only be written: app_kind and phone have setters but no getters here.
 */
package com.eltevio.dgc.entity.api;

public class SmsCode2Api {

	private String app_kind;
	private String phone;

	public void setApp_kind(String app_kind) {
		this.app_kind = app_kind;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
