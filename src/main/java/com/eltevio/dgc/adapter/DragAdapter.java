package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.eltevio.dgc.fragment.HomeFragment;
import com.ixmerel.tools.widget.draggridview.DragGridView;

import selnotia.ixoshop.R;

import java.util.List;

/**
 * The home tabs in the reorder popup. Dragging a tab moves it within the list it was given, which
 * HomeFragment saves when the popup is finished; tapping a tab closes the popup and shows that tab.
 */
public class DragAdapter extends BaseAdapter implements DragGridView.DragGridAdapter {

	private Context mContext;
	private List<ScrollTabsEntity> tabsList;
	private int hidePosition = -1;

	public DragAdapter(Context context, List<ScrollTabsEntity> tabsList, final HomeFragment fragment,
			DragGridView gridView) {
		mContext = context;
		// The list gets copies of the tabs, so the tabs shown stay as they are until the new order is
		// saved. The rows keep their ids, which are the stored order: dragging moves the tabs' flags
		// and names between the rows.
		Gson gson = new Gson();
		for (int i = 0; i < tabsList.size(); i++) {
			tabsList.set(i, gson.fromJson(gson.toJson(tabsList.get(i)), ScrollTabsEntity.class));
		}
		this.tabsList = tabsList;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String flag = DragAdapter.this.tabsList.get(position).getFlag();
				fragment.closePopupWindow();
				fragment.itemClick(flag);
			}
		});
	}

	@Override
	public int getCount() {
		return tabsList.size();
	}

	@Override
	public ScrollTabsEntity getItem(int position) {
		return tabsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_popupwindow_grid_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.home_pop_grid_item_tv);
		name.setText(tabsList.get(position).getTab_name() + "");
		// The dragged tab's cell stays empty; the tab itself is drawn under the finger.
		convertView.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	@Override
	public void exchange(int from, int to) {
		String flag = tabsList.get(from).getFlag();
		String name = tabsList.get(from).getTab_name();
		int step = from < to ? 1 : -1;
		for (int i = from; i != to; i += step) {
			tabsList.get(i).setFlag(tabsList.get(i + step).getFlag());
			tabsList.get(i).setTab_name(tabsList.get(i + step).getTab_name());
		}
		tabsList.get(to).setFlag(flag);
		tabsList.get(to).setTab_name(name);
		notifyDataSetChanged();
	}

	@Override
	public void setHideItem(int position) {
		hidePosition = position;
		notifyDataSetChanged();
	}
}
