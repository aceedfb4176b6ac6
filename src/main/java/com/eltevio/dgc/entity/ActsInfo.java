/*
 * A Serializable record of a post's ids, owner, subject, image id and creation time. It has no
 * setters or constructor, so a field never filled from outside reads back as null or 0.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

public class ActsInfo implements Serializable {

	private String post_id;
	private String uid;
	private String owner_uid;
	private String owner_name;
	private String kind_id;
	private String subject;
	private String img_id;
	private long create_time;

	public String getPost_id() {
		return post_id;
	}

	public String getUid() {
		return uid;
	}

	public String getOwner_uid() {
		return owner_uid;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public String getKind_id() {
		return kind_id;
	}

	public String getSubject() {
		return subject;
	}

	public String getImg_id() {
		return img_id;
	}

	public long getCreate_time() {
		return create_time;
	}
}
