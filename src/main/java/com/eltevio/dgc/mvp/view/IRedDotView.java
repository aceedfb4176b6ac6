package com.eltevio.dgc.mvp.view;

/**
 * 小红点
 */
public interface IRedDotView {
    /**
     * 设置数量
     */
    void setRedDotNum(int size);

    /**
     * 设置是否可见
     */
    void setRedDotVisible(boolean isVisible);
}
