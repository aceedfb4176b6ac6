package com.eltevio.dgc.mvp.view;

/**
 * 禁言事件集合
 */
public interface IGagView {


    /**
     * 设置状态
     */
    void setGagView(boolean isGag);


    /**
     * 设置状态
     */
    void setGagView(boolean isGag,boolean isVisible);
}
