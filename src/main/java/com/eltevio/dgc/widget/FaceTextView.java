package com.eltevio.dgc.widget;

import android.content.Context;
import android.util.AttributeSet;

import selnotia.widget.CommTextView;

/**
 * A chat message's text: the app's CommTextView, which shows "[fNNN]" codes as emoji faces.
 */
public class FaceTextView extends CommTextView {

    public FaceTextView(Context context) {
        super(context);
    }

    public FaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
