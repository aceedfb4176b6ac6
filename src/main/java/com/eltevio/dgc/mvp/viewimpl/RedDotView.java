/*
 * A red dot badge that shows a count. Any number whose decimal text has three or more characters
 * is shown as "···". For example, 99 shows "99", while 100 or -10 shows "···".
 */
package com.eltevio.dgc.mvp.viewimpl;

import android.view.View;
import android.widget.TextView;

import com.eltevio.dgc.mvp.view.IRedDotView;

/**
 * 小红点
 */
public class RedDotView implements IRedDotView {

    private TextView tv;

    public RedDotView(TextView tv) {
        this.tv = tv;
    }

    @Override
    public void setRedDotNum(int size) {
        if (String.valueOf(size).length() >= 3) {
            tv.setText("\u00B7\u00B7\u00B7");
        } else {
            tv.setText(size + "");
        }
    }

    @Override
    public void setRedDotVisible(boolean isVisible) {
        tv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
