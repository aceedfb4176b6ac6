/*
 * Saves a new avatar after its picture has been uploaded. uploadSuccess posts the user id and the
 * new image id to the save URL. If the server returns ret true, the new id is stored in
 * SharedPrefUtils and a HeadImgHandler is built. This handler later redraws the ImageView and
 * posts a LoginStatusEvent on EventBus. Upload failures and save failures are each reported with a
 * Toast.
 */
package com.eltevio.dgc.mvp.viewimpl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

import java.lang.ref.WeakReference;

/**
 * 修改头像
 */
public class HeadPicViewImpl implements IUploadPicView {

    private ImageView headIv;

    private Context context;

    public HeadPicViewImpl(Context context, ImageView headIv) {
        this.context = context;
        this.headIv = headIv;
    }

    @Override
    public void uploading(String percent) {
    }

    @Override
    public void uploadSuccess(String img_id) {
        setTxImg2(img_id);
    }

    @Override
    public void uploadFail(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    //修改头像
    private void setTxImg2(final String img_id) {
        // If context is null, nothing is sent and no message is shown.
        if (context != null) {
            String uid = SharedPrefUtils.getInstance().getsUdid();
            String url = UrlApi.getUrl(context, R.string.user_save_tx_imgid_url);
            OCHttpUtils httpUtils = new OCHttpUtils();
            WRequestParams params = new WRequestParams();
            params.addBodyParameter("uid", uid, "img_id", img_id);
            httpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(WHttpException error, String msg) {
                    Toast.makeText(context, "头像设置失败，原因：" + msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Gson gson = new Gson();
                    ResultApi result = null;
                    // Both a parse exception and a null result end with the same "cannot parse"
                    // Toast, and nothing else is changed.
                    try {
                        result = gson.fromJson(responseInfo.result, ResultApi.class);
                    } catch (Exception e) {
                        Toast.makeText(context, "头像设置失败，服务器返回数据无法解析", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result == null) {
                        Toast.makeText(context, "头像设置失败，服务器返回数据无法解析", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result.isRet()) {
                        // The id is stored before any redraw, so anything that reloads the login
                        // state after the event sees the new avatar.
                        SharedPrefUtils.getInstance().putUsrImgId(img_id);
                        HeadImgHandler headImgHandler = new HeadImgHandler(headIv, img_id);
                        LogUtils.e("img_id:" + img_id);
                        // Only outside PersonalMainActivity is the ImageView redrawn here, after
                        // 800 ms. In every case, message 1 posts LoginStatusEvent after 1500 ms,
                        // which comes after that redraw.
                        if (!(context instanceof PersonalMainActivity)) {
                            headImgHandler.sendEmptyMessageDelayed(0, 800);
                        }
                        Toast.makeText(context, "头像设置成功", Toast.LENGTH_SHORT).show();
                        headImgHandler.sendEmptyMessageDelayed(1, 1500);
                    } else {
                        Toast.makeText(context, "头像修改失败:" + result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * The handler holds the ImageView through a WeakReference, so a pending message does not keep
     * a closed screen's view alive. A view that is gone is just skipped. The no-argument Handler
     * constructor binds the handler to the Looper of the thread that runs onSuccess.
     */
    static class HeadImgHandler extends Handler {
        WeakReference<ImageView> fragmentWeakReference;
        String img_id;

        public HeadImgHandler(ImageView iv, String img_id) {
            fragmentWeakReference = new WeakReference<>(iv);
            this.img_id = img_id;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ImageView iv = fragmentWeakReference.get();
                    if (iv != null) {
                        String headImgUrl = UrlApi.getImgUrl(iv.getContext(), R.string.comm_cut_img_url, img_id);
                        // The old drawable is cleared first so the previous avatar is not left on
                        // screen while BitmapUtils loads the new URL.
                        iv.setImageDrawable(null);
                        BitmapUtils bitmapUtils = new BitmapUtils(iv.getContext());
                        bitmapUtils.display(iv, headImgUrl);
                    }
                    break;
                case 1:
                    //刷新登录状态信息 修改头像。
                    EventBus.getDefault().post(new LoginStatusEvent());
                    break;
            }
        }
    }
}
