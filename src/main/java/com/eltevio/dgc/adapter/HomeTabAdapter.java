/*
 * Supplies tab views and selection styling to a ScrollingTabs strip. Three or fewer tabs use the
 * social tab layout and larger sets use the hot tab layout. Select and unselect callbacks recolour
 * the tab label and show or hide its indicator image, with skin colours and drawables taking
 * effect over the bundled resources.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.eltevio.dgc.util.SkinPackageManager;
import com.ixmerel.tools.widget.ScrollingTabs;

import selnotia.ixoshop.R;

import java.util.List;

public class HomeTabAdapter implements ScrollingTabs.TabAdapter {

	private Context mContext;
	private List<ScrollTabsEntity> tabsList;

	public HomeTabAdapter(Context context, List<ScrollTabsEntity> tabsList) {
		mContext = context;
		this.tabsList = tabsList;
	}

	@Override
	public View getView(int i) {
		View layout;
		// A null list fails the size test and falls back to the hot layout; the label is then left
		// unset by the check below.
		if (tabsList != null && tabsList.size() <= 3){
			layout = LayoutInflater.from(mContext).inflate(R.layout.social_fragment_hot_main_tab, null);
		}else {
			layout = LayoutInflater.from(mContext).inflate(R.layout.fragment_hot_main_tab, null);
		}

		TextView text = (TextView) layout.findViewById(R.id.tv_tabs);
		// Indexes beyond the list leave the inflated label text as it is instead of throwing.
		if (tabsList != null && i < tabsList.size()) {
			text.setText("" + tabsList.get(i).getTab_name());
		}
		return layout;
	}

	@Override
	public View getSeparator() {
		return null;
	}

	@Override
	public void onTabSelected(int arg0, ViewGroup tabsGroup) {
		TextView tv = (TextView) tabsGroup.getChildAt(arg0).findViewById(R.id.tv_tabs);
		if (tabsList != null && tabsList.size() <= 3) {
			tv.setTextColor(mContext.getResources().getColor(R.color.oc_theme_color));
			// The second setTextColor overrides the first, so the colour from SkinPackageManager
			// is what shows; the resource colour only applies for the moment between the two
			// calls.
			tv.setTextColor(SkinPackageManager.getDIYColor("oc_theme_color"));
		}else {
			tv.setTextColor(mContext.getResources().getColor(R.color.oc_hot_top_nav_font_color));
			tv.setTextColor(SkinPackageManager.getDIYColor("oc_hot_top_nav_font_color"));
		}

		ImageView iv = (ImageView) tabsGroup.getChildAt(arg0).findViewById(R.id.iv_tabs);

		iv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.oc_hot_top_nav_item_selected));
		// Same override pattern as the colour: the skin drawable replaces the bundled selected
		// background.
		iv.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_hot_top_nav_item_selected"));
		iv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTabUnSelected(int arg0, ViewGroup tabsGroup) {
		TextView tv = (TextView) tabsGroup.getChildAt(arg0).findViewById(R.id.tv_tabs);
		tv.setTextColor(mContext.getResources().getColor(R.color.oc_hot_top_nav_font_color_));
		tv.setTextColor(SkinPackageManager.getDIYColor("oc_hot_top_nav_font_color_"));
		ImageView iv = (ImageView) tabsGroup.getChildAt(arg0).findViewById(R.id.iv_tabs);
		iv.setVisibility(View.INVISIBLE);
	}

}
