package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eltevio.dgc.activity.SectionSearchActivity;
import com.eltevio.dgc.util.SkinPackageManager;

import selnotia.ixoshop.R;

/**
 * Below the followed channels: a hint while there are none, and the button that opens the page
 * where channels are found and created.
 */
public class SectionFootLayout extends LinearLayout {

    private View zeroLL;
    private View addBtn;

    public SectionFootLayout(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_section_footer, this, true);
        zeroLL = findViewById(R.id.section_foot_zero_ll);
        addBtn = findViewById(R.id.section_foot_add_tv);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SectionSearchActivity.class));
            }
        });
    }

    /** Shows the hint that no channel is followed. */
    public void showZeroLL(boolean show) {
        zeroLL.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void changeUI() {
        addBtn.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));
    }
}
