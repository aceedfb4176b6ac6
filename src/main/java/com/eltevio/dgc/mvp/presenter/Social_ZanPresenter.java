/*
 * Handles the like button for one post: setZan paints the liked state and count from the flag map
 * and post info, and clickZan sends an add-like or delete-like request and, on success, flips the
 * flag and adjusts the shown count. The map and the post object are the caller's own references
 * and are changed in place, so anything else reading them sees the new state. isCanClick lets only
 * one request run at a time; it is cleared before sending and set back on each callback path.
 */
package com.eltevio.dgc.mvp.presenter;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.mvp.view.IZanView;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

import java.util.LinkedHashMap;

public class Social_ZanPresenter {
    private Context mContext;

    private IZanView iZanView;
    /**
     * Keyed by post id; a missing entry is treated as not liked, both here and in clickZan.
     */
    private LinkedHashMap<String, ActFlag> actFlagMap;
    private PostsSimpleInfo hotInfo;

    private boolean isCanClick = true;

    public Social_ZanPresenter(Context mContext, IZanView view, PostsSimpleInfo info,
                               LinkedHashMap<String, ActFlag> actFlagMap) {
        this.mContext = mContext;
        this.iZanView = view;
        this.hotInfo = info;
        this.actFlagMap = actFlagMap;
    }

    public void setZan() {
        // Shows the liked state and the count as stored, without any network call.
        ActFlag actFlag = actFlagMap.get(hotInfo.getPost_id());
        if (actFlag != null) {
            iZanView.isPraise(actFlag.isPraise());
        } else {
            iZanView.isPraise(false);
        }
        iZanView.setZanNum(hotInfo.getPraise_num());
    }

    public void clickZan() {
        // The stored network status must be non-null and not equal to No, otherwise only a
        // no-connection toast appears.
        if (SharedPrefUtils.getInstance().getsNetStatus() != null
                && !SharedPrefUtils.getInstance().getsNetStatus().equals("No")) {
            // A second tap while a request is in flight only shows a toast.
            if (!isCanClick) {
                Toast.makeText(mContext, mContext.getString(R.string.oc_post_ing),
                        Toast.LENGTH_SHORT).show();
            } else {
                isCanClick = false;
                ActFlag actFlag = actFlagMap.get(hotInfo.getPost_id());
                String url;
                // Liked posts call the delete endpoint, and everything else, including posts with
                // no map entry, calls the add endpoint.
                if (actFlag != null && actFlag.isPraise()) {
                    url = UrlApi.getUrl(mContext, R.string.bbs_praise_del);
                } else {
                    url = UrlApi.getUrl(mContext, R.string.bbs_praise_add);
                }
                OCHttp http = new OCHttp(new OCHttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Gson gson = new Gson();
                        ResultApi resultApi;
                        try {
                            resultApi = gson.fromJson((String) responseInfo.result,
                                    ResultApi.class);
                        } catch (Exception e) {
                            resultApi = null;
                        }
                        // An unreadable reply changes nothing except re-enabling clicks.
                        if (resultApi == null) {
                            isCanClick = true;
                            return;
                        }
                        LogUtils.e(responseInfo.result + "");
                        if (resultApi.isRet()) {
                            // The flag is read from the map again when the reply arrives instead
                            // of reusing the one read before sending.
                            ActFlag actFlag = actFlagMap.get(hotInfo.getPost_id());
                            if (actFlag != null && actFlag.isPraise()) {
                                actFlag.setPraise(false);
                                // A count that is not an integer skips the view and count update,
                                // but the map entry already says not praised.
                                try {
                                    int goodNum = Integer.parseInt(hotInfo.getPraise_num());
                                    // Clamping to 1 keeps the result from going negative: a stored
                                    // 0 shows and saves 0, a stored 5 gives 4.
                                    goodNum = goodNum < 1 ? 1 : goodNum;
                                    iZanView.isPraise(false);
                                    iZanView.setZanNum(String.valueOf(goodNum - 1));
                                    hotInfo.setPraise_num((goodNum - 1) + "");
                                } catch (Exception e) {
                                }
                            } else {
                                // The first like on a post with no entry creates one and stores it
                                // in the shared map.
                                if (actFlag == null) {
                                    actFlag = new ActFlag();
                                    actFlag.setPost_id(hotInfo.getPost_id());
                                }
                                actFlag.setPraise(true);
                                actFlagMap.put(hotInfo.getPost_id(), actFlag);

                                try {

                                    // A stored 5 becomes 6 on screen and in the post; a
                                    // non-integer count leaves the view untouched even though the
                                    // flag is already true.
                                    int goodNum = Integer.parseInt(hotInfo.getPraise_num());
                                    iZanView.setZanNum(String.valueOf(goodNum + 1));

                                    iZanView.isPraise(true);

                                    hotInfo.setPraise_num((goodNum + 1) + "");

                                } catch (Exception e) {

                                }
                            }
                        } else {
                            // A refused request shows the server message and leaves the flag and
                            // count unchanged.
                            Toast.makeText(mContext, resultApi.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }
                        isCanClick = true;
                    }

                    @Override
                    public void onFailure(WHttpException error, String msg) {
                        isCanClick = true;
                    }
                });

                // Sends the post id, the post owner's uid, the stored getsUdid value as the liker,
                // and praise_kind 1; the true argument is passed through to OCHttp.
                http.send(url, true, "support_id", hotInfo.getPost_id(),
                        "be_praised_uid", hotInfo.getUid(),
                        "praise_uid", SharedPrefUtils.getInstance().getsUdid(),
                        "praise_kind", 1);
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.oc_no_network_connection_hint),
                    Toast.LENGTH_SHORT).show();

        }
    }

}
