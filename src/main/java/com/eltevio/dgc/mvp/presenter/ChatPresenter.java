package com.eltevio.dgc.mvp.presenter;

import com.eltevio.dgc.mvp.view.IRedDotView;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

/**
 * Badge that combines unread messages with a single extra count for any pending frequency items.
 */
public class ChatPresenter extends RedDotPresenter {

	public ChatPresenter(IRedDotView iRedDotView) {
		super(iRedDotView);
	}

	@Override
	public void aGetRedDot() {
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		// Example: UmsgNew 3 and FreqCnt 7 give a badge of 4, since FreqCnt adds at most one.
		if (sp.getFreqCnt() > 0 || sp.getUmsgNew() > 0) {
			int total = sp.getUmsgNew();
			if (sp.getFreqCnt() > 0) {
				total++;
			}
			super.setRedDot(total, true);
		} else {
			super.setRedDot(0, false);
		}
	}

	@Override
	public void aClearRedDot() {
		// Only the message count is reset. A nonzero FreqCnt still shows the dot with 1.
		SharedPrefUtils.getInstance().putUmsgNew(0);
		aGetRedDot();
	}
}
