package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.eltevio.dgc.util.CustomTitleLayout;

/**
 * The app's title bar: CustomTitleLayout (back button on the left, expand areas, right button)
 * with the title as plain text, and a double tap on the bar that takes a list back to its top.
 */
public class OCTitleLayout extends CustomTitleLayout {

    private ListView doubleClickListView;
    private final GestureDetector gestureDetector;

    public OCTitleLayout(Context context) {
        this(context, null);
    }

    public OCTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListView != null) {
                    doubleClickListView.setSelection(0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setTitleText(String text) {
        getTitleTex().setText(text);
    }

    /** A double tap anywhere on the bar scrolls listView to its first row. */
    public void setDoubleClickListener(ListView listView) {
        doubleClickListView = listView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // With a list to scroll, the bar takes whole taps, also on its empty parts, so that the
        // second tap of a double tap reaches it.
        return handled || doubleClickListView != null;
    }
}
