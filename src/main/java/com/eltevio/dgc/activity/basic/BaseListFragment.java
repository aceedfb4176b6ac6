/*
 * Builds the fragment's view through subclass hooks in a fixed order (content view, widget
 * binding, optional data load) and scrolls the list to its top on a title double-tap.
 */
package com.eltevio.dgc.activity.basic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class BaseListFragment extends BaseFragment {
	private View root;

	public abstract View initContentView(LayoutInflater inflater, @Nullable ViewGroup container);

	public abstract ListView getListView();

	public abstract void initView(View contentView);

	public void initData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		root = initContentView(inflater, container);
		initView(root);
		initData();

		// Detaches a reused root from any earlier parent, because returning a view that already
		// has a parent makes the fragment's attach throw.
		ViewGroup viewGroup = (ViewGroup) root.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(root);
		}
		return root;
	}


	public void onTitleDoubleClick() {
		if (getListView() != null && getUserVisibleHint()) {
			getListView().setSelection(0);
		}
	}
}
