package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.util.SkinPackageManager;

import selnotia.ixoshop.R;

/**
 * Title bar of the web pages (hyper_link_title_layout): back and close on the left, the page
 * title in the middle, refresh and more on the right. The page's owner sets the listeners.
 */
public class HyperlinkTitleLayout extends FrameLayout {

    public final TextView backIV;
    public final TextView closeIV;
    public final TextView refreshIV;
    public final TextView moreIV;
    public final LinearLayout titleLL;
    private final TextView titleTV;
    private final View bar;

    public HyperlinkTitleLayout(Context context) {
        this(context, null);
    }

    public HyperlinkTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.hyper_link_title_layout, this, true);
        bar = findViewById(R.id.hyper_link_title_bar);
        backIV = (TextView) findViewById(R.id.hyper_link_title_back);
        closeIV = (TextView) findViewById(R.id.hyper_link_title_close);
        refreshIV = (TextView) findViewById(R.id.hyper_link_title_refresh);
        moreIV = (TextView) findViewById(R.id.hyper_link_title_more);
        titleLL = (LinearLayout) findViewById(R.id.hyper_link_title_ll);
        titleTV = (TextView) findViewById(R.id.hyper_link_title_tv);
        showHomePageStyle();
        changeUI();
    }

    public void setTitleText(String text) {
        titleTV.setText(text);
    }

    /** The page has history: back is shown. */
    public void showNextPageStyle() {
        backIV.setVisibility(View.VISIBLE);
    }

    /** The first page: nothing to go back to, so back is hidden. */
    public void showHomePageStyle() {
        backIV.setVisibility(View.GONE);
    }

    /** Takes the title colour of the current skin. */
    public void changeUI() {
        bar.setBackgroundColor(SkinPackageManager.getTitleDIYColor("oc_custom_title_layout_color"));
    }
}
