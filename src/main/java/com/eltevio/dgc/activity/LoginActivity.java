package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.LoginAutoApi;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.tencent.TencentQQHelper;
import com.eltevio.dgc.util.TrackEventUtil;
import com.eltevio.dgc.util.format.PhoneUserFormat;
import com.eltevio.dgc.util.format.StringUtil;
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
 * 登录: phone and password, or QQ; a new user registers from here.
 * Extras: flag "inbox_page" or "post_page", or page "section_main" with pindao_info, name the
 * screen that asked for the login; it is opened once the user is logged in.
 */
public class LoginActivity extends BaseFragmentActivity {

    /** Request code of RegisterActivity; it answers RESULT_OK once the new user is logged in. */
    private static final int REQUEST_REGISTER = 1;

    private EditText phoneEt;
    private EditText pwdEt;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_dgc_login);
    }

    @Override
    protected void initViews() {
        ((OCTitleLayout) findViewById(R.id.custom_title_layout)).setTitleText(getString(R.string.login_title));
        phoneEt = (EditText) findViewById(R.id.login_phone_et);
        pwdEt = (EditText) findViewById(R.id.login_pwd_et);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.login_register_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_REGISTER);
            }
        });
        // A bound QQ account logs in and closes this screen; an unbound one goes on to
        // BindLoginActivity.
        findViewById(R.id.login_qq_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TencentQQHelper(LoginActivity.this).login();
            }
        });
    }

    @Override
    protected void initData() {
        TrackEventUtil.trackClickEvent(this, TrackEventUtil.TO_LOGIN_EVENT);
        // The last phone of this device, if a user logged in here before.
        String phone = SharedPrefUtils.getInstance().getPhoneNum();
        if (phone != null) {
            phoneEt.setText(phone);
        }
    }

    private void login() {
        String phone = phoneEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString();
        if (!PhoneUserFormat.checkPhoneNum(phone)) {
            showCustomToast(getString(R.string.oc_sms_phone_error_toast));
            return;
        }
        if (!PhoneUserFormat.checkPwd(pwd)) {
            showCustomToast(getString(R.string.oc_login_pwd_error_toast));
            return;
        }
        new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LogUtils.e("login:" + responseInfo.result);
                LoginAutoApi api = parseLogin(LoginActivity.this, (String) responseInfo.result);
                if (api != null) {
                    saveLogin(api);
                    postLoginEvents("login_event");
                    loginDone();
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                showCustomToast(msg + "");
            }
        }).send(UrlApi.getUrl(this, R.string.login_auto_url), false, "phone", phone, "pwd", pwd,
                "app_kind", getString(R.string.ibg_kind));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            loginDone();
        }
    }

    /** Opens the screen that asked for the login, then closes this one. */
    private void loginDone() {
        Intent intent = getIntent();
        String flag = intent.getStringExtra("flag");
        Intent next = new Intent();
        if ("section_main".equals(intent.getStringExtra("page"))) {
            PindaoInfo pindaoInfo = (PindaoInfo) intent.getSerializableExtra("pindao_info");
            next.setClass(this, SectionMainActivity.class);
            next.putExtra("from", "_section_fragment");
            next.putExtra("kind_id", pindaoInfo == null ? null : pindaoInfo.getId());
            next.putExtra("data", pindaoInfo);
        } else if ("inbox_page".equals(flag)) {
            next.setClass(this, InboxMeActivity.class);
        } else if ("post_page".equals(flag)) {
            next.setClass(this, PostedNewActivity.class);
        }
        if (next.getComponent() != null) {
            startActivity(next);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A sign-in answer (LoginAutoApi) when its ret is true; otherwise shows the server's message
     * (or the parse error) and returns null.
     */
    static LoginAutoApi parseLogin(BaseFragmentActivity activity, String result) {
        Gson gson = new Gson();
        try {
            LoginAutoApi api = gson.fromJson(result, LoginAutoApi.class);
            if (api.isRet()) {
                return api;
            }
            activity.showCustomToast(gson.fromJson(result, ResultApi.class).getMsg() + "");
        } catch (Exception e) {
            activity.showCustomToast(activity.getString(R.string.oc_json_error));
        }
        return null;
    }

    /**
     * Stores a sign-in as TencentQQHelper does: the user's uid becomes the udid that requests
     * send, and the session, key, name, phone, avatar and manager rights (pm, kind_pm) are kept
     * under it. Logging out returns to the device's udid (the temporary udid).
     */
    static void saveLogin(LoginAutoApi api) {
        SharedPrefUtils spu = SharedPrefUtils.getInstance();
        spu.putSUDID(api.getPhone_uid());
        spu.putPhoneNum(api.getPhone());
        spu.putUserName(api.getUser_name());
        spu.putSId(api.getSession_id());
        spu.putSafeMd5(api.getSafe_md5());
        spu.putAppKind(api.getIbg_kind());
        spu.putUsrImgId(api.getImg_id());
        StringUtil.pm(api.getPm(), api.getKind_ids());
    }

    /** action is "login_event" or "register_event": the me page then fetches the profile. */
    static void postLoginEvents(String action) {
        LoginStatusEvent event = new LoginStatusEvent();
        event.action = action;
        EventBus.getDefault().post(new PindaoListEvent("pin_dao_refresh"));
        EventBus.getDefault().post(event);
    }
}
