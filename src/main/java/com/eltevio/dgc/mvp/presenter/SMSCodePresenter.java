/*
 * Drives the send-code button of a phone verification screen: clickSend checks the number's
 * format, asks the server whether it is registered, has the user confirm, then requests an SMS
 * code and runs a 60-second resend countdown. The view's can-send flag works as a lock shared by
 * all steps; it is cleared before each request and set back on failures, when the registration
 * check finishes and when the countdown ends. Register and change-phone screens confirm only when
 * the check returns false and then call one send endpoint. Any other context confirms only when it
 * returns true and calls a second endpoint, whose single key field comes from a native helper.
 */
package com.eltevio.dgc.mvp.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.ChangePhoneActivity;
import com.eltevio.dgc.activity.RegisterActivity;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.entity.api.SmsCode2Api;
import com.eltevio.dgc.mvp.view.ISMSCodeView;
import com.eltevio.dgc.util.format.PhoneUserFormat;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.widget.custom.WAlertDialog;
import com.eltevio.jni.SMSCodeJni;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

public class SMSCodePresenter {
    /**
     * Only one countdown is kept: a new successful send cancels the running one before starting
     * another, so two timers never write to the same text.
     */
    private CountDownTimer countDownTimer;

    private Context mContext;
    private ISMSCodeView ismsCodeView;

    /**
     * Shared by both send paths; it handles the SMS send reply, not the registration check.
     */
    private OCHttpCallBack callBack = new OCHttpCallBack() {
        @Override
        public void onSuccess(ResponseInfo responseInfo) {
            LogUtils.e("sms +" + responseInfo.result);
            Gson gson = new Gson();
            ResultApi resultApi = null;
            try {
                // A body that is not valid JSON ends the handler after an error toast, so no
                // countdown starts.
                resultApi = gson.fromJson((String) responseInfo.result,
                        ResultApi.class);
            } catch (Exception e) {
                BaseFragmentActivity.showCustomToast(mContext,
                        mContext.getString(R.string.oc_json_error));
                return;
            }
            if (resultApi.isRet()) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // Runs 60,000 ms and ticks every 1,000 ms; a tick with 59,400 ms left shows 59
                // followed by the suffix text, because integer division drops the remainder.
                countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        ismsCodeView.updateViewText(millisUntilFinished / 1000
                                + mContext
                                .getString(R.string.oc_sms_code_count_time));
                    }

                    @Override
                    public void onFinish() {
                        // The end of the countdown is what re-enables sending after a successful
                        // request.
                        ismsCodeView.setCanSend(true);
                        ismsCodeView.updateViewText(mContext
                                .getString(R.string.oc_sms_code_send_again));
                    }
                };
                countDownTimer.start();
            } else {
                // A refused send shows the server message; concatenating with an empty string
                // turns a null message into the text null instead of throwing.
                BaseFragmentActivity.showCustomToast(mContext,
                        resultApi.getMsg() + "");
                ismsCodeView.setCanSend(true);
            }
        }

        @Override
        public void onFailure(WHttpException error, String msg) {
            BaseFragmentActivity.showCustomToast(mContext, msg + "");
            ismsCodeView.setCanSend(true);
        }
    };

    public SMSCodePresenter(Context context, ISMSCodeView view) {
        this.mContext = context;
        this.ismsCodeView = view;
    }

    public void clickSend() {
        // Taps are ignored while can-send is false, that is, while a check, a send or a countdown
        // is in progress.
        if (ismsCodeView.isCanSend()) {
            if (!PhoneUserFormat.checkPhoneNum(ismsCodeView.phoneNum())) {
                Toast.makeText(mContext, mContext.getString(R.string.oc_sms_phone_error_toast), Toast.LENGTH_SHORT).show();
            } else {
                // Cleared before the network call, so repeated taps cannot start a second
                // registration check.
                ismsCodeView.setCanSend(false);
                isRegistered();
            }
        }
    }

    private void isRegistered() {
        String url = UrlApi.getUrl(mContext, R.string.is_registed_url);
        OCHttpUtils http = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        // The phone number and the app kind string are sent as POST body fields.
        params.addBodyParameter("phone", ismsCodeView.phoneNum(), "app_kind", mContext.getString(R.string.ibg_kind));
        http.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("手机号码");
                Gson gson = new Gson();
                ResultApi resultApi = null;
                try {
                    resultApi = gson.fromJson(responseInfo.result, ResultApi.class);
                } catch (Exception e) {
                    resultApi = null;
                }
                if (resultApi == null) {
                    BaseFragmentActivity.showCustomToast(mContext,
                            mContext.getString(R.string.oc_json_error));
                    return;
                }
                // The outcome of the check is read in opposite ways depending on which screen owns
                // this presenter.
                if (mContext instanceof RegisterActivity || mContext instanceof ChangePhoneActivity) {
                    if (resultApi.isRet()) {
                        // In register and change-phone screens a true result only shows the server
                        // message; no code is sent.
                        BaseFragmentActivity.showCustomToast(mContext, resultApi.getMsg() + "");
                    } else {
                        final WAlertDialog dialog = new WAlertDialog(mContext);
                        String info = mContext.getString(R.string.oc_sms_make_sure_mobile_detail)
                                + PhoneUserFormat.splitPhoneNum(ismsCodeView.phoneNum());
                        // Html.fromHtml lets the string resource carry markup around the split
                        // phone number.
                        dialog.getTitle().setText(Html.fromHtml(info));
                        dialog.setSureOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.getDialog().dismiss();
                                // The confirm button is the only path into requestSmsCode;
                                // dismissing the dialog any other way sends nothing.
                                requestSmsCode();
                            }
                        });
                    }
                } else {
                    if (resultApi.isRet()) {
                        final WAlertDialog dialog = new WAlertDialog(mContext);
                        String info = mContext.getString(R.string.oc_sms_make_sure_mobile_detail)
                                + PhoneUserFormat.splitPhoneNum(ismsCodeView.phoneNum());
                        dialog.getTitle().setText(Html.fromHtml(info));
                        dialog.setSureOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.getDialog().dismiss();
                                requestSmsCode2();
                            }
                        });
                    } else {
                        BaseFragmentActivity.showCustomToast(mContext, resultApi.getMsg() + "");
                    }
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                BaseFragmentActivity.showCustomToast(mContext, msg);
            }

            // Runs after success or failure, so sending is re-enabled even while a confirm dialog
            // is open; each send method clears the flag again itself.
            @Override
            public void onFinish() {
                ismsCodeView.setCanSend(true);
            }
        });
    }

    private void requestSmsCode() {
        ismsCodeView.setCanSend(false);
        String url = UrlApi.getUrl(mContext, R.string.sms_send_code_url);
        OCHttp http = new OCHttp(callBack);
        // Form fields are passed as alternating name and value arguments, with the secret key
        // taken from a string resource.
        http.send(url, false, "phone", ismsCodeView.phoneNum(), "ibg_kind", mContext.getString(R.string.ibg_kind),
                "type", "code",
                "s_secret_key", mContext.getString(R.string.sms_secret_key));
    }

    private void requestSmsCode2() {
        ismsCodeView.setCanSend(false);
        SmsCode2Api smsCode2Api = new SmsCode2Api();
        smsCode2Api.setApp_kind(mContext.getString(R.string.ibg_kind));
        smsCode2Api.setPhone(ismsCodeView.phoneNum());
        String json = new Gson().toJson(smsCode2Api);
        SMSCodeJni smsCodeJni = new SMSCodeJni();
        // The JSON holding app kind and phone is handed to the native helper, and the string it
        // returns is logged and sent as the only request field.
        String key = smsCodeJni.getRequestParams(mContext, json);
        LogUtils.i("key:" + key);
        if(key.equals("-2") || key.equals("-3")){
        }else if(key.equals("-4")){
        }
        String url = UrlApi.getUrl(mContext, R.string.sms_send_code2_url);
        OCHttp http = new OCHttp(callBack);
        http.send(url, false, "key", key);
    }

}
