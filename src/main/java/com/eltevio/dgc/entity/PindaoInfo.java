package com.eltevio.dgc.entity;

import java.io.Serializable;

/**
 * A channel. Stored as the follow list, keyed on id (or kind_id when id is absent); two infos are the
 * same channel when their keys are equal, whatever else they hold, which is what the follow list's
 * contains/remove rely on.
 * Some lists send kind_id instead of id.
 */
public class PindaoInfo implements Serializable {

	private String id;
	private String kind_id;
	private String kind;
	private String title;
	private String desc;
	private String img_id;
	private String user_num;
	private String post_num;
	private String cur_post_num;
	private String last_post;
	private boolean can_post;
	private int distance;
	private String addr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKind_id() {
		return kind_id;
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

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg_id() {
		return img_id;
	}

	public void setImg_id(String img_id) {
		this.img_id = img_id;
	}

	public String getUser_num() {
		return user_num;
	}

	public void setUser_num(String user_num) {
		this.user_num = user_num;
	}

	public String getPost_num() {
		return post_num;
	}

	public void setPost_num(String post_num) {
		this.post_num = post_num;
	}

	public String getCur_post_num() {
		return cur_post_num;
	}

	public void setCur_post_num(String cur_post_num) {
		this.cur_post_num = cur_post_num;
	}

	public String getLast_post() {
		return last_post;
	}

	public boolean isCan_post() {
		return can_post;
	}

	public void setCan_post(boolean can_post) {
		this.can_post = can_post;
	}

	public int getDistance() {
		return distance;
	}

	public String getAddr() {
		return addr;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PindaoInfo)) {
			return false;
		}
		String key = key();
		String otherKey = ((PindaoInfo) o).key();
		return key == null ? otherKey == null : key.equals(otherKey);
	}

	@Override
	public int hashCode() {
		String key = key();
		return key == null ? 0 : key.hashCode();
	}

	private String key() {
		return id != null ? id : kind_id;
	}
}
