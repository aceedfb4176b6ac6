/*
 * Sends the result of an upload started from a SuperLinkWebView page back to that page. The dialog
 * is always created, but it is shown and updated only when isShowProgressTips is 1. On success the
 * page gets {"serverId": id} under the "uploadImage" callback; on failure it gets {"msg": text}.
 * Either way, the dialog is then closed.
 */
package com.eltevio.dgc.mvp.viewimpl;

import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.widget.custom.LoadingDialog;
import com.eltevio.superlink.SuperLinkWebView;

/**
 * js上传照片 要回传 serverId
 */
public class JSUploadPicViewImpl implements IUploadPicView {

    private SuperLinkWebView wv;
    private LoadingDialog dialog;
    private int isShowProgressTips;

    public JSUploadPicViewImpl(SuperLinkWebView oc_wv, int isShowProgressTips) {
        this.wv = oc_wv;
        this.isShowProgressTips = isShowProgressTips;
        dialog = new LoadingDialog(oc_wv.getContext());
        if (isShowProgressTips == 1) {
            dialog.showDlg("上传中...");
        }
    }

    @Override
    public void uploading(String percent) {
        if (isShowProgressTips == 1) {
            dialog.changeDlgHint("上传中..." + percent);
        }
    }

    @Override
    public void uploadSuccess(String img_id) {
        wv.oc_success("uploadImage", "{\"serverId\":\"" + img_id + "\"}", true);
        dialog.closeDlg();
    }

    @Override
    public void uploadFail(String msg) {
        wv.oc_cancel("uploadImage", "{\"msg\":\"" + msg + "\"}", true);
        dialog.closeDlg();
    }
}
