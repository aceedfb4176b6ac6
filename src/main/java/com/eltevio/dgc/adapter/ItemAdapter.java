/*
 * Builds each popup menu row from the ItemEntity at its position, reusing a recycled row view when
 * one is offered. When a row is first inflated, its text view keeps the layout's own colours in
 * its tag. A reused row can then go back to the default colour when its new entity's colour is 0.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.entity.ItemEntity;

import selnotia.ixoshop.R;

import java.util.List;

/**
 * Rows of a popup menu: each ItemEntity's icon (none when its drawable id is 0) and name (in its
 * colour when one is set).
 */
public class ItemAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list is held as given, not copied, so getCount and getView read its current contents
	 * whenever the adapter is asked to redraw.
	 */
	private List<ItemEntity> list;

	public ItemAdapter(Context context, List<ItemEntity> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ItemEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated row saves its default text colours, because a recycled row already
		// carries them in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_item_layout, parent, false);
			TextView inflatedName = (TextView) convertView.findViewById(R.id.pop_item_tv);
			inflatedName.setTag(inflatedName.getTextColors());
		}
		ItemEntity entity = list.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.pop_item_iv);
		TextView name = (TextView) convertView.findViewById(R.id.pop_item_tv);
		// A drawable id of 0 means no icon, and GONE rather than INVISIBLE lets the name take the
		// icon's space.
		if (entity.getDrawableId() != 0) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(entity.getDrawableId());
		} else {
			icon.setVisibility(View.GONE);
		}
		name.setText(entity.getItemName());
		// A colour of 0 means unset, so the row falls back to the colours saved at inflation;
		// otherwise a reused row would keep the previous entity's colour.
		if (entity.getItemNameColor() != 0) {
			name.setTextColor(entity.getItemNameColor());
		} else {
			name.setTextColor((ColorStateList) name.getTag());
		}
		return convertView;
	}
}
