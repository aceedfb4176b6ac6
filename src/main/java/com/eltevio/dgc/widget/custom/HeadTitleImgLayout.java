/*
 * A LinearLayout that inflates one ImageView and fills it with the user's avatar, using the image
 * id stored in shared preferences. When no usable id is stored, it falls back to a bundled
 * drawable. updateHeadImg does the loading through BitmapUtils. isHeadImgRecycle calls it again
 * only when the current drawable is absent or is not a BitmapDrawable.
 */
package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

/**
 * 头像layout
 */
public class HeadTitleImgLayout extends LinearLayout {
    private ImageView civ;
    private BitmapUtils bitmapUtils;
    public HeadTitleImgLayout(Context context) {
        super(context);
        init(context);
    }

    public HeadTitleImgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.head_title_img_layout, this, false);
        addView(view);
        civ = (ImageView) view.findViewById(R.id.civ);
        bitmapUtils = new BitmapUtils(context);
    }

    /**
     * 更新头像
     */
    public void updateHeadImg() {
        String imgId = SharedPrefUtils.getInstance().getUserImgId();
        // An empty id and the id "0" both mean there is no avatar, so the titleicon drawable is
        // shown instead.
        if (!TextUtils.isEmpty(imgId) && !imgId.equals("0")) {
            String imgUrl = UrlApi.getImgUrl(civ.getContext(), R.string.comm_cut_img_url, imgId);
            bitmapUtils.display(civ, imgUrl);
        } else {
            civ.setImageDrawable(getResources().getDrawable(R.drawable.titleicon));
        }
    }

    /**
     * An existing BitmapDrawable is kept as it is. A null drawable, or any other drawable type,
     * triggers a full reload through updateHeadImg.
     */
    public void isHeadImgRecycle() {
        if (null != civ) {
            if (null == civ.getDrawable() || civ == null) {
                updateHeadImg();
            } else if (!(civ.getDrawable() instanceof BitmapDrawable)) {
                updateHeadImg();
            }
        }
    }
}
