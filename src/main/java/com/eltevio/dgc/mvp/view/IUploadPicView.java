package com.eltevio.dgc.mvp.view;

/**
 * 上传图片进度条
 */
public interface IUploadPicView {

    /**
     * 上传中
     *
     * @param percent 百分比
     */
    void uploading(String percent);


    /**
     * 成功
     *
     * @param img_id
     */
    void uploadSuccess(String img_id);


    /**
     * 上传失败
     *
     * @param msg
     */
    void uploadFail(String msg);

}
