package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.ixmerel.tools.widget.InnerListView;

/**
 * The ways to pay (rows of ChoiceView), as tall as its rows inside the pay screen's scroll view;
 * one of them is chosen at a time.
 */
public class PayListView extends InnerListView {

    public PayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setDivider(null);
    }
}
