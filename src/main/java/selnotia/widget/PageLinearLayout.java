/*
 * A row of page-indicator dots. setPageInfo rebuilds one ImageView per page and highlights the
 * current page, and setPno only recolours the existing dots. Both clamp the page index to the
 * range from 0 to pageSize - 1.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import selnotia.ixoshop.R;
import selnotia.util.ScreenUtil;

public class PageLinearLayout extends LinearLayout {
	Context context = null;

	int iNowPno = 0;
	int iPageSize = 0;

	ImageView pageImgs[] = null;
	LinearLayout.LayoutParams params = null;

	int imgWidth = 6;
	int imgHeight = 6;
	int leftMargin = 5;
	int rightMargin = 5;

	/**
	 * Drawable for the current page, while OFF_RID is used for every other dot.
	 */
	int ON_RID = R.drawable.page_white;
	int OFF_RID = R.drawable.page_gray;

	public PageLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PageLinearLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Does nothing while iPageSize is 0, as it is when the constructors call it. Otherwise it
	 * clears the row and adds iPageSize dots of 6x6 with margins of 5, scaled by ScreenUtil.dip.
	 */
	void init() {
		if (iPageSize > 0) {
			params = new LayoutParams(ScreenUtil.dip(context, imgWidth),
					ScreenUtil.dip(context, imgHeight));
			params.leftMargin = ScreenUtil.dip(context, leftMargin);
			params.rightMargin = ScreenUtil.dip(context, rightMargin);
			this.removeAllViews();

			pageImgs = new ImageView[iPageSize];
			for (int i = 0; i < iPageSize; i++) {
				pageImgs[i] = new ImageView(context);
				pageImgs[i].setBackgroundResource(OFF_RID);
				this.addView(pageImgs[i], params);
			}

			if (iNowPno >= 0 && iNowPno < pageImgs.length)
				pageImgs[iNowPno].setBackgroundResource(ON_RID);
		}
	}

	public void setPageInfo(int pageSize, int now) {
		iPageSize = pageSize;
		iNowPno = now;

		// For example, setPageInfo(5, 9) stores page 4, and a negative size becomes 0 and the page
		// becomes 0.
		iPageSize = iPageSize <= 0 ? 0 : iPageSize;
		iNowPno = iNowPno >= iPageSize ? iPageSize - 1 : iNowPno;
		iNowPno = iNowPno >= 0 ? iNowPno : 0;

		init();
	}

	public void setPno(int iNow) {
		iNowPno = iNow;

		iNowPno = iNowPno >= iPageSize ? iPageSize - 1 : iNowPno;
		iNowPno = iNowPno < 0 ? 0 : iNowPno;

		if (iPageSize > 0) {
			if (pageImgs != null) {
				// Resets every dot before lighting the new one, so only one dot is ever
				// highlighted.
				for (int i = 0; i < iPageSize; i++) {
					pageImgs[i].setBackgroundResource(OFF_RID);
				}

				if (iNowPno >= 0 && iNowPno < pageImgs.length)
					pageImgs[iNowPno].setBackgroundResource(ON_RID);
			}
		}
	}

}
