/*
 * A read-only record of a latest post: author uid, name and tx_id, kind_id, title, content, cs and
 * save_time, all kept as strings.
 */
package com.eltevio.dgc.entity;

public class LastPosts {

	private String uid;
	private String user_name;
	private String tx_id;
	private String kind_id;
	private String title;
	private String content;
	private String cs;
	private String save_time;

	public String getUid() {
		return uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getTx_id() {
		return tx_id;
	}

	public String getKind_id() {
		return kind_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCs() {
		return cs;
	}

	public String getSave_time() {
		return save_time;
	}
}
