/*
 * Feeds an expandable list from a list of GroupFriend: each group row shows its name and how many
 * children it has, and each child row shows a friend's avatar, name and nick and opens
 * PersonalMainActivity on tap. The counts go through null checks, while getChild reads the
 * children list directly, so it relies on the list asking only for children that getChildrenCount
 * reported. One BitmapUtils, made in the constructor, loads every avatar.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.entity.FriendInfo;
import com.eltevio.dgc.entity.GroupFriend;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

import java.util.List;

/**
 * 通讯录分组adapter: one group per kind of friend, with its count; a friend's row opens the
 * friend's page. A group whose children are null shows as empty.
 */
public class GroupFriendAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Held by reference; changes to it show once the list is redrawn.
	 */
	private List<GroupFriend> groups;
	private BitmapUtils bitmapUtils;

	public GroupFriendAdapter(Context context, List<GroupFriend> groups) {
		this.context = context;
		this.groups = groups;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getGroupCount() {
		// A null group list shows as no groups.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<FriendInfo> children = groups.get(groupPosition).getChildren();
		return children != null ? children.size() : 0;
	}

	@Override
	public GroupFriend getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public FriendInfo getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are only their positions.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Position ids move with the data, so they are not reported as stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friend_group, null);
		}
		GroupFriend group = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.friend_group_name)).setText(group.getGroupName());
		((TextView) convertView.findViewById(R.id.friend_group_num)).setText("" + getChildrenCount(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friend_item2, null);
			// Hidden once when the row is made; a recycled row keeps them hidden since nothing
			// here shows them again.
			convertView.findViewById(R.id.msg_new).setVisibility(View.GONE);
			convertView.findViewById(R.id.loc_distance).setVisibility(View.GONE);
		}
		final FriendInfo friend = getChild(groupPosition, childPosition);
		ImageView head = (ImageView) convertView.findViewById(R.id.imageView_item);
		// The default head is set and the old image cleared on every bind, so a recycled row does
		// not keep the previous friend's avatar.
		head.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
		head.setImageDrawable(null);
		// A null, "0" or empty id loads nothing and leaves the default head.
		if (friend.getTx_id() != null && !friend.getTx_id().equals("0") && friend.getTx_id().length() > 0) {
			bitmapUtils.display(head, UrlApi.getImgUrl(context, R.string.comm_cut_img_url, friend.getTx_id()));
		}
		((TextView) convertView.findViewById(R.id.name_item)).setText(friend.getName());
		// Friends show the nick of their card; net friends and strangers have none.
		((TextView) convertView.findViewById(R.id.id_item)).setText(friend.getNick() != null ? friend.getNick() : "");
		// A new listener on each bind captures this row's friend, replacing the one from the row's
		// last use.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PersonalMainActivity.class);
				// The friend's page gets the uid, the name and the avatar id.
				intent.putExtra("user_id", friend.getUid());
				intent.putExtra("name", friend.getName());
				intent.putExtra("tx_id", friend.getTx_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
