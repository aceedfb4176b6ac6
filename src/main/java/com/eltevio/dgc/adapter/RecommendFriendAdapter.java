/*
 * Shows recommended friends as rows with a circular avatar, a name, a label built from two stored
 * app strings, and a latest-activity title. The friend list is held as given. Each bind looks up
 * its views again and parses the friend's dynamic field as JSON to extract its title.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.RecommendFriends;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.ixoshop.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFriendAdapter extends BaseAdapter {
	private Context context;
	private List<RecommendFriends> friends;
	private LayoutInflater inflater;
	BitmapUtils bitmapUtils;

	public RecommendFriendAdapter(Context context, List<RecommendFriends> friends) {
		this.context = context;
		this.friends = friends;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return friends != null ? friends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_friends_item, null);
		}

		RecommendFriends friend = friends.get(position);

		CircleImageView headImg = (CircleImageView) convertView.findViewById(R.id.recom_friend_head);
		// The avatar URL is built from the stored id directly, with no fallback image for an empty
		// id.
		String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, friend.getTx_id());
		bitmapUtils.display(headImg, url);

		TextView friendName = (TextView) convertView.findViewById(R.id.recom_friend_name);
		TextView friendDynamic = (TextView) convertView.findViewById(R.id.recom_friend_dynamic);
		TextView recom_same_channel_tv = (TextView) convertView.findViewById(R.id.recom_same_channel_tv);
		LinearLayout recom_same_channel = (LinearLayout) convertView.findViewById(R.id.recom_same_channel);
		// The label joins the stored button name, the literal 相同 and the stored channel name; for
		// example, names A and B give A相同B.
		recom_same_channel_tv.setText(SharedPrefUtils.getInstance().getAppUnFocusBtnName() + "相同"
				+ SharedPrefUtils.getInstance().getAppPinDaoName());
		recom_same_channel.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_section_pd_today_news_ico"));
		friendName.setText(friend.getName());
		// Cleared first so a recycled row never keeps the previous friend's activity when this
		// friend has none or the parse fails.
		friendDynamic.setText("");
		// Skips both a real null and the literal text null.
		if (friend.getDynamic() != null && !friend.getDynamic().equals("null")) {
			String dynamic = friend.getDynamic();
			try {
				// The dynamic text must be a JSON object holding a title key. A non-object string
				// or a missing title throws JSONException, which is caught and leaves the text
				// empty.
				JSONObject jsonObject = new JSONObject(dynamic);
				if (jsonObject != null) {
					String dyStr = jsonObject.getString("title");
					friendDynamic.setText(dyStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Tags the row view with this friend, replacing any tag from its earlier use.
		convertView.setTag(friend);
		return convertView;
	}
}
