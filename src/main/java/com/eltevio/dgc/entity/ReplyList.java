/*
 * One reply in a thread: author, tx_id, layer number, time, content, an img_wh map and nested
 * SubList replies. The getters hand back the held map and list themselves.
 */
package com.eltevio.dgc.entity;

import java.util.HashMap;
import java.util.List;

public class ReplyList {

	private String user_name;
	private String tx_id;
	private int layer;
	private long reply_time;
	private String content;
	private HashMap<String, String> img_wh;
	private List<SubList> sub_list;

	public String getUser_name() {
		return user_name;
	}

	public String getTx_id() {
		return tx_id;
	}

	public int getLayer() {
		return layer;
	}

	public long getReply_time() {
		return reply_time;
	}

	public String getContent() {
		return content;
	}

	public HashMap<String, String> getImg_wh() {
		return img_wh;
	}

	public List<SubList> getSub_list() {
		return sub_list;
	}
}
