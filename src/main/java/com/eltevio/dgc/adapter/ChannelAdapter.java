/*
 * Shows channel rows built from recommendation entries: a head image, kind name, user count,
 * distance and address, plus a follow area. Views are looked up on every bind instead of through a
 * holder. The row and the follow area both carry the current entry as their tag, so a recycled
 * row's click handler reads the right item.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.RecommendInfo;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

	private List<RecommendInfo> channelList;
	private LayoutInflater inflater;

	BitmapUtils bitmapUtils;

	private Context context;

	public ChannelAdapter(Context context, List<RecommendInfo> channelList) {
		this.context = context;
		this.channelList = channelList;
		inflater = LayoutInflater.from(context);

		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return channelList != null ? channelList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return channelList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		final RecommendInfo info = channelList.get(arg0);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.channel_item, null);
		// The row's tag is the data item itself, not a view holder, and is replaced on each bind.
		convertView.setTag(info);

		ImageView channelImage = (ImageView) convertView.findViewById(R.id.channel_head_view);
		String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, info.getImg_id());

		bitmapUtils.display(channelImage, url);

		TextView channelName = (TextView) convertView.findViewById(R.id.channel_name);
		channelName.setText(info.getKind());

		TextView channelNum1 = (TextView) convertView.findViewById(R.id.channel_num1);
		// Prefixing with an empty string turns the value into text, so setText never treats a
		// number as a string resource id.
		channelNum1.setText("" + info.getUser_num());

		TextView channelNum2 = (TextView) convertView.findViewById(R.id.channel_num2);

		TextView channelDistance = (TextView) convertView.findViewById(R.id.channel_distance);
		channelDistance.setText("" + info.getDistance());

		TextView channelAddr = (TextView) convertView.findViewById(R.id.channel_addr);
		channelAddr.setText(info.getAddress());

		LinearLayout gzBtn = (LinearLayout) convertView.findViewById(R.id.channel_gz_ly);
		// Tagging the button lets the listener read the item at click time instead of capturing
		// it.
		gzBtn.setTag(info);
		gzBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The click only logs and shows a toast with the channel kind; nothing is sent or
				// stored.
				RecommendInfo mInfo = (RecommendInfo) arg0.getTag();
				Log.e("关注", "关注: " + mInfo.getKind() + " 频道");
				Toast.makeText(context, "关注: " + mInfo.getKind() + " 频道", Toast.LENGTH_SHORT).show();
			}
		});

		ImageView gzIcop = (ImageView) convertView.findViewById(R.id.gz_btn);

		TextView gzTV = (TextView) convertView.findViewById(R.id.gz_text);

		return convertView;
	}

	// 關注
	public void gz() {

	}
}
