/*
 * Shows who rewarded a post and lets the user reward its author. requestListData posts the post id
 * to the reward list url and, on a true ret, fills the count text and one picture per returned
 * entry. The reward button works only after setPreClickData has given it a post, and only in a
 * FragmentActivity, where it opens RewardDialogFragment with that post's picture id, uid and user
 * name.
 */
package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.fragment.RewardDialogFragment;
import com.eltevio.dgc.util.TrackEventUtil;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.ixoshop.R;
import selnotia.lbbs.LBbsPostInfo;

/**
 * A post's reward panel: the button that rewards the post's author (set by setPreClickData), how
 * many rewarded with how many points, and the pictures of the latest ones (requestListData).
 */
public class RewardLayout extends LinearLayout {

    /** How many pictures of those who rewarded are shown. */
    static final int IMG_NUM = 8;

    /**
     * Null until setPreClickData is called; while it is null, taps on the reward button do
     * nothing.
     */
    private LBbsPostInfo info;
    private TextView numText;
    private LinearLayout imgsLL;
    private BitmapUtils bitmapUtils;

    public RewardLayout(Context context) {
        super(context);
        init(context);
    }

    public RewardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Inflating with this as root attaches the layout's views to this layout, so the lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.posts_reward_layout, this);
        numText = (TextView) findViewById(R.id.reward_num_tv);
        imgsLL = (LinearLayout) findViewById(R.id.reward_imgs_ll);
        bitmapUtils = new BitmapUtils(context);
        findViewById(R.id.reward_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog needs a FragmentActivity's support fragment manager, so taps in any
                // other context are ignored. The click is tracked only when the dialog is really
                // shown.
                if (info != null && getContext() instanceof FragmentActivity) {
                    TrackEventUtil.trackClickEvent(getContext(), TrackEventUtil.TO_REWARD_EVENT);
                    RewardDialogFragment.newInstance(info.txImgId, info.uid, info.userName)
                            .show(((FragmentActivity) getContext()).getSupportFragmentManager(), "reward");
                }
            }
        });
    }

    /** The post whose author a tap on the button rewards. */
    public void setPreClickData(LBbsPostInfo info) {
        this.info = info;
    }

    /** Asks the server who rewarded the post and shows it. */
    public void requestListData(String post_id) {
        WRequestParams params = new WRequestParams();
        // Asks for the list from offset 0 with a length of IMG_NUM (8).
        params.addBodyParameter("post_id", post_id, "begin", 0, "len", IMG_NUM);
        new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(getContext(), R.string.points_reward_list_url), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // Only a response whose ret is true is shown. A missing key, bad JSON
                            // or an exception thrown inside showList is caught and logged, and the
                            // panel keeps whatever it already showed.
                            if (json.getBoolean("ret")) {
                                showList(json.getInt("num"), json.getLong("points"), json.getJSONArray("list"));
                            }
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onFailure(WHttpException error, String msg) {
                        // A failed request is only logged; the panel is left as it was.
                        LogUtils.e("reward list: " + msg);
                    }
                });
    }

    private void showList(int num, long points, JSONArray list) throws Exception {
        // With num 0 the count line is hidden, though its text is still set. For example, num 3
        // and points 150 fill oc_reward_num with "3" and "150".
        numText.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        numText.setText(getContext().getString(R.string.oc_reward_num, "" + num, "" + points));
        // Clearing first keeps a repeated request from adding pictures to those already shown.
        imgsLL.removeAllViews();
        for (int i = 0; i < list.length(); i++) {
            ImageView img = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.reward_img_layout, imgsLL, false);
            String txId = list.getJSONObject(i).getString("tx_id");
            // An id of "0" loads no picture into this view, but the view is still added, so every
            // list entry takes one place.
            if (!"0".equals(txId)) {
                bitmapUtils.display(img, UrlApi.getImgUrl(getContext(), R.string.comm_cut_img_url, txId));
            }
            imgsLL.addView(img);
        }
    }
}
