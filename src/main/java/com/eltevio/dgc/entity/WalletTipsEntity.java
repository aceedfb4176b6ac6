/*
 * Read-only record of one message: id, title, content, a url and an int creation time.
 * WalletTipsApi carries a list of these.
 */
package com.eltevio.dgc.entity;

public class WalletTipsEntity {

	private String msg_id;
	private String msg_title;
	private String msg_content;
	private String url;
	private int create_time_i;

	public String getMsg_id() {
		return msg_id;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public String getUrl() {
		return url;
	}

	public int getCreate_time_i() {
		return create_time_i;
	}
}
