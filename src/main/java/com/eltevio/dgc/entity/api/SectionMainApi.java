package com.eltevio.dgc.entity.api;

public class SectionMainApi {

	private String kind;
	private String today_num;

	public String getKind() {
		return kind;
	}

	public String getToday_num() {
		return today_num;
	}
}
