/*
 * Lists channels with an image, a title, member and post counts, and either a description or a
 * distance chosen by the from mode. The adapter owns its row list, which clearData replaces and
 * addData extends. hasFollowList is held by reference and swapped by updateFollowList or
 * notifyFollowList. On every bind a FollowPresenter sets the follow button from that list and the
 * database, and a tap on the button sends the follow request through that same presenter.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.mvp.presenter.FollowPresenter;
import com.eltevio.dgc.mvp.view.IFollowView;
import com.eltevio.dgc.mvp.viewimpl.FollowViewImpl;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.format.MyFormat;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

public class PublicSectionAdapter extends BaseAdapter {
	private Context mContext;
	private DbUtils dbUtils;
	private List<PindaoInfo> list;
	/**
	 * Held by reference, not copied; the presenter reads it on each bind and when the follow
	 * button is tapped.
	 */
	private List<PindaoInfo> hasFollowList;// 已经关注过的频道列表
	/**
	 * Mode value: 1 and 3 show the description block, and any other value shows distance. When it
	 * is 3, the last argument of sendFollow is true.
	 */
	private int from;
	private BitmapUtils bitmapUtils;

	public PublicSectionAdapter(Context mContext, int from, DbUtils dbUtils, List<PindaoInfo> hasFollowList) {
		this.mContext = mContext;
		this.from = from;
		this.dbUtils = dbUtils;
		// The adapter keeps its own list, so clearData and addData copy callers' elements in and
		// never keep the caller's list itself.
		this.list = new ArrayList<PindaoInfo>();
		this.hasFollowList = hasFollowList;
		bitmapUtils = new BitmapUtils(mContext);
	}

	/**
	 * 更新关注列表
	 * 
	 * @param hasFollowList
	 */
	public void updateFollowList(List<PindaoInfo> hasFollowList) {
		// Only swaps the reference. Visible rows keep their old follow state until they are next
		// bound, unlike with notifyFollowList.
		this.hasFollowList = hasFollowList;
	}

	/**
	 * 清除data数据并加载新的list
	 * 
	 * @param hotList
	 */
	public void clearData(List<PindaoInfo> hotList) {
		// Passing null leaves the adapter empty and still refreshes the view.
		list.clear();
		if (hotList != null) {
			list.addAll(hotList);
		}
		notifyDataSetChanged();
	}

	/**
	 * 数据追加到list
	 * 
	 * @param hotList
	 */
	public void addData(List<PindaoInfo> hotList) {
		// Null or empty input is ignored and triggers no refresh.
		if (hotList != null && hotList.size() > 0) {
			list.addAll(hotList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.channel_item, null);
			holder = new ViewHolder();
			holder.channelImage = (ImageView) convertView.findViewById(R.id.channel_head_view);
			holder.channelName = (TextView) convertView.findViewById(R.id.channel_name);
			holder.channelNum1 = (TextView) convertView.findViewById(R.id.channel_num1);
			holder.channelNum2 = (TextView) convertView.findViewById(R.id.channel_num2);
			holder.channelDes = (TextView) convertView.findViewById(R.id.channel_des);
			holder.channelDistance = (TextView) convertView.findViewById(R.id.channel_distance);
			holder.channelAddr = (TextView) convertView.findViewById(R.id.channel_addr);
			// The address view is hidden once here; later binds only change its text.
			holder.channelAddr.setVisibility(View.GONE);
			holder.desLL = (LinearLayout) convertView.findViewById(R.id.channel_desc_ll);
			holder.disLL = (LinearLayout) convertView.findViewById(R.id.channel_dis_ll);

			holder.disAddIco = (ImageView) convertView.findViewById(R.id.channel_dis_ico_iv);
			holder.disAddIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_location_ico"));

			holder.gzBtn = (LinearLayout) convertView.findViewById(R.id.channel_gz_ly);
			holder.gzImgBtn = (ImageView) convertView.findViewById(R.id.gz_btn);
			holder.gzTextView = (TextView) convertView.findViewById(R.id.gz_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PindaoInfo info = list.get(position);

		//频道是否被当前用户关注
		IFollowView followView = new FollowViewImpl(holder.gzImgBtn, holder.gzTextView, holder.gzBtn);
		// A new view wrapper and presenter are built on each bind, so the presenter captured by
		// the click listener below always belongs to this position's info and not to an item a
		// recycled row showed before.
		final FollowPresenter presenter = new FollowPresenter(mContext, followView);
		presenter.isFollow(info, hasFollowList, dbUtils);

		// An empty image id or the id "0" falls back to the bundled channel logo; any other id is
		// turned into a cut-image URL and loaded.
		if (!TextUtils.isEmpty(info.getImg_id()) && !info.getImg_id().equals("0")) {
			String url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, info.getImg_id());
			bitmapUtils.display(holder.channelImage, url);
		} else {
			holder.channelImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.section_channel_logo));
		}
		// Appending an empty string converts each value to text and shows the word null when a
		// value is null.
		holder.channelName.setText(info.getTitle() + "");
		holder.channelNum1.setText(info.getUser_num() + "");
		holder.channelNum2.setText(info.getPost_num() + "");

		// Example: from 1 or 3 shows the description, while from 2 hides it and shows the friendly
		// distance plus the address text.
		if (from == 1 || from == 3) {
			holder.desLL.setVisibility(View.VISIBLE);
			holder.disLL.setVisibility(View.GONE);
			holder.channelDes.setText(info.getDesc() + "");

		} else {
			holder.desLL.setVisibility(View.GONE);
			holder.disLL.setVisibility(View.VISIBLE);
			holder.channelDistance.setText(MyFormat.getFriendlyDistance(info.getDistance()) + "");
			holder.channelAddr.setText(info.getAddr() + "");
		}

		holder.gzBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.e(SharedPrefUtils.getInstance().getUserName() + ":name:");
				// The last argument is true only when the adapter was built with from equal to 3.
				presenter.sendFollow(info, hasFollowList, dbUtils, from == 3);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView channelImage;
		TextView channelName;
		TextView channelNum1;
		TextView channelNum2;
		TextView channelDes;
		TextView channelDistance;
		TextView channelAddr;
		LinearLayout desLL;
		LinearLayout disLL;
		ImageView disAddIco;
		LinearLayout gzBtn;
		ImageView gzImgBtn;
		TextView gzTextView;
	}

	public void notifyFollowList(List<PindaoInfo> hasFollowList) {
		this.hasFollowList = hasFollowList;
		// Unlike updateFollowList, this redraws every visible row, so each new presenter reads the
		// new list.
		notifyDataSetChanged();
	}
}
