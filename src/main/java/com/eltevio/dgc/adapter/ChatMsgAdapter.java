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

/**
 * List adapter for chat conversations. Each row shows an avatar, a name, the message text and an
 * unread-count badge.
 */
public class ChatMsgAdapter extends BaseAdapter {

	private List<ChatMsgEntity> list;
	private Context context;
	private BitmapUtils bitmapUtils;
	public ChatMsgAdapter(Context context){
		this.context = context;
		list = new ArrayList<ChatMsgEntity>();
		bitmapUtils= new BitmapUtils(context);	
	}

	/**
	 * Appends the given rows. Null or empty input adds nothing, but the list is still notified.
	 */
	public void addData(List<ChatMsgEntity> dataList){
		if(dataList!=null && dataList.size()>0){
			list.addAll(dataList);
		}
		this.notifyDataSetChanged();
	}
	/**
	 * 清空adapter中list集合数据
	 * @param dataList
	 */
	public void clearData(List<ChatMsgEntity> dataList){
		list.clear();
		if(dataList!=null && dataList.size()>0){

			list.addAll(dataList);
		}
		this.notifyDataSetChanged();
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
		ViewHolder viewHolder = null;
		if(convertView==null){
			// Inflated with a null parent, so root layout params from the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.friend_item2, null);
			viewHolder = new ViewHolder();
			viewHolder.headImg =(ImageView) convertView.findViewById(R.id.imageView_item);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.name_item);
			viewHolder.uidText = (TextView)convertView.findViewById(R.id.id_item);
			viewHolder.msgNew = (TextView)convertView.findViewById(R.id.msg_new);
			// The distance view is hidden once, at inflate time. Recycled rows keep it hidden.
			convertView.findViewById(R.id.loc_distance).setVisibility(View.GONE);
			viewHolder.addressIco = (ImageView) convertView.findViewById(R.id.friend_add_ico);
			viewHolder.addressIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_location_ico"));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ChatMsgEntity chatMsgEntity = list.get(position);
		// A null tx_id or "0" means there is no avatar, and the default head is shown.
		if(chatMsgEntity.getTx_id()!=null&&!chatMsgEntity.getTx_id().equals("0")){
			String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, chatMsgEntity.getTx_id());
			// The default head is set as the background first, so it shows until the download
			// finishes.
			viewHolder.headImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
			bitmapUtils.display(viewHolder.headImg, url);
		}else{
			viewHolder.headImg.setImageDrawable(null);
			viewHolder.headImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
		}
		// The listener is rebound on every bind. A recycled row must open the user of its current
		// entity, not the one it was built for.
		viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("user_id", chatMsgEntity.getUid());
				intent.setClass(context,PersonalMainActivity.class);
				context.startActivity(intent);
			}
		});
		
		viewHolder.nameText.setText(chatMsgEntity.getName());
		viewHolder.uidText.setText(chatMsgEntity.getMsg());
		// Both branches set the badge, because a recycled row may still show the previous row's
		// count.
		if(chatMsgEntity.getMsg_new()>0){
			viewHolder.msgNew.setVisibility(View.VISIBLE);
			viewHolder.msgNew.setText(""+chatMsgEntity.getMsg_new());
		}else{
			viewHolder.msgNew.setVisibility(View.GONE);
			viewHolder.msgNew.setText("0");
		}
		return convertView;
	}
	
	public class ViewHolder{
		/**
		 * 	头像
		 */
		ImageView headImg;
		/**
		 * 	姓名
		 */
		TextView nameText;
		/**
		 *	 消息内容
		 */
		TextView uidText;
		/**
		 * 新消息数
		 */
		TextView msgNew;

		/**
		 * 位置信息图标
		 */
		ImageView addressIco;
	}

}
