package com.eltevio.dgc.mvp.view;

/**
 * 关注按钮事件
 */
public interface IFollowView {
    /**
     * 关注
     */
    void follow();


    /**
     * 取消关注
     */
    void unFollow();
}
