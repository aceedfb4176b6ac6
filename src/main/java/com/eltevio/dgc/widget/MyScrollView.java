package com.eltevio.dgc.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * MyAlertDialog's scroll area under this package's name. Both dialogs inflate my_alert_dialog, so
 * the view there is this class, which is also a selnotia.widget.MyScrollView.
 */
public class MyScrollView extends selnotia.widget.MyScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
