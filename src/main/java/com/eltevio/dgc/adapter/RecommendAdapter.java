/*
 * Shows recommended entries, each with a round logo loaded by image id, a kind name, two counts
 * and a description. The list passed to the constructor is held directly and grown by addData.
 * Each bind looks every view up again with findViewById and tags the row with its entry.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.RecommendInfo;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.widget.RoundImageView;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private Context context;
	private List<RecommendInfo> recommendList;
	private LayoutInflater inflater;
	BitmapUtils bitmapUtils;

	public RecommendAdapter(Context context, List<RecommendInfo> recommendList) {
		this.context = context;
		this.recommendList = recommendList;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Appends to the held list, or creates one when it was null; null or empty input does nothing.
	 * No notifyDataSetChanged is called, so new entries appear only after a refresh is triggered
	 * elsewhere.
	 */
	public void addData(List<RecommendInfo> list) {
		if (list != null && list.size() > 0) {
			if (recommendList != null) {
				recommendList.addAll(list);
			} else {
				recommendList = new ArrayList<RecommendInfo>();
				recommendList.addAll(list);
			}
		}
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never reached with a null list.
		return recommendList != null ? recommendList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return recommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendInfo info = recommendList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_item, null);
		}
		RoundImageView logoView = (RoundImageView) convertView.findViewById(R.id.recom_head_view);
		// An empty id or "0" shows the bundled channel logo; otherwise the cut-image URL for the
		// id is loaded.
		if (!TextUtils.isEmpty(info.getImg_id()) && !info.getImg_id().equals("0")) {
			String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, info.getImg_id());
			bitmapUtils.display(logoView, url);
		} else {
			logoView.setImageDrawable(context.getResources().getDrawable(R.drawable.section_channel_logo));
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.recom_name);
		nameView.setText(info.getKind());
		TextView numView = (TextView) convertView.findViewById(R.id.recom_num1);
		// The count is appended to an empty string so that it is set as text.
		numView.setText(info.getUser_num() + "");
		TextView recom_num = (TextView) convertView.findViewById(R.id.recom_num2);
		recom_num.setText(info.getRecom_num() + "");
		TextView descView = (TextView) convertView.findViewById(R.id.recom_desc);
		descView.setText(info.getDesc());
		// The row view carries its entry as its tag, overwritten each time a recycled view is
		// rebound.
		convertView.setTag(info);
		return convertView;
	}
}
