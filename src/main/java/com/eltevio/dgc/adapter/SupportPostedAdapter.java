/*
 * Shows a list of SupportPosted records as rows with a round avatar, a name and a friendly time
 * string. getView reuses a recycled row when one is given, but looks up its child views on every
 * call instead of caching them, and stores the bound record itself as the row's tag.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.SupportPosted;
import com.eltevio.dgc.util.TimeTool;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.ixoshop.R;

import java.util.List;

public class SupportPostedAdapter extends BaseAdapter {
	private Context context;
	private List<SupportPosted> supportPostedList;
	private LayoutInflater inflater;
	
	BitmapUtils bitmapUtils ;

	public SupportPostedAdapter(Context context,
			List<SupportPosted> supportPostedList) {
		super();
		this.context = context;
		this.supportPostedList = supportPostedList;
		inflater = LayoutInflater.from(context);
		
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
		return supportPostedList != null ? supportPostedList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return supportPostedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.support_posted_item, null);
		}
		SupportPosted supportPosted = supportPostedList.get(position);
		
		CircleImageView circImg = (CircleImageView)convertView.findViewById(R.id.support_user_tx);
		String url  = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, supportPosted.getImg_id());
		bitmapUtils.display(circImg, url);
		
		TextView text = (TextView) convertView.findViewById(R.id.support_user_name);
		text.setText(supportPosted.getName());

		TextView time = (TextView) convertView.findViewById(R.id.support_time);
		// praise_time is a numeric string; null counts as 0, and a non-numeric value makes
		// Long.parseLong throw NumberFormatException. The 1000L factor keeps the product a long,
		// so "1700" becomes 1700000.
		time.setText("" + TimeTool.getFriedlyTimeStr(1000L * (supportPosted.getPraise_time() != null ?
				Long.parseLong(supportPosted.getPraise_time()) : 0L)));
		// The tag holds the data record, not a view holder, so code reading it gets this row's
		// SupportPosted.
		convertView.setTag(supportPosted);

		return convertView;
	}

}
