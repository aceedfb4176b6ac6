/*
 * Lists wallet messages with title, content, a friendly creation time and a more label chosen from
 * the message URL. A tap opens the URL in MoreInfoWebViewActivity unless
 * SuperLinkWebView.isSuperCSApi returns true, and a long press opens a confirm dialog that asks
 * the hosting WalletTipsActivity to delete the message by id. clearData resets the single backing
 * list and addData appends to it, and each always notifies the view.
 */
package com.eltevio.dgc.adapter.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.dgc.activity.wallet.WalletTipsActivity;
import com.eltevio.dgc.entity.WalletTipsEntity;
import com.eltevio.dgc.widget.custom.WAlertDialog;
import com.eltevio.superlink.SuperLinkWebView;
import com.ixmerel.tools.utils.TimeUtils;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包消息适配器
 * */
public class WalletTipsAdapter extends BaseAdapter {
	private List<WalletTipsEntity> list;
	private Context mContext;

	
	public WalletTipsAdapter(Context context) {
		mContext = context;
		list = new ArrayList<WalletTipsEntity>();
	}

	/**
	 * Empties first and then copies, so a null argument leaves the adapter empty.
	 */
	public void clearData(List<WalletTipsEntity> list) {
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Notifies even when the argument is null and nothing was added.
	 */
	public void addData(List<WalletTipsEntity> list) {
		if (list != null) {
			this.list.addAll(list);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wallet_tips_item_layout, parent, false);
			holder = new ViewHolder();
			holder.titleTV = (TextView) convertView.findViewById(R.id.wallet_tips_title_tv);
			holder.contentTV = (TextView) convertView.findViewById(R.id.wallet_tips_content_tv);
			holder.timeTV = (TextView) convertView.findViewById(R.id.wallet_tips_time_tv);
			holder.moreTV = (TextView) convertView.findViewById(R.id.wallet_tips_more_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WalletTipsEntity entity = list.get(position);
		
		holder.titleTV.setText(""+entity.getMsg_title());
		
		holder.contentTV.setText(""+entity.getMsg_content());
		// create_time_i is taken as seconds and cast to long before multiplying by 1000. Without
		// the cast, 3,000,000 s would give 3,000,000,000 ms, which exceeds int's 2,147,483,647 and
		// wraps.
		holder.timeTV.setText("" + TimeUtils.getFriedlyTimeStr(mContext, ((long)entity.getCreate_time_i()) * 1000));
		
		// No URL gives an empty label, a URL containing "chat" gets the second label, and
		// everything else gets the first. Because "points" is tested first, a URL containing both
		// words gets the first label.
		if (entity.getUrl()==null) {
			holder.moreTV.setText("");
		} else if (entity.getUrl().contains("points")) {
			holder.moreTV.setText(mContext.getString(R.string.oc_wallet_tips_more_one));
		} else if (entity.getUrl().contains("chat")) {
			holder.moreTV.setText(mContext.getString(R.string.oc_wallet_tips_more_two));
		} else {
			holder.moreTV.setText(mContext.getString(R.string.oc_wallet_tips_more_one));
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rows with no URL ignore taps, matching their empty label.
				if (entity.getUrl()==null) {
					return;
				}
				// Only a false result from isSuperCSApi makes this handler open the web view, with
				// the URL in a Bundle under load_url wrapped in the data extra.
				if (!SuperLinkWebView.isSuperCSApi(v.getContext(),entity.getUrl())){
					Intent intent = new Intent();
					intent.setClass(v.getContext(), MoreInfoWebViewActivity.class);
					Bundle b1 = new Bundle();
					b1.putString("load_url",entity.getUrl());
					intent.putExtra("data", b1);
					v.getContext().startActivity(intent);
				}

			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The dialog is a local captured by both button listeners. Its title is built with
				// Html.fromHtml, so markup inside the message title is interpreted rather than
				// shown literally.
				WAlertDialog dialog = new WAlertDialog(v.getContext());
				dialog.getTitle().setText(Html.fromHtml(v.getContext().getString(R.string.oc_delete) + "  "+"<font color=\"red\">"+entity.getMsg_title()+"</font>"));
				dialog.getSureLL().setBackgroundColor(0xffff482f);
				dialog.getCancelLL().setBackgroundColor(0xffB5B5B6);
				dialog.setSureTextView(v.getContext().getString(R.string.oc_delete));
				dialog.setCancelTextView(v.getContext().getString(R.string.oc_cancel));
				dialog.setSureOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Deletion is left to the hosting activity; in any other context the
						// delete button only dismisses the dialog.
						if (mContext instanceof WalletTipsActivity) {
							((WalletTipsActivity) mContext).deleteMsg(""+entity.getMsg_id());
						}
						dialog.getDialog().dismiss();
					}
				});
				dialog.setCancelOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.getDialog().dismiss();
					}
				});
				// Returning true consumes the long press, so the click listener above does not
				// also fire.
				return true;
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView titleTV;
		TextView contentTV;
		TextView timeTV;
		TextView moreTV;
	}
}
