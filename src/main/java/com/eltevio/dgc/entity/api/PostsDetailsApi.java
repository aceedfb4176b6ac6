/*
 * Read-only reply for one post: subject, content, author name and tx_id, an address, long create
 * and edit times, an img_wh text-to-text map and a list of ReplyList. img_wh is declared as a
 * HashMap rather than a Map, so whatever fills it must supply that concrete type.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.ReplyList;

import java.util.HashMap;
import java.util.List;

public class PostsDetailsApi {

	private String subject;
	private String content;
	private String user_name;
	private String tx_id;
	private String addr;
	private long create_time;
	private long edit_time;
	private HashMap<String, String> img_wh;
	private List<ReplyList> list;

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getTx_id() {
		return tx_id;
	}

	public String getAddr() {
		return addr;
	}

	public long getCreate_time() {
		return create_time;
	}

	public long getEdit_time() {
		return edit_time;
	}

	public HashMap<String, String> getImg_wh() {
		return img_wh;
	}

	public List<ReplyList> getList() {
		return list;
	}
}
