/*
 * Registers a new user by phone, SMS code and password, then stores the returned login and closes
 * with RESULT_OK. The SMS button goes to SMSCodePresenter, which works on the phone field and the
 * button through SMSCodeView. register checks the phone, that the code is not empty, and the
 * password, in that order. It then sends all three to regist_auto_url and parses the reply with
 * LoginActivity's helpers. The registered flag tells the overridden finish whether leaving the
 * screen counts as a cancel.
 */
package com.eltevio.dgc.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.api.LoginAutoApi;
import com.eltevio.dgc.mvp.presenter.SMSCodePresenter;
import com.eltevio.dgc.mvp.viewimpl.SMSCodeView;
import com.eltevio.dgc.util.TrackEventUtil;
import com.eltevio.dgc.util.format.PhoneUserFormat;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

/**
 * 手机号注册: the phone gets an SMS code (SMSCodePresenter sends it only to a phone that is not
 * registered yet); with the code and a password the new user is registered and logged in.
 * Answers RESULT_OK once logged in. Entering, and the registration's success, failure or
 * cancel (the screen left without it), are tracked.
 */
public class RegisterActivity extends BaseFragmentActivity {

    private EditText phoneEt;
    private EditText codeEt;
    private EditText pwdEt;
    private SMSCodePresenter smsCodePresenter;
    /**
     * Set only when the reply parses into a login, right before the activity finishes on success.
     */
    private boolean registered;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_dgc_register);
    }

    @Override
    protected void initViews() {
        ((OCTitleLayout) findViewById(R.id.custom_title_layout)).setTitleText(getString(R.string.regist_phone_user));
        phoneEt = (EditText) findViewById(R.id.register_phone_et);
        codeEt = (EditText) findViewById(R.id.register_code_et);
        pwdEt = (EditText) findViewById(R.id.register_pwd_et);
        Button sendBtn = (Button) findViewById(R.id.register_send_code_btn);
        // The presenter reads the phone from phoneEt and drives sendBtn; the click below is its
        // only trigger.
        smsCodePresenter = new SMSCodePresenter(this, new SMSCodeView(phoneEt, sendBtn));
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCodePresenter.clickSend();
            }
        });
        findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    @Override
    protected void initData() {
        // Nothing to load: the form starts empty.
        TrackEventUtil.trackClickEvent(this, TrackEventUtil.TO_REGISTER_EVENT);
    }

    @Override
    public void finish() {
        // finish is used both after a successful registration and when the user leaves, so this
        // flag keeps a success from also being tracked as a cancel.
        if (!registered) {
            TrackEventUtil.trackRegisterEvent(this, TrackEventUtil.CANCEL);
        }
        super.finish();
    }

    private void register() {
        String phone = phoneEt.getText().toString().trim();
        String code = codeEt.getText().toString().trim();
        // The password is not trimmed, so spaces count toward checkPwd and are sent as typed.
        String pwd = pwdEt.getText().toString();
        if (!PhoneUserFormat.checkPhoneNum(phone)) {
            showCustomToast(getString(R.string.oc_sms_phone_error_toast));
            return;
        }
        // The code only has to be non-empty here; its value is checked by the server.
        if (code.length() == 0) {
            showCustomToast(getString(R.string.oc_login_code_error_toast));
            return;
        }
        if (!PhoneUserFormat.checkPwd(pwd)) {
            showCustomToast(getString(R.string.oc_login_pwd_error_toast));
            return;
        }
        new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LogUtils.e("register:" + responseInfo.result);
                LoginAutoApi api = LoginActivity.parseLogin(RegisterActivity.this, (String) responseInfo.result);
                // A reply that parseLogin cannot turn into a login is tracked as a failure, the
                // same as a network failure.
                TrackEventUtil.trackRegisterEvent(RegisterActivity.this, api != null ? TrackEventUtil.SUCCESS : TrackEventUtil.FAIL);
                if (api != null) {
                    // Set before finish below, so the override does not also track a cancel.
                    registered = true;
                    LoginActivity.saveLogin(api);
                    showCustomToast(getString(R.string.user_regist_success_tips));
                    LoginActivity.postLoginEvents("register_event");
                    // Tells the caller the user is now logged in.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                TrackEventUtil.trackRegisterEvent(RegisterActivity.this, TrackEventUtil.FAIL);
                // Concatenating with "" turns a null message into the text "null" rather than
                // passing null.
                showCustomToast(msg + "");
            }
        }).send(UrlApi.getUrl(this, R.string.regist_auto_url), false, "phone", phone, "code", code, "pwd", pwd,
                "app_kind", getString(R.string.ibg_kind));
    }
}
