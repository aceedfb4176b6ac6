package selnotia.lbbs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The post page's name for com.ixmerel.tools.widget.InnerListView: a list as tall as all its rows.
 */
public class InnerListView extends com.ixmerel.tools.widget.InnerListView {

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
