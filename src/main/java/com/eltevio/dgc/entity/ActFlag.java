/*
 * Holds a post id with three yes/no flags, praise, collect and report, set through the full
 * constructor or one setter each.
 */
package com.eltevio.dgc.entity;

public class ActFlag {

	private String post_id;
	private boolean praise;
	private boolean collect;
	private boolean report;

	/**
	 * The empty constructor leaves post_id null and every flag false.
	 */
	public ActFlag() {
	}

	public ActFlag(String post_id, boolean praise, boolean collect, boolean report) {
		this.post_id = post_id;
		this.praise = praise;
		this.collect = collect;
		this.report = report;
	}

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public boolean isPraise() {
		return praise;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public boolean isReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}
}
