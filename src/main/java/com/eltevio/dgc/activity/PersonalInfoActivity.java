/*
 * Shows the logged-in user's avatar, name, phone and id, read from SharedPrefUtils, and opens
 * screens to change them. initData fills the views. onActivityResult either uploads a picked head
 * photo through UploadPicPresenter, whose view updates headIv, or reruns initData after
 * ChangePhoneActivity reports RESULT_OK. In both cases it sets RESULT_OK for this screen's caller.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.mvp.presenter.UploadPicPresenter;
import com.eltevio.dgc.mvp.viewimpl.HeadPicViewImpl;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

/**
 * 个人资料: the logged-in user's avatar, name, phone and account. The avatar is changed as on the
 * me page (a chosen photo is uploaded and saved); name and phone open ChangePhoneActivity.
 * Answers RESULT_OK when something changed, so that the me page reloads.
 */
public class PersonalInfoActivity extends BaseFragmentActivity {

    /**
     * The two request codes tell onActivityResult which screen answered.
     */
    private static final int REQUEST_HEAD = 1;
    private static final int REQUEST_CHANGE = 2;

    private ImageView headIv;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView uidTv;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_personal_info_layout);
    }

    @Override
    protected void initViews() {
        ((OCTitleLayout) findViewById(R.id.custom_title_layout)).setTitleText(getString(R.string.user_info_title));
        headIv = (ImageView) findViewById(R.id.personal_info_head_iv);
        nameTv = (TextView) findViewById(R.id.personal_info_name_tv);
        phoneTv = (TextView) findViewById(R.id.personal_info_phone_tv);
        uidTv = (TextView) findViewById(R.id.personal_info_uid_tv);
        findViewById(R.id.personal_info_head_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInfoActivity.this, AddPhotosActivity.class);
                intent.putExtra("add_head_img_action", 1);
                startActivityForResult(intent, REQUEST_HEAD);
            }
        });
        // The name row passes KIND_NAME. The phone row passes null, so ChangePhoneActivity
        // receives a null CHANGE_KIND extra.
        findViewById(R.id.personal_info_name_rl).setOnClickListener(new ChangeListener(ChangePhoneActivity.KIND_NAME));
        findViewById(R.id.personal_info_phone_rl).setOnClickListener(new ChangeListener(null));
    }

    @Override
    protected void initData() {
        SharedPrefUtils sp = SharedPrefUtils.getInstance();
        nameTv.setText(sp.getUserName());
        phoneTv.setText(sp.getPhoneNum());
        // The account line is the format string with the udid filled in.
        uidTv.setText(String.format(getString(R.string.oc_me_login_uid), sp.getsUdid()));
        String imgId = sp.getUserImgId();
        // An empty id or "0" means no uploaded avatar, as on the me page.
        if (TextUtils.isEmpty(imgId) || imgId.equals("0")) {
            headIv.setImageResource(R.drawable.default_head);
        } else {
            // The avatar URL is built from the stored image id.
            new BitmapUtils(this).display(headIv, UrlApi.getImgUrl(this, R.string.comm_cut_img_url, imgId));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddPhotosActivity answers with its own RESULT_HEAD_PHOTO code rather than RESULT_OK. The
        // chosen file path comes under "chosen_head_photo_data".
        if (requestCode == REQUEST_HEAD && resultCode == AddPhotosActivity.RESULT_HEAD_PHOTO) {
            String path = data.getStringExtra("chosen_head_photo_data");
            new UploadPicPresenter(this, new HeadPicViewImpl(this, headIv)).upload(path, "user", false);
            // The result is set as soon as the upload starts, not when it finishes.
            setResult(RESULT_OK);
        } else if (requestCode == REQUEST_CHANGE && resultCode == RESULT_OK) {
            // initData reads only the preferences, so new values appear only as far as they are
            // stored there.
            initData();
            setResult(RESULT_OK);
        }
    }

    /**
     * One instance per row, carrying the kind that is passed on as CHANGE_KIND.
     */
    private class ChangeListener implements View.OnClickListener {
        private String kind;

        ChangeListener(String kind) {
            this.kind = kind;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PersonalInfoActivity.this, ChangePhoneActivity.class);
            intent.putExtra(ChangePhoneActivity.CHANGE_KIND, kind);
            startActivityForResult(intent, REQUEST_CHANGE);
        }
    }
}
