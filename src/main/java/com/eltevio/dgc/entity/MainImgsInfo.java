/*
 * A Serializable, read-only record of one image entry: post id, uid, subject and image id, all
 * strings.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

public class MainImgsInfo implements Serializable {

	private String post_id;
	private String uid;
	private String subject;
	private String img_id;

	public String getPost_id() {
		return post_id;
	}

	public String getUid() {
		return uid;
	}

	public String getSubject() {
		return subject;
	}

	public String getImg_id() {
		return img_id;
	}
}
