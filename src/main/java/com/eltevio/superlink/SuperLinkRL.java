/*
 * Posts to a link service URL, parses the JSON reply into SuperLinkApi, and renders a preview into
 * a RelativeLayout the caller passes in. The preview is one of three: an image, an embedded web
 * page, or, when ret is false, the raw link as clickable blue text. Callers prepare state first.
 * setParams supplies the body fields sent with the request, and setStartClass supplies the
 * activity class, post id and image URL base used for click-through and image loading. setActivity
 * is handed on to web previews. A failed request only logs.
 */
package com.eltevio.superlink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.superlink.entity.LinkImgApi;
import com.eltevio.superlink.entity.SuperLinkApi;
import com.tencent.smtt.sdk.WebView;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.bitmap.callback.BitmapLoadCallBack;
import com.ixmerel.tools.bitmap.callback.BitmapLoadFrom;
import com.ixmerel.tools.bitmap.config.BitmapDisplayConfig;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WHttpUtils;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.utils.ScreenUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperLinkRL extends RelativeLayout {

    /**
     * Static, so it is shared by every instance. Each html preview adds its web view here, and
     * this class never removes them.
     */
    public static List<WebView> wvList = new ArrayList<WebView>();
    private Context mContext;
    /**
     * Tied to the thread that constructs the view. It is used only for the delayed reload check.
     */
    private Handler handler = new Handler();

    private Class<?> cls;
    private String post_id;
    private String imgUrlApi;


    private String uid;
    private String s_id;
    private String secret_key;
    private String gps;
    private String refer;
    private Activity activity;

    public SuperLinkRL(Context context) {
        this(context, null);
        mContext = context;
    }

    public SuperLinkRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SuperLinkRL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    // 如果有img预览,需要设置start class
    public void setStartClass(Class<?> cls, String post_id, String imgUrlApi) {
        // Click-through needs both cls and post_id. imgUrlApi is the base URL for image previews,
        // and when it is null no image is loaded.
        this.cls = cls;
        this.post_id = post_id;
        this.imgUrlApi = imgUrlApi;
    }

    public void setParams(String uid, String s_id, String secret_key, String gps, String refer) {
        // These values go into the POST body of every requestLink call, so set them before
        // requesting.
        this.uid = uid;
        this.s_id = s_id;
        this.secret_key = secret_key;
        this.gps = gps;
        this.refer = refer;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 请求并渲染链接预览
     *
     * @param app_kind  应用类型,用于生成sso参数
     * @param superLinK 超链url
     * @param rl        需要显示的区域
     */
    public void requestLink(final String app_kind, final String superLinK, final RelativeLayout rl) {
        WHttpUtils httpUtils = new WHttpUtils();
        WRequestParams params = new WRequestParams();
        params.addBodyParameter("app_kind", app_kind,
                "csret", "json",
                "uid", uid,
                "s_id", s_id,
                "secret_key", secret_key,
                "gps", gps,
                "refer", refer);
        httpUtils.send(WHttpRequest.WHttpMethod.POST, superLinK, params, new RequestCallBack<String>() {
            @Override
            @SuppressLint("JavascriptInterface")
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("request link:" + responseInfo.result);
                Gson gson = new Gson();
                SuperLinkApi api = gson.fromJson(responseInfo.result, SuperLinkApi.class);

                // The sso string is built from the reply's token fields before ret is checked. It
                // is used only by the html preview.
                String oc_sso = SuperLinkUtils.getSsoApi(uid, api.getOc_token(), app_kind, api.getOc_token_msg());

                if (api.isRet()) {
                    final String title_name = api.getLink_name();
                    // preview picks the rendering: "img" adds an ImageView and "html" adds a web
                    // view. Any other value adds nothing to rl.
                    if (api.getPreview().equals("img")) {// 图片显示
                        LinkImgApi imgApi = gson.fromJson(api.getPrevalue(), LinkImgApi.class);
                        // An image id that is null or "0" counts as no image and only raises a
                        // toast.
                        if (imgApi.getImg_id() != null && !imgApi.getImg_id().equals("0")) {
                            ImageView iv = new ImageView(rl.getContext());
                            rl.addView(iv);
                            int w = 0, h = 0;
                            w = imgApi.getW();
                            h = imgApi.getH();
                            // Example: w 400, h 300 and a screen width of 1080 give a ratio of
                            // 0.75 and a height of 810, with a width of 1080 - 25 = 1055. The
                            // height is computed from the full screen width.
                            if (w != 0 && h != 0) {
                                float wh1 = h * 1f / w;
                                int screen_width = ScreenUtil.getScreenWidth(mContext);
                                int height = (int) (screen_width * (wh1));
                                iv.setLayoutParams(new LayoutParams(screen_width - 25, height));
                                // This background colour shows until loading completes, when the
                                // callback clears it to transparent.
                                iv.setBackgroundColor(0xff7d8187);
                            } else {
                                // Without both dimensions, the image fills the width, wraps its
                                // height and is centre-cropped.
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                            }
                            BitmapLoadCallBack callBack = new BitmapLoadCallBack() {
                                @Override
                                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig displayConfig, BitmapLoadFrom loadFrom) {
                                    container.setBackgroundColor(0x00000000);
                                    super.onLoadCompleted(container, uri, bitmap, displayConfig, loadFrom);
                                }
                            };
                            if (imgUrlApi != null) {
                                // The separator depends on whether the base already has a query. A
                                // base with no "?" gets "?id=<img_id>&w=500&h=600"; a base that
                                // has one gets "&id=<img_id>&w=500&h=600".
                                String prifx = "&";
                                int index = imgUrlApi.indexOf("?");
                                if (index == -1) {
                                    prifx = "?";
                                }
                                String imgUrl = imgUrlApi + prifx + "id=" + imgApi.getImg_id() + "&w=500&h=600";
                                LogUtils.e("imgUrl:" + imgUrl);
                                BitmapUtils bitmapUtils = new BitmapUtils(mContext);
                                bitmapUtils.display(iv, imgUrl, callBack);
                            } else {
                                LogUtils.e("imgUrlApi is null , please check setStartClass()");
                            }
                            // For an html next view, nextpm is saved under the host of the url in
                            // nextvalue. A malformed url only prints a stack trace, and the click
                            // listener is still attached.
                            if (api.getNextview().equals("html")) {// 记录下一页面所在host的pm
                                String url = (String) api.getNextvalueToMap().get("url");
                                try {
                                    URL url2 = new URL(url);
                                    SuperLinkSharePreferUtil.getInstance().putSLPm(url2.getHost(), api.getNextpm());
                                } catch (MalformedURLException e1) {
                                    e1.printStackTrace();
                                }

                                try {
                                    // The click opens cls with a "data" bundle holding post_id,
                                    // the title, and load_url set to the original link URL. If
                                    // setStartClass was not called, it only logs.
                                    iv.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (cls != null && post_id != null) {
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, cls);
                                                Bundle b = new Bundle();
                                                b.putString("post_id", post_id);
                                                b.putString("title", title_name + "");
                                                b.putString("load_url", superLinK);
                                                intent.putExtra("data", b);
                                                mContext.startActivity(intent);
                                            } else {
                                                LogUtils.e("should call setStartClass() first !");
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            Toast.makeText(rl.getContext(), "超链 图片无法获取", Toast.LENGTH_SHORT).show();
                        }

                    } else if (api.getPreview().equals("html")) {// webview显示
                        try {
                            LogUtils.e("---" + api.getPrevalue());
                            // prevalue is a JSON string that must contain "url", and JoinUrl
                            // combines that value with the sso string. A missing field throws
                            // JSONException, which abandons the whole html preview.
                            JSONObject prevalueJson = new JSONObject(api.getPrevalue());
                            final String prevalueUrl = SuperLinkUtils.JoinUrl(prevalueJson.getString("url"), oc_sso);
                            LogUtils.e("prevalueUrl:" + prevalueUrl);
                            View view = LayoutInflater.from(rl.getContext()).inflate(
                                    getResources().getIdentifier("w_super_link_web_view_item", "layout", mContext.getPackageName()), null);
                            // The fixed id lets the fallback text below be placed with addRule
                            // BELOW this view.
                            view.setId(1);
                            ViewGroup cw_rl = (ViewGroup) view.findViewById(getResources().getIdentifier("cw_rl", "id", mContext.getPackageName()));

                            final SuperLinkWebView wv = new SuperLinkWebView(cw_rl.getContext());
                            wv.setStartClass(cls, post_id, title_name, oc_sso);
                            cw_rl.addView(wv);
                            if (activity != null) {
                                // The activity is forwarded only when setActivity has been called.
                                wv.setActivity(activity, null);
                            }

                            wvList.add(wv);

                            rl.addView(view);

                            wv.loadUrl(prevalueUrl, true);

                            // 页面内容过短时重新加载
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Runs once, 2000 ms after loading starts. The script
                                        // takes the larger of the body and documentElement scroll
                                        // heights and reloads if body is null or that height is
                                        // under 50. Otherwise it does nothing, and no second check
                                        // follows a reload.
                                        wv.loadUrl("javascript:function getScrollHeight() {" + "return Math.max(document.body.scrollHeight,"
                                                + "document.documentElement.scrollHeight);" + "};"
                                                + "if(document.body == null || getScrollHeight() < 50){" + "window.location.reload();" + "}"
                                                + "else{" + "}");
                                    } catch (Exception e) {
                                        LogUtils.e(e.getMessage(), e);
                                    }
                                }
                            }, 2000);

                            // The fallback link is added only when cls and post_id are set. Unlike
                            // the image click, it passes prevalueUrl, which carries the sso
                            // string, as load_url.
                            if (cls != null && post_id != null) {
                                TextView tv = new TextView(mContext);
                                tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                                tv.setText("如无法显示,请点击此处");
                                tv.setTextColor(0xff7d8187);
                                LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                param1.addRule(RelativeLayout.BELOW, view.getId());
                                param1.leftMargin = 12;
                                param1.topMargin = 8;
                                rl.addView(tv, param1);
                                tv.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, cls);
                                        Bundle b = new Bundle();
                                        b.putString("post_id", post_id);
                                        b.putString("title", title_name + "");
                                        b.putString("load_url", prevalueUrl);
                                        intent.putExtra("data", b);
                                        mContext.startActivity(intent);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }
                } else {// 直接显示原本的url
                    // With ret false the raw link is shown. A click sends ACTION_VIEW with the
                    // parsed URI, so the system picks the handler.
                    TextView tv = new TextView(mContext);
                    tv.setText(superLinK);
                    tv.setTextColor(Color.BLUE);
                    rl.addView(tv);
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(superLinK);
                            intent.setData(content_url);
                            mContext.startActivity(intent);
                        }
                    });
                }

            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                // rl is left unchanged on failure.
                LogUtils.e("request super link error :" + msg);
            }
        });
    }
}
