/*
 * Lists VisitorInfo users with an avatar, a name and one line of detail, reusing the
 * support_posted_item row layout. The adapter owns its own list, filled through addData and
 * clearData, which both notify the list view. The type given at construction fixes the detail
 * line: 0 shows a role label, any other value shows the save time and a mark for users whose
 * disabletalk is "1".
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.VisitorInfo;
import com.eltevio.dgc.util.TimeTool;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

public class VisitorInfoListAdapter extends BaseAdapter {
	private Context context;
	private List<VisitorInfo> visitorInfos;
	private int type;
	BitmapUtils bitmapUtils ;
	public VisitorInfoListAdapter(Context context, int type) {
		super();
		this.context = context;
		this.type = type;
		// A list of the adapter's own, so rows never see null and callers' lists are copied in
		// instead of held.
		visitorInfos = new ArrayList<VisitorInfo>();
		bitmapUtils = new BitmapUtils(context);
	}
	
	/**
	 * Appends; a null list adds nothing but still triggers a refresh.
	 */
	public void addData(List<VisitorInfo> vInfos) {
		if (vInfos != null)
			visitorInfos.addAll(vInfos);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the contents with vInfos; null leaves the list empty.
	 */
	public void clearData(List<VisitorInfo> vInfos) {
		visitorInfos.clear();
		if (vInfos != null)
			visitorInfos.addAll(vInfos);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visitorInfos != null ? visitorInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return visitorInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.support_posted_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (CircleImageView) convertView
					.findViewById(R.id.support_user_tx);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.support_user_name);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.support_time);
			
			viewHolder.gagTV = (TextView) convertView
					.findViewById(R.id.support_user_gag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VisitorInfo visitorInfo = visitorInfos.get(position);
		// A null tx_id or "0" means no avatar: any image is cleared and default_head is set as
		// background.
		if (visitorInfo.getTx_id() == null
				|| visitorInfo.getTx_id().equals("0")) {
			viewHolder.imageView.setImageDrawable(null);
			viewHolder.imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
		} else {
			String url  = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, visitorInfo.getTx_id());
			bitmapUtils.display(viewHolder.imageView, url);
		}
		viewHolder.nameText.setText(visitorInfo.getName() + "");
		if (type == 0) {
			// Creator status is checked before pm, so a creator gets the creator label whatever pm
			// holds. pm 3 and 1 have their own labels, and every other pm value falls through to
			// oc_channel_manager.
			if (visitorInfo.isCreator()) {
				viewHolder.timeText.setText(context
						.getString(R.string.oc_channel_creator));
			} else if (visitorInfo.getPm() == 3) {
				viewHolder.timeText.setText(context
						.getString(R.string.oc_channel_app_manager));
			} else if (visitorInfo.getPm() == 1) {
				viewHolder.timeText.setText(context
						.getString(R.string.oc_channel_app_creator));
			} else {
				viewHolder.timeText.setText(context
						.getString(R.string.oc_channel_manager));
			}
		} else {
			long time = visitorInfo.getSave_time();
			// time is a long, so time * 1000 is computed without int overflow.
			viewHolder.timeText.setText(""
					+ TimeTool.getFriedlyTimeStr(time * 1000));
			
			// For types other than 0, disabletalk must be non-null. "1" shows the gag mark and
			// narrows the name to 8 ems to make room; any other value hides the mark and allows 20
			// ems.
			if (visitorInfo.getDisabletalk().equals("1")) {
				viewHolder.gagTV.setVisibility(View.VISIBLE);
				viewHolder.nameText.setMaxEms(8);
			} else {
				viewHolder.gagTV.setVisibility(View.GONE);
				viewHolder.nameText.setMaxEms(20);
			}
		}

		return convertView;
	}

	class ViewHolder {
		CircleImageView imageView;// head
		TextView nameText, timeText,gagTV;// user_name, time, gag mark
	}

}
