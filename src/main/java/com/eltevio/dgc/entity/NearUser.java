/*
 * A Serializable, mutable record of a user: uid, name, tx_id, dynamic text and an int distance. It
 * also holds two times of different widths: update_time is an int and save_time a long. Both times
 * can be set but not read back here.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

public class NearUser implements Serializable {

	private String uid;
	private String name;
	private String tx_id;
	private String dynamic;
	private int distance;
	private int update_time;
	private long save_time;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTx_id() {
		return tx_id;
	}

	public void setTx_id(String tx_id) {
		this.tx_id = tx_id;
	}

	public String getDynamic() {
		return dynamic;
	}

	public void setDynamic(String dynamic) {
		this.dynamic = dynamic;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public void setSave_time(long save_time) {
		this.save_time = save_time;
	}
}
