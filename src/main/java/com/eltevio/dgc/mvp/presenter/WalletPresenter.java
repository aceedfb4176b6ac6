/*
 * Feeds the wallet red dot from a stored count of new items: a positive count is shown on the dot,
 * and zero or less hides it.
 */
package com.eltevio.dgc.mvp.presenter;

import com.eltevio.dgc.mvp.view.IRedDotView;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

public class WalletPresenter extends RedDotPresenter {

    public WalletPresenter(IRedDotView iRedDotView) {
        super(iRedDotView);
    }

    @Override
    public void aGetRedDot() {
        if (SharedPrefUtils.getInstance().getWalletNew() > 0) {
            super.setRedDot(SharedPrefUtils.getInstance().getWalletNew(), true);
        } else {
            super.setRedDot(0, false);
        }
    }

    @Override
    public void aClearRedDot() {
        // Zeroes the stored count, then reuses aGetRedDot, so the dot hides.
        SharedPrefUtils.getInstance().putWalletNew(0);
        aGetRedDot();
    }
}
