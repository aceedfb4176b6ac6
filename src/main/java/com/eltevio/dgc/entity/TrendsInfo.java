/*
 * Serializable record made of a uid, user_name and tx_id, a kind and kind_id, title, msg, content,
 * cs, tips, a location text, a read flag and a save time. Values go in one by one through the
 * setters. feed_id, kind, tips, loc_addr and readed have setters but no getter here, so they
 * cannot be read back through this class.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

public class TrendsInfo implements Serializable {

	private String feed_id;
	private String uid;
	private String user_name;
	private String tx_id;
	private String kind_id;
	private String kind;
	private String title;
	private String msg;
	private String content;
	private String cs;
	private String tips;
	private String loc_addr;
	/**
	 * Primitive, so a record whose setter was never called reads as false rather than null.
	 */
	private boolean readed;
	/**
	 * A long that defaults to 0 when setSave_time is never called.
	 */
	private long save_time;

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getTx_id() {
		return tx_id;
	}

	public void setTx_id(String tx_id) {
		this.tx_id = tx_id;
	}

	public String getKind_id() {
		return kind_id;
	}

	public void setKind_id(String kind_id) {
		this.kind_id = kind_id;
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

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setLoc_addr(String loc_addr) {
		this.loc_addr = loc_addr;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public long getSave_time() {
		return save_time;
	}

	public void setSave_time(long save_time) {
		this.save_time = save_time;
	}
}
