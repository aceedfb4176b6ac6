/*
 * Updates the like icon and like count in one row of the hot posts list, through its ViewHolder2.
 */
package com.eltevio.dgc.mvp.viewimpl;

import com.eltevio.dgc.adapter.Social_PostsListHotAdapter;
import com.eltevio.dgc.mvp.view.IZanView;

import selnotia.ixoshop.R;

/**
 * 点赞事件
 */
public class ZanHotViewImpl implements IZanView {

    private Social_PostsListHotAdapter.ViewHolder2 hodler;

    public ZanHotViewImpl(Social_PostsListHotAdapter.ViewHolder2 hodler) {
        this.hodler = hodler;
    }

    @Override
    public void isPraise(boolean isPraise) {
        if (isPraise) {
            hodler.goodIv.setBackgroundDrawable(hodler.goodIv.getContext().getResources().getDrawable(R.drawable.social_hot_good_));
        } else {
            hodler.goodIv.setBackgroundDrawable(hodler.goodIv.getContext().getResources().getDrawable(R.drawable.social_hot_good));
        }
    }

    @Override
    public void setZanNum(String currZanNum) {
        hodler.goodTv.setText(currZanNum);
    }
}
