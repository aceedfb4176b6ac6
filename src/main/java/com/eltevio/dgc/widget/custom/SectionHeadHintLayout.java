package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.util.SkinPackageManager;

import selnotia.ixoshop.R;

/**
 * The hint above the followed channels (a long press moves a channel to the top or unfollows it).
 */
public class SectionHeadHintLayout extends LinearLayout {

    private TextView hintTv;

    public SectionHeadHintLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_section_header_hint, this, true);
        hintTv = (TextView) findViewById(R.id.section_head_hint_tv);
    }

    /** Takes the skin's theme colour for the hint. */
    public void changeUI() {
        hintTv.setTextColor(SkinPackageManager.getDIYColor("oc_theme_color"));
    }
}
