/*
 * A read-only record of a channel post: subject, edit time, address, an int distance, an image
 * list and an img_wh map. The getters return the held list and map themselves, not copies.
 */
package com.eltevio.dgc.entity;

import java.util.List;
import java.util.Map;

public class ChannelPosted {

	private String subject;
	private long edit_time;
	private String loc_addr;
	private int distance;
	private List<String> img_list;
	private Map<String, String> img_wh;

	public String getSubject() {
		return subject;
	}

	public long getEdit_time() {
		return edit_time;
	}

	public String getLoc_addr() {
		return loc_addr;
	}

	public int getDistance() {
		return distance;
	}

	public List<String> getImg_list() {
		return img_list;
	}

	public Map<String, String> getImg_wh() {
		return img_wh;
	}
}
