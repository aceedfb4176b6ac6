/*
 * Drives the picture upload for a new column. The constructor opens a loading dialog at once, so
 * an instance should be created only when an upload starts. The progress callbacks then change the
 * dialog text. The success or failure callback closes the dialog and updates the column's head
 * image.
 */
package com.eltevio.dgc.mvp.viewimpl;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.widget.custom.LoadingDialog;

import selnotia.ixoshop.R;

/**
 * 创建栏目
 */
public class CreateSectionViewImpl implements IUploadPicView {

    private ImageView headIv;
    private Context context;
    private LoadingDialog dialog;

    public CreateSectionViewImpl(Context context, ImageView headIv) {
        this.context = context;
        this.headIv = headIv;
        dialog = new LoadingDialog(context);
        dialog.showDlg(context.getString(R.string.oc_me_uploading_pictures));
    }

    @Override
    public void uploading(String percent) {
        dialog.changeDlgHint(percent);
    }

    @Override
    public void uploadSuccess(String img_id) {
        dialog.closeDlg();
        // The uploaded id is kept on the ImageView under tag_img_id, so the rest of the screen can
        // read it back from the view.
        headIv.setTag(R.id.tag_img_id, img_id);
        String headImgUrl = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, img_id);
        Glide.with(context).load(headImgUrl).into(headIv);
    }

    @Override
    public void uploadFail(String msg) {
        // The tag is set to null so that anything reading tag_img_id afterwards sees that no
        // picture was uploaded. The default column logo is then put back.
        headIv.setTag(R.id.tag_img_id, null);
        dialog.closeDlg(msg);
        headIv.setImageDrawable(context.getResources().getDrawable(R.drawable.section_channel_logo));
    }
}
