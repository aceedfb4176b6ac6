package com.eltevio.dgc.mvp.view;

/**
 * 赞事件集合
 */
public interface IZanView {


    /**
     * 是否点赞显示
     *
     * @param isPraise
     */
    void isPraise(boolean isPraise);

    /**
     * 更新点赞
     *
     * @param currZanNum
     */
    void setZanNum(String currZanNum);
}
