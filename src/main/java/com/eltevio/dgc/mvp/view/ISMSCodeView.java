package com.eltevio.dgc.mvp.view;

/**
 * 发送短信命令
 */
public interface ISMSCodeView {
    /**
     * 获取是否可发送
     *
     * @return
     */
    boolean isCanSend();

    /**
     * 设置状态
     *
     * @param isCanSend
     */
    void setCanSend(boolean isCanSend);


    /**
     * 获取电话号码
     *
     * @return
     */
    String phoneNum();

    /**
     * 更新界面
     *
     * @param msg
     */
    void updateViewText(String msg);
}
