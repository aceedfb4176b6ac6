package com.eltevio.dgc.mvp.presenter;

import com.eltevio.dgc.mvp.view.IRedDotView;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

public class DynamicPresenter extends RedDotPresenter {

	public DynamicPresenter(IRedDotView iRedDotView) {
		super(iRedDotView);
	}

	@Override
	public void aGetRedDot() {
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		// Shows the feed count while it is positive. Otherwise the badge is hidden with 0.
		if (sp.getFeedCnt() > 0) {
			super.setRedDot(sp.getFeedCnt(), true);
		} else {
			super.setRedDot(0, false);
		}
	}

	@Override
	public void aClearRedDot() {
		SharedPrefUtils.getInstance().putFeedCnt(0);
		clearRedDot();
	}
}
