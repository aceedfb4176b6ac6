/*
 * Switches one follow button between its followed and not-followed looks. The button is made of a
 * background view, an icon and a label. Both methods change all three parts, and the label text
 * comes from SharedPrefUtils.
 */
package com.eltevio.dgc.mvp.viewimpl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.mvp.view.IFollowView;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import selnotia.ixoshop.R;

/**
 * 点击关注事件
 */
public class FollowViewImpl implements IFollowView {
    private View followly;
    private TextView followTv;
    private ImageView followIv;

    public FollowViewImpl(ImageView followIv, TextView followTv, View followly) {
        this.followIv = followIv;
        this.followTv = followTv;
        this.followly = followly;
    }

    @Override
    public void follow() {
        followly.setBackgroundDrawable(followly.getContext().getResources().getDrawable(R.drawable.oc_corners_green_un_chose_bg));
        followIv.setVisibility(View.GONE);
        followTv.setText(SharedPrefUtils.getInstance().getAppFocusBtnName());
    }

    @Override
    public void unFollow() {
        followly.setBackgroundDrawable(followly.getContext().getResources().getDrawable(R.drawable.oc_skin_follow_btn_selector));
        followly.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_skin_follow_btn_selector"));
        followIv.setVisibility(View.VISIBLE);
        followTv.setText(SharedPrefUtils.getInstance().getAppUnFocusBtnName());
    }

}
