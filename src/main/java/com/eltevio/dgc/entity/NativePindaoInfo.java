/*
 * A channel record whose fields are all strings: id, kind, title, description, image id and two
 * counts. Of these, only kind and title have setters.
 */
package com.eltevio.dgc.entity;

public class NativePindaoInfo {

	private String id;
	private String kind;
	private String title;
	private String desc;
	private String img_id;
	private String user_num;
	private String post_num;

	public String getId() {
		return id;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg_id() {
		return img_id;
	}

	public String getUser_num() {
		return user_num;
	}

	public String getPost_num() {
		return post_num;
	}
}
