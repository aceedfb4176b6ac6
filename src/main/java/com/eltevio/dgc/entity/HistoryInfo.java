package com.eltevio.dgc.entity;

import com.ixmerel.tools.db.annotation.Id;

/**
 * A row of the local browsing history. Keyed on comm_id, so reopening a post updates its row
 * (subject and save_time) instead of adding another.
 */
public class HistoryInfo {

	@Id
	private String comm_id;
	private int flag;
	private String subject;
	private long save_time;

	public String getComm_id() {
		return comm_id;
	}

	public void setComm_id(String comm_id) {
		this.comm_id = comm_id;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getSave_time() {
		return save_time;
	}

	public void setSave_time(long save_time) {
		this.save_time = save_time;
	}
}
