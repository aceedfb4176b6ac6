package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The content area of MyAlertDialog: a ScrollView whose scrolling can be turned off
 * (setInterceptFlag(false)), so that a content view that scrolls by itself gets every move.
 */
public class MyScrollView extends ScrollView {

	private boolean interceptFlag = true;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterceptFlag(boolean bFlag) {
		interceptFlag = bFlag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return interceptFlag && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return interceptFlag && super.onTouchEvent(ev);
	}
}
