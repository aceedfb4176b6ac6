package com.eltevio.dgc.adapter;

import android.content.Context;

import com.eltevio.dgc.entity.ItemEntity;

import java.util.List;

/**
 * The long-press menu of the post and channel lists: the same rows as ItemAdapter.
 */
public class Social_LongClickAdapter extends ItemAdapter {

	public Social_LongClickAdapter(Context context, List<ItemEntity> list) {
		super(context, list);
	}
}
