/*
 * A Serializable, read-only record of an audio post: its ids, subject, counts kept as strings, the
 * audio id and a long length.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

public class AudioInfo implements Serializable {

	private String post_id;
	private String uid;
	private String kind_id;
	private String subject;
	private String reply_num;
	private String praise_num;
	private String audio_id;
	private long audio_len;

	public String getPost_id() {
		return post_id;
	}

	public String getUid() {
		return uid;
	}

	public String getKind_id() {
		return kind_id;
	}

	public String getSubject() {
		return subject;
	}

	public String getReply_num() {
		return reply_num;
	}

	public String getPraise_num() {
		return praise_num;
	}

	public String getAudio_id() {
		return audio_id;
	}

	public long getAudio_len() {
		return audio_len;
	}
}
