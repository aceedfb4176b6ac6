/*
 * Shows chat contacts with an avatar, name and message text, and hides the distance field. Tapping
 * an avatar opens the personal page for that contact's uid. addData appends to the held list,
 * creating one if none was given, but it does not redraw by itself.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.entity.ChatMsgEntity;
import com.eltevio.dgc.util.SkinPackageManager;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

public class ChartUserAdapter extends BaseAdapter {

	private Context context;
	private List<ChatMsgEntity> chatMsgEntities;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public ChartUserAdapter(Context context, List<ChatMsgEntity> infos) {
		this.context = context;
		// The caller's list is kept as is, so addData appends into that same list.
		this.chatMsgEntities = infos;
		inflater = LayoutInflater.from(this.context);

		bitmapUtils = new BitmapUtils(context);

	}

	/**
	 * Null or empty input is ignored; callers must call notifyDataSetChanged afterwards to see new
	 * rows.
	 */
	public void addData(List<ChatMsgEntity> chatMsgEntities) {
		if (chatMsgEntities != null && chatMsgEntities.size() > 0) {
			if (this.chatMsgEntities == null) {
				this.chatMsgEntities = new ArrayList<ChatMsgEntity>();
			}
			this.chatMsgEntities.addAll(chatMsgEntities);
		}
	}

	@Override
	public int getCount() {
		return chatMsgEntities != null ? chatMsgEntities.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return this.chatMsgEntities.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.friend_item2, null);
		}
		final ChatMsgEntity chatMsgEntity = this.chatMsgEntities.get(arg0);

		ImageView headImg = (ImageView) convertView.findViewById(R.id.imageView_item);
		ImageView addressIco = (ImageView) convertView.findViewById(R.id.friend_add_ico);

		addressIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_location_ico"));

		// A tx_id of null or "0" means no avatar: the image is cleared so a recycled row doesn't
		// show the previous user's photo, and only the default head background remains. Otherwise
		// the default head stays as the background behind the image being loaded.
		if (chatMsgEntity.getTx_id() != null && !chatMsgEntity.getTx_id().equals("0")) {
			String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, chatMsgEntity.getTx_id());
			headImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
			bitmapUtils.display(headImg, url);
		} else {
			headImg.setImageDrawable(null);
			headImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
		}

		// The listener captures this row's entity, so it is set again on each bind to follow
		// recycled rows.
		headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("user_id", chatMsgEntity.getUid());
				intent.setClass(context, PersonalMainActivity.class);
				context.startActivity(intent);
			}
		});

		convertView.findViewById(R.id.loc_distance).setVisibility(View.GONE);
		TextView nameText = (TextView) convertView.findViewById(R.id.name_item);
        nameText.setText(chatMsgEntity.getName());
		
		TextView uidText = (TextView) convertView.findViewById(R.id.id_item);
        // The view with id id_item shows the message text, not a user id.
        uidText.setText(chatMsgEntity.getMsg());
		
		// The row tag is the entity itself.
		convertView.setTag(chatMsgEntity);
		
		return convertView;
	}

	public class ViewHolder {
		ImageView addressIco;
		public ImageView headImg;
	}

}
