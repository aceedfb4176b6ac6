package com.eltevio.dgc.mvp.presenter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.api.PersonalMainApi;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.fragment.GagDialogFragment;
import com.eltevio.dgc.mvp.view.IGagView;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.WAlertDialog;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

/**
 * personalMainApi's disabletalk "1" means the user is muted. Successful requests update it so
 * later clicks pick the right action.
 */
public class GagPresenter {
    private Context context;
    private IGagView iGagView;
    private PersonalMainApi personalMainApi;
    /**
     * Blocks a second mute or unmute request while one is running. It is cleared in both
     * callbacks.
     */
    private boolean isRequest = false;

    public GagPresenter(Context context, IGagView iGagView, PersonalMainApi personalMainApi) {
        this.context = context;
        this.iGagView = iGagView;
        this.personalMainApi = personalMainApi;
    }

    /**
     * disableTalk must not be null. Any value other than "1" counts as not muted. The two-argument
     * call applies only when the profile belongs to the current user.
     */
    public void gagNormal(String disableTalk) {
        if (disableTalk.equals("1")) {
            iGagView.setGagView(true);
        } else {
            iGagView.setGagView(false);
            if (personalMainApi.getUid() != null && personalMainApi.getUid().equals(SharedPrefUtils.getInstance().getsUdid())) {
                iGagView.setGagView(false, true);
            }
        }
    }

    public void gagClick(final String s_uid) {
        if (SharedPrefUtils.getInstance().getPm() == -1) {// 没有权限

        } else {
            // getDisabletalk() must not be null here.
            if (personalMainApi.getDisabletalk().equals("1")) {// 当前被禁言，点击解除禁言
                WAlertDialog dialog = new WAlertDialog(context);
                dialog.getTitle().setText(context.getString(R.string.oc_gag_dialog_title));
                dialog.setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.getDialog().dismiss();
                        gagCancelRequest(s_uid);
                    }
                });
                return;
            } else {// 无禁言点击禁言
                GagDialogFragment dialogFragment = GagDialogFragment.newInstance(s_uid, personalMainApi.getNick());
                // context must be a FragmentActivity, or this cast throws.
                dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "gag_framgent");
                dialogFragment.setiGagDialog(new GagDialogFragment.IGagDialog() {
                    @Override
                    public void onSureClick(int gagTime) {
                        LogUtils.i("gagTime:" + gagTime);
                        gagRequest(s_uid, personalMainApi.getNick(), gagTime);
                    }
                });
            }
        }
    }

    /**
     * 禁言请求
     *
     * @param uid      被禁言uid
     * @param userName 被禁言用户昵称
     * @param gagTime  禁言时间
     */
    private void gagRequest(String uid, String userName, int gagTime) {
        if (!isRequest) {
            isRequest = true;
            String url = UrlApi.getUrl(context, R.string.gag_add_url);
            OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    // The flag is cleared before parsing, so a parse error still allows another
                    // attempt.
                    isRequest = false;
                    Gson gson = new Gson();
                    try {
                        ResultApi info = gson.fromJson((String) responseInfo.result, ResultApi.class);
                        if (info.isRet()) {
                            iGagView.setGagView(true);
                            // Local state changes only when the server returns ret true.
                            personalMainApi.setDisabletalk("1");
                        } else {
                            BaseFragmentActivity.showCustomToast(context, info.getMsg() + "");
                        }
                    } catch (Exception e) {
                        BaseFragmentActivity.showCustomToast(context, context.getString(R.string.oc_json_error));
                    }
                }

                @Override
                public void onFailure(WHttpException error, String msg) {
                    isRequest = false;
                    // A null msg is shown as the text "null".
                    BaseFragmentActivity.showCustomToast(context, (msg) + "");
                }
            });
            // Arguments are name/value pairs in order. disable_time is the value chosen in the
            // dialog.
            ocHttp.send(url, false, "app_kind", context.getString(R.string.ibg_kind), "app_uid", uid, "uid",
                    SharedPrefUtils.getInstance().getsUdid(), "user_name", userName, "disable_time", gagTime, "msg", "gag from " + SharedPrefUtils.getInstance().getsUdid());
        }
    }

    /**
     * 解除禁言
     *
     * @param uid 被接触禁言uid
     */
    private void gagCancelRequest(String uid) {
        // Shares isRequest with gagRequest, so a mute and an unmute never run at the same time.
        if (!isRequest) {
            isRequest = true;
            String url = UrlApi.getUrl(context, R.string.gag_cancel_url);
            OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    isRequest = false;
                    Gson gson = new Gson();
                    try {
                        ResultApi info = gson.fromJson((String) responseInfo.result, ResultApi.class);
                        if (info.isRet()) {
                            iGagView.setGagView(false);
                            personalMainApi.setDisabletalk("0");
                        } else {
                            BaseFragmentActivity.showCustomToast(context, info.getMsg() + "");
                        }
                    } catch (Exception e) {
                        BaseFragmentActivity.showCustomToast(context, context.getString(R.string.oc_json_error));
                    }
                }

                @Override
                public void onFailure(WHttpException error, String msg) {
                    isRequest = false;
                    BaseFragmentActivity.showCustomToast(context, (msg) + "");
                }
            });
            ocHttp.send(url, false, "app_kind", context.getString(R.string.ibg_kind), "app_uid", uid,
                    "uid", SharedPrefUtils.getInstance().getsUdid());
        }
    }
}
