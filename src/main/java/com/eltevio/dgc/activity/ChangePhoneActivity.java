/*
 * Edits one field of the logged-in user's profile, the phone or the name, chosen once from the
 * change_kind extra. initViews sets up the form for that kind; the name form hides the code row
 * and gets no SMS presenter. save checks the value and sends it to the same mod_user_info_url. On
 * success it writes the value to SharedPrefUtils, posts LoginStatusEvent and finishes with
 * RESULT_OK.
 */
package com.eltevio.dgc.activity;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.mvp.presenter.SMSCodePresenter;
import com.eltevio.dgc.mvp.viewimpl.SMSCodeView;
import com.eltevio.dgc.util.format.PhoneUserFormat;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

/**
 * Changes the logged-in user's phone (the new phone gets an SMS code; SMSCodePresenter sends it
 * only to a phone that is not registered yet) or, with extra change_kind "name", the name.
 * Answers RESULT_OK once the server saved the change.
 */
public class ChangePhoneActivity extends BaseFragmentActivity {

    /**
     * Extra key and the value a caller sets to open the name form; any other value, or none, opens
     * the phone form.
     */
    public static final String CHANGE_KIND = "change_kind";
    public static final String KIND_NAME = "name";

    /**
     * Set once in initViews and read by every later step to pick the hints, checks, stored keys
     * and request fields.
     */
    private boolean isName;
    private EditText valueEt;
    private EditText codeEt;
    private SMSCodePresenter smsCodePresenter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_change_name_or_phone_layout);
    }

    @Override
    protected void initViews() {
        isName = KIND_NAME.equals(getIntent().getStringExtra(CHANGE_KIND));
        ((OCTitleLayout) findViewById(R.id.custom_title_layout)).setTitleText(
                getString(isName ? R.string.oc_change_name_title : R.string.oc_change_phone_title));
        valueEt = (EditText) findViewById(R.id.change_value_et);
        codeEt = (EditText) findViewById(R.id.change_code_et);
        if (isName) {
            valueEt.setHint(R.string.oc_change_name_hint);
            findViewById(R.id.change_code_ll).setVisibility(View.GONE);
        } else {
            valueEt.setHint(R.string.oc_login_phone_hint);
            valueEt.setInputType(InputType.TYPE_CLASS_PHONE);
            Button sendBtn = (Button) findViewById(R.id.change_send_code_btn);
            // Only the phone form gets a presenter; it reads the number from valueEt, the same
            // field that save sends.
            smsCodePresenter = new SMSCodePresenter(this, new SMSCodeView(valueEt, sendBtn));
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    smsCodePresenter.clickSend();
                }
            });
        }
        findViewById(R.id.change_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void initData() {
        // The name form starts from the stored name; the phone form starts empty.
        if (isName) {
            valueEt.setText(SharedPrefUtils.getInstance().getUserName());
        }
    }

    private void save() {
        // Declared final because the success callback stores this same value.
        final String value = valueEt.getText().toString().trim();
        String old = isName ? SharedPrefUtils.getInstance().getUserName() : SharedPrefUtils.getInstance().getPhoneNum();
        String code = codeEt.getText().toString().trim();
        // Checks run in order: format, then sameness with the stored value, then (phone only) the
        // code; the first that fails shows its toast and no request is sent.
        if (isName ? !PhoneUserFormat.checkName(value) : !PhoneUserFormat.checkPhoneNum(value)) {
            showCustomToast(getString(isName ? R.string.oc_change_name_error_toast : R.string.oc_sms_phone_error_toast));
            return;
        }
        // Example: entering the stored phone again gives the same-value hint without any request.
        if (value.equals(old)) {
            showCustomToast(getString(R.string.oc_change_is_same_hint));
            return;
        }
        if (!isName && code.length() == 0) {
            showCustomToast(getString(R.string.oc_login_code_error_toast));
            return;
        }
        OCHttp http = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LogUtils.e("change:" + responseInfo.result);
                ResultApi api;
                try {
                    // A reply that Gson cannot read shows the JSON error toast and changes
                    // nothing.
                    api = new Gson().fromJson((String) responseInfo.result, ResultApi.class);
                } catch (Exception e) {
                    showCustomToast(getString(R.string.oc_json_error));
                    return;
                }
                // The server's msg is shown whether or not ret is true.
                showCustomToast(api.getMsg() + "");
                if (api.isRet()) {
                    // Local state is updated only after the server accepted the change, so the
                    // stored value matches what was saved; subscribers to LoginStatusEvent then
                    // find the new value stored.
                    if (isName) {
                        SharedPrefUtils.getInstance().putUserName(value);
                    } else {
                        SharedPrefUtils.getInstance().putPhoneNum(value);
                    }
                    EventBus.getDefault().post(new LoginStatusEvent());
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                showCustomToast(msg + "");
            }
        });
        String url = UrlApi.getUrl(this, R.string.mod_user_info_url);
        String uid = SharedPrefUtils.getInstance().getsUdid();
        // The name request carries no code; the phone request sends the code that the new number
        // received.
        if (isName) {
            http.send(url, false, "uid", uid, "name", value);
        } else {
            http.send(url, false, "uid", uid, "phone", value, "code", code);
        }
    }
}
