/*
 * Shows one card per wallet currency with its name, formatted amount, and a background and icon
 * picked by currency type. Tapping a card of type 1 or 2 opens PointsActivity with the entity as
 * an extra, and any other type shows a coming-soon toast. setData keeps the caller's list by
 * reference, so later changes to that list show up only after the view is notified.
 */
package com.eltevio.dgc.adapter.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.activity.wallet.PointsActivity;
import com.eltevio.dgc.entity.WalletEntity;
import com.eltevio.dgc.util.format.WalletFormat;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

public class WalletAdapter extends BaseAdapter {
	private List<WalletEntity> list;
	private Context mContext;
	
	public WalletAdapter(Context context) {
		mContext = context;
		list = new ArrayList<WalletEntity>();
	}
	
	/**
	 * The list is stored, not copied; a null argument makes getCount throw on the next layout
	 * pass.
	 */
	public void setData(List<WalletEntity> list) {
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false keeps the root's XML layout params and
			// leaves attaching the row to the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wallet_item_layout, parent, false);
			holder = new ViewHolder();
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.wallet_item_rl);
			holder.iv = (ImageView) convertView.findViewById(R.id.wallet_item_flag_iv);
			holder.nameTV = (TextView) convertView.findViewById(R.id.wallet_item_name_tv);
			holder.moneyTV = (TextView) convertView.findViewById(R.id.wallet_money_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener created below captures the entity of this bind.
		final WalletEntity entity = list.get(position);

		holder.nameTV.setText("" + entity.getCurrency_name());
		holder.moneyTV.setText(WalletFormat.showMoneyType(entity.getCurrency_type(),entity.getSum(),entity.getCurrency_name()));
		// Type 2 gets bg_1 with the rmb icon; type 1 and every other type share bg_2 with the
		// points icon.
		if (entity.getCurrency_type()==1) {
			holder.rl.setBackgroundResource(R.drawable.wallet_item_bg_2);
			holder.iv.setBackgroundResource(R.drawable.wallet_item_points_ico);
		} else if (entity.getCurrency_type()==2) {
			holder.rl.setBackgroundResource(R.drawable.wallet_item_bg_1);
			holder.iv.setBackgroundResource(R.drawable.wallet_item_rmb_ico);
		} else {
			holder.rl.setBackgroundResource(R.drawable.wallet_item_bg_2);
			holder.iv.setBackgroundResource(R.drawable.wallet_item_points_ico);
		}
		
		// A fresh listener is set on every bind and replaces the one from the row's previous
		// position, so a recycled view opens the entity it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Types 1 and 2 start PointsActivity the same way, with the entity keyed by this
				// adapter's class name and request code 9000 for the result. mContext must be an
				// Activity, or the cast throws ClassCastException.
				if (entity.getCurrency_type()==1) {
					Intent intent = new Intent();
					intent.setClass(v.getContext(), PointsActivity.class);
					intent.putExtra(WalletAdapter.class.getName(), entity);
					((Activity) mContext).startActivityForResult(intent, 9000);
				} else if (entity.getCurrency_type()==2) {
					Intent intent = new Intent();
					intent.setClass(v.getContext(), PointsActivity.class);
					intent.putExtra(WalletAdapter.class.getName(), entity);
					((Activity) mContext).startActivityForResult(intent, 9000);
				} else {
					Toast.makeText(mContext, v.getContext().getString(R.string.oc_coming_soon_hint), Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		RelativeLayout rl;
		ImageView iv;
		TextView nameTV;
		TextView moneyTV;
	}
}
