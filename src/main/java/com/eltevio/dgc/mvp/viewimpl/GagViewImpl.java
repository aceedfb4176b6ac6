/*
 * Shows the mute (禁言) button for a user. What is shown depends on both the mute flag and the value
 * that SharedPrefUtils.getPm() returns.
 */
package com.eltevio.dgc.mvp.viewimpl;

import android.view.View;
import android.widget.Button;

import com.eltevio.dgc.mvp.view.IGagView;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import selnotia.ixoshop.R;

/**
 * 禁言Btn
 */
public class GagViewImpl implements IGagView {
    private Button gagBtn;

    public GagViewImpl(Button gagBtn) {
        this.gagBtn = gagBtn;
    }

    @Override
    public void setGagView(boolean isGag) {
        if (SharedPrefUtils.getInstance().getPm() != -1) {
            gagBtn.setVisibility(View.VISIBLE);
            gagBtn.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_skin_follow_btn_selector"));
            if (isGag) {
                gagBtn.setText("取消禁言");
            } else {
                gagBtn.setText("禁言");
            }
        } else if (isGag) {
            gagBtn.setVisibility(View.VISIBLE);
            gagBtn.setText("禁言中");
            gagBtn.setBackgroundResource(R.drawable.oc_corners_green_un_chose_bg);
        } else {
            gagBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void setGagView(boolean isGag, boolean visibleView) {
        gagBtn.setVisibility(View.GONE);
    }
}
