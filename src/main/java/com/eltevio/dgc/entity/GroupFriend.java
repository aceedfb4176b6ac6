package com.eltevio.dgc.entity;

import java.util.List;

/**
 * One section of the friend list: a group name and its friends (null while the section's list has
 * not arrived).
 */
public class GroupFriend {

	private String groupName;
	private List<FriendInfo> children;

	public GroupFriend(String groupName, List<FriendInfo> children) {
		this.groupName = groupName;
		this.children = children;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<FriendInfo> getChildren() {
		return children;
	}
}
