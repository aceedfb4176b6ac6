package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A header (child 0) above the content: dragging the content up hides the header, dragging it
 * down shows it again, so a page gets the whole height while it is read.
 */
public class AutoHideHeaderLayout extends LinearLayout {

    private final int touchSlop;
    private float lastY;

    public AutoHideHeaderLayout(Context context) {
        this(context, null);
    }

    public AutoHideHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts header in as child 0, the one that hides. */
    public void setHeader(View header) {
        addView(header, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 1) {
            float dy = ev.getRawY() - lastY;
            if (Math.abs(dy) > touchSlop) {
                getChildAt(0).setVisibility(dy < 0 ? View.GONE : View.VISIBLE);
                lastY = ev.getRawY();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
