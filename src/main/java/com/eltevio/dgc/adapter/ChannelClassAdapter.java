/*
 * Lists channel categories by name and highlights one selected row. selectorItem stores the
 * selected position and getView reads it. That row gets the channel background, themed text colour
 * and a selector drawable on its left view. Every other row gets a white background and plain
 * colours.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.entity.event.ChannelClassInfo;
import com.eltevio.dgc.util.SkinPackageManager;

import selnotia.ixoshop.R;

import java.util.List;

/**
 * 频道分类
 */
public class ChannelClassAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChannelClassInfo> listInfo;

	/**
	 * -1 matches no position, so no row is highlighted until selectorItem is called.
	 */
	private int selectorItem = -1;// 已选择项

	public ChannelClassAdapter(Context mContext, List<ChannelClassInfo> listInfo) {
		this.mContext = mContext;
		this.listInfo = listInfo;
	}

	@Override
	public int getCount() {
		return listInfo.size();
	}

	@Override
	public Object getItem(int i) {
		return listInfo.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * item选择方法
	 */
	public void selectorItem(int pos) {
		// Only stores the position; the highlight appears after the list redraws, for example
		// after notifyDataSetChanged.
		selectorItem = pos;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_class_channel_item, null);
			viewHolder = new ViewHolder();
			viewHolder.class_channel_ly = (LinearLayout) view.findViewById(R.id.class_channel_ly);
			viewHolder.textView = (TextView) view.findViewById(R.id.class_channel_tv);
			viewHolder.leftView = (ImageView) view.findViewById(R.id.class_channel_iv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		ChannelClassInfo classInfo = listInfo.get(i);
		viewHolder.textView.setText(classInfo.getClass_name());

		// Both branches set the row background, text colour and left view background, so a
		// recycled row never keeps a stale highlight.
		if (i == selectorItem) {
			viewHolder.class_channel_ly.setBackgroundColor(mContext.getResources().getColor(R.color.back_ground_channel));
			viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.oc_theme_color));// 主题色
			// This second call replaces the colour set just above, so the skin package colour is
			// the one shown; the same holds for the left drawable two lines below.
			viewHolder.textView.setTextColor(SkinPackageManager.getDIYColor("oc_theme_color"));// 主题色
			viewHolder.leftView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.oc_common_btn_selector));// 左侧图片
			viewHolder.leftView.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));// 左侧图片
		} else {
			viewHolder.class_channel_ly.setBackgroundColor(Color.WHITE);
			viewHolder.leftView.setBackgroundColor(mContext.getResources().getColor(R.color.back_ground_channel));// 左侧图片
			viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.oc_channel_class_item));
		}
		return view;
	}

	class ViewHolder {
		LinearLayout class_channel_ly;// item布局
		TextView textView;// 分类名称
		ImageView leftView;// 区分背景色
	}
}
