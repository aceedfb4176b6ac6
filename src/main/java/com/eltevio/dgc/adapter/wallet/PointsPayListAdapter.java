package com.eltevio.dgc.adapter.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lines of an order on the pay screen, as the page sent them: each line a set of names and
 * their values (e.g. {"商品":"话说周刊"}), names on the left, values on the right.
 */
public class PointsPayListAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context mContext;

	public PointsPayListAdapter(Context context, List<Map<String, String>> list) {
		mContext = context;
		this.list = list == null ? new ArrayList<Map<String, String>>() : list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.points_pay_list_layout, parent, false);
		}
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Map.Entry<String, String> e : list.get(position).entrySet()) {
			if (names.length() > 0) {
				names.append('\n');
				values.append('\n');
			}
			names.append(e.getKey());
			values.append(e.getValue());
		}
		((TextView) convertView.findViewById(R.id.points_pay_list_name_tv)).setText(names);
		((TextView) convertView.findViewById(R.id.points_pay_list_value_tv)).setText(values);
		return convertView;
	}
}
