/*
 * Lets a QQ user with no account here tie the QQ login to a phone that has one. The send button
 * goes through SMSCodePresenter, which reads the number from the same phone field. The bind button
 * checks the phone and code, sends them along with the QQ extras, and on a login reply stores the
 * login, announces it and closes.
 */
package com.eltevio.dgc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.api.LoginAutoApi;
import com.eltevio.dgc.mvp.presenter.SMSCodePresenter;
import com.eltevio.dgc.mvp.viewimpl.SMSCodeView;
import com.eltevio.dgc.util.format.PhoneUserFormat;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

/**
 * Binds a QQ account that no user has yet to a registered phone, then logs that user in. The
 * extras come from TencentQQHelper (nickname, openid, access_token, bind_kind, ...); the phone is
 * proven with an SMS code, which SMSCodePresenter sends only to a registered phone here.
 */
public class BindLoginActivity extends BaseFragmentActivity {

    private EditText phoneEt;
    private EditText codeEt;
    private SMSCodePresenter smsCodePresenter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_bind_login);
    }

    @Override
    protected void initViews() {
        ((OCTitleLayout) findViewById(R.id.custom_title_layout)).setTitleText(getString(R.string.oc_bind_login_title));
        phoneEt = (EditText) findViewById(R.id.bind_login_phone_et);
        codeEt = (EditText) findViewById(R.id.bind_login_code_et);
        Button sendBtn = (Button) findViewById(R.id.bind_login_send_code_btn);
        // The presenter is given phoneEt, so the code goes to whatever number is in that field
        // when the button is pressed.
        smsCodePresenter = new SMSCodePresenter(this, new SMSCodeView(phoneEt, sendBtn));
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCodePresenter.clickSend();
            }
        });
        findViewById(R.id.bind_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    @Override
    protected void initData() {
        // The QQ nickname from the extras is put into the hint text.
        String nickname = getIntent().getStringExtra("nickname");
        ((TextView) findViewById(R.id.bind_login_hint_tv)).setText(String.format(getString(R.string.oc_bind_login_hint), nickname));
    }

    private void bind() {
        String phone = phoneEt.getText().toString().trim();
        String code = codeEt.getText().toString().trim();
        // Phone format is checked before the code, so a bad number is reported even when the code
        // is also empty; no request goes out until both pass.
        if (!PhoneUserFormat.checkPhoneNum(phone)) {
            showCustomToast(getString(R.string.oc_sms_phone_error_toast));
            return;
        }
        if (code.length() == 0) {
            showCustomToast(getString(R.string.oc_login_code_error_toast));
            return;
        }
        // The QQ values are read from the launching intent's extras and sent unchanged, together
        // with the phone, the code and the app kind.
        Bundle extras = getIntent().getExtras();
        new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LogUtils.e("bind login:" + responseInfo.result);
                // LoginActivity.parseLogin reads the reply; when it gives null, the screen stays
                // open so the user can try again.
                LoginAutoApi api = LoginActivity.parseLogin(BindLoginActivity.this, (String) responseInfo.result);
                if (api != null) {
                    // The login is stored before login_event is posted, and only then does the
                    // screen close.
                    LoginActivity.saveLogin(api);
                    LoginActivity.postLoginEvents("login_event");
                    finish();
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                // A failed request leaves both fields as they are for another try.
                showCustomToast(msg + "");
            }
        }).send(UrlApi.getUrl(this, R.string.bind_login_url), false, "openid", extras.getString("openid"),
                "access_token", extras.getString("access_token"), "bind_kind", extras.getString("bind_kind"),
                "nickname", extras.getString("nickname"), "phone", phone, "code", code,
                "app_kind", getString(R.string.ibg_kind));
    }
}
