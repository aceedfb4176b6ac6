/*
 * Serializable summary of one post; PostsCollectionApi carries these in its list. It holds poster
 * ids and names, kind ids, names and image, bbs_kind, subject, url, an image id, a list of
 * strings, an img_wh map, counts, flags and times. The types differ on purpose of use: praise_num,
 * read_num and today_num are text, while reply_num and subr_num are ints. Only praise_num and
 * today_num can be changed, through setPraise_num and SetToday_num.
 */
package com.eltevio.dgc.entity.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PostsSimpleInfo implements Serializable {

	private String post_id;
	private String uid;
	private String user_name;
	private String tx_id;
	private String kind_id;
	private String kind;
	private String kind_img_id;
	private String bbs_kind;
	private String subject;
	private String url;
	private String img_id;
	private List<String> img_list;
	private Map<String, String> img_wh;
	private String praise_num;
	private int reply_num;
	private int subr_num;
	private String read_num;
	private String today_num;
	private int post_flag;
	private String flag;
	/**
	 * A long, while start_time and end_time below are text, so these two kinds of time must be
	 * read differently.
	 */
	private long create_time;
	private String act_time_info;
	private String start_time;
	private String end_time;

	public String getPost_id() {
		return post_id;
	}

	public String getUid() {
		return uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getTx_id() {
		return tx_id;
	}

	public String getKind_id() {
		return kind_id;
	}

	public String getKind() {
		return kind;
	}

	public String getKind_img_id() {
		return kind_img_id;
	}

	public String getBbs_kind() {
		return bbs_kind;
	}

	public String getSubject() {
		return subject;
	}

	public String getUrl() {
		return url;
	}

	public String getImg_id() {
		return img_id;
	}

	public List<String> getImg_list() {
		return img_list;
	}

	public Map<String, String> getImg_wh() {
		return img_wh;
	}

	public String getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}

	public int getReply_num() {
		return reply_num;
	}

	public int getSubr_num() {
		return subr_num;
	}

	public String getRead_num() {
		return read_num;
	}

	public String getToday_num() {
		return today_num;
	}

	public void SetToday_num(String today_num) {
		this.today_num = today_num;
	}

	public int getPost_flag() {
		return post_flag;
	}

	public String getFlag() {
		return flag;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getAct_time_info() {
		return act_time_info;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}
}
