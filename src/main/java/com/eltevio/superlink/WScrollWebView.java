package com.eltevio.superlink;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The frame of a link's web preview inside a post (layout w_super_link_web_view_item): the
 * SuperLinkWebView goes into its cw_rl, and the frame scrolls with the post.
 */
public class WScrollWebView extends RelativeLayout {

    public WScrollWebView(Context context) {
        super(context);
    }

    public WScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
