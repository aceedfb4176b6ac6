package com.eltevio.dgc.mvp.presenter;

import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.mvp.view.IRedDotView;

import de.greenrobot.event.EventBus;

/**
 * Subclasses compute the count. setRedDot skips a null view.
 */
abstract public class RedDotPresenter {

    private IRedDotView iRedDotView;

    public RedDotPresenter(IRedDotView iRedDotView) {
        this.iRedDotView = iRedDotView;
    }

    public abstract void aGetRedDot();

    public abstract void aClearRedDot();

    public void clearRedDot() {
        // Unlike setRedDot, this needs a non-null view. It also notifies DynamicInfoEvent
        // listeners.
        iRedDotView.setRedDotVisible(false);
        EventBus.getDefault().post(new DynamicInfoEvent());
    }

    public void setRedDot(int num, boolean isShow) {
        if (iRedDotView != null) {
            iRedDotView.setRedDotVisible(isShow);
            iRedDotView.setRedDotNum(num);
        }
    }

}
