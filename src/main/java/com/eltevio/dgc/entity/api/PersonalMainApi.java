package com.eltevio.dgc.entity.api;

public class PersonalMainApi {

	private String uid;
	private String nick;
	private String disabletalk;

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getDisabletalk() {
		return disabletalk;
	}

	public void setDisabletalk(String disabletalk) {
		this.disabletalk = disabletalk;
	}
}
