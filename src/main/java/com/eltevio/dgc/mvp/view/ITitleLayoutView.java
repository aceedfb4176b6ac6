package com.eltevio.dgc.mvp.view;

import android.support.v4.app.Fragment;

/**
 * 通用标题栏
 */
public interface ITitleLayoutView {


    /**
     * 显示标题栏
     *
     * @param isShow
     */
    void showTitleLayout(int isShow);


    /**
     * 设置标题栏内容
     *
     * @param titleText
     */
    void setTitleText(String titleText);

    /**
     * 设置左边按钮
     *
     * @param pageIndex
     * @param isShow
     */
    void setLeftView(int pageIndex, int isShow);

    /**
     * 设置右边按钮
     *
     * @param pageIndex
     * @param isShow
     */
    void setRightView(int pageIndex, int isShow);

    /**
     * 是否存在弹出层
     *
     * @return
     */
    boolean isExistPopupWindow();

    /**
     * 关闭弹出层
     */
    void closePopupWindow();

    /**
     * 显示弹出层
     */
    void showPopupWindow(Fragment fragment);
}
