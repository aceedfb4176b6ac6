/*
 * A red dot that only shows or hides. It has no count, so setRedDotNum does nothing and only
 * visibility changes.
 */
package com.eltevio.dgc.mvp.viewimpl;

import android.view.View;
import android.widget.TextView;

import com.eltevio.dgc.mvp.view.IRedDotView;

/**
 * 没有数字的
 */
public class DynamicRedDotView implements IRedDotView {

    private TextView tv;

    public DynamicRedDotView(TextView tv) {
        this.tv = tv;
    }

    @Override
    public void setRedDotNum(int size) {
    }

    @Override
    public void setRedDotVisible(boolean isVisible) {
        tv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
