/*
 * One nested reply under a ReplyList entry: author name, a long reply time and content.
 */
package com.eltevio.dgc.entity;

public class SubList {

	private String user_name;
	private long reply_time;
	private String content;

	public String getUser_name() {
		return user_name;
	}

	public long getReply_time() {
		return reply_time;
	}

	public String getContent() {
		return content;
	}
}
