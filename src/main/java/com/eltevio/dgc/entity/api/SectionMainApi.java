package com.eltevio.dgc.entity.api;

/**
 * A channel's home (new_channel_home_url): kind is the channel's name; today_num counts today's
 * posts; is_manager tells whether the asking user manages the channel.
 */
public class SectionMainApi {

	private boolean ret;
	private String msg;
	private String kind;
	private String desc;
	private String img_id;
	private String user_num;
	private String post_num;
	private String today_num;
	private boolean is_manager;

	public boolean isRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getKind() {
		return kind;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg_id() {
		return img_id;
	}

	public String getUser_num() {
		return user_num;
	}

	public String getPost_num() {
		return post_num;
	}

	public String getToday_num() {
		return today_num;
	}

	public boolean isIs_manager() {
		return is_manager;
	}
}
