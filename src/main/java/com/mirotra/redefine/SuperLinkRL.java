/*
 * Renders a superlink inside a layout supplied by the caller. requestLink posts the user's
 * credentials to a server address built from the link, parses the JSON reply, and adds one of
 * three things to that layout: an image preview, an embedded web preview, or a plain blue text
 * link. setParams fills the request body. setStartClass supplies the image address and the screen
 * that taps open, so both are expected before requestLink. setActivity is optional and is passed
 * on to web previews. Each web preview made by any instance is also appended to the shared static
 * wvList.
 */
package com.mirotra.redefine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.superlink.SuperLinkSharePreferUtil;
import com.eltevio.superlink.SuperLinkUtils;
import com.eltevio.superlink.SuperLinkWebView;
import com.eltevio.superlink.WScrollWebView;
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
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.utils.ScreenUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超链接 类
 */
public class SuperLinkRL extends RelativeLayout {
    /**
     * Shared by every instance: each html preview's SuperLinkWebView is appended here, and this
     * class never removes entries.
     */
    public static List<WebView> wvList = new ArrayList<>();
    /**
     * Base address for preview images. When it is null, an image preview gets an empty ImageView
     * and only a log line.
     */
    private String imgUrlApi;

    private String gps;
    private String refer;
    private String uid;
    private String s_id;
    private String secret_key;

    private Context mContext;
    private Class<?> cls;//帖子类
    private String post_id;
    /**
     * Bound to the looper of the thread that constructs the view, so the delayed reload check in
     * requestLink runs on that thread.
     */
    private Handler handler = new Handler();

    private Activity activity;

    public SuperLinkRL(Context context) {
        // Delegates with null attributes; the two-argument constructor already stores the context.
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

    /**
     * 设置打开超链接的类-帖子类
     *
     * @param cls     帖子类
     * @param post_id 帖子id
     */
    public void setStartClass(Class<?> cls, String post_id, String imgUrlApi) {
        this.cls = cls;
        this.post_id = post_id;
        this.imgUrlApi = imgUrlApi;
    }

    /**
     * 超链接请求所需的参数
     *
     * @param uid        用户id
     * @param s_id
     * @param secret_key 密钥
     * @param gps        gps
     * @param refer      参考链接
     */
    public void setParams(String uid, String s_id, String secret_key, String gps, String refer) {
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
     * 请求超链接 ，并且调用预览接口 预加载内容，成功后 调用superlinkwebview 加载
     *
     * @param app_kind
     * @param superLinK
     * @param rl
     */
    public void requestLink(final String app_kind, final String superLinK, final RelativeLayout rl) {
        WHttpUtils httpUtils = new WHttpUtils();
        WRequestParams params = new WRequestParams();
        // Values from setParams go into the POST body as they are; the reply is read as JSON into
        // SuperLinkApi below.
        params.addBodyParameter("app_kind", app_kind, "csret", "json", "uid", uid, "s_id", s_id, "secret_key", secret_key, "gps", gps, "refer", refer);
        // The request goes to an address built by UrlApi.getCsUrl from the link, not to the link
        // itself.
        httpUtils.send(WHttpRequest.WHttpMethod.POST, UrlApi.getCsUrl(mContext, superLinK), params, new OCRequestCallBack<String>() {
            @SuppressLint("JavascriptInterface")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("request link:" + responseInfo.result);
                Gson gson = new Gson();
                SuperLinkApi api = gson.fromJson(responseInfo.result, SuperLinkApi.class);
                //设置 sso
                
                String oc_sso = SuperLinkUtils.getSsoApi(uid, api.getOc_token(), app_kind, api.getOc_token_msg());
                if (api.isRet()) {
                	
                    String title_name = api.getLink_name();
                    // The preview kind picks the view: "img" builds an ImageView and "html" an
                    // embedded web view. Any other value with ret true adds nothing to rl.
                    if (api.getPreview().equals("img")) {
                    	
                        //预览图片
                        LinkImgApi imgApi = gson.fromJson(api.getPrevalue(), LinkImgApi.class);
                        // An img_id of null or "0" means there is no image, and the user gets a
                        // toast instead.
                        if (imgApi.getImg_id() != null && !imgApi.getImg_id().equals("0")) {
                            ImageView iv = new ImageView(rl.getContext());
                            rl.addView(iv);
                            int w = imgApi.getW();
                            int h = imgApi.getH();
                            if (w != 0 && h != 0) {
                                int screen_width = ScreenUtil.getScreenWidth(mContext);
                                // Height follows the image's aspect ratio at full screen width.
                                // For w=400 and h=300 on a 1080-pixel screen, 300/400 = 0.75 and
                                // 0.75 × 1080 = 810 pixels high, with a width of 1080 − 25 = 1055.
                                float wh1 = (float) h / w;

                                int height = (int) (wh1 * screen_width);

                                //设置 图片大小
                                iv.setLayoutParams(new LayoutParams(screen_width-25, height));

                                // Grey placeholder shown until the bitmap arrives; the load
                                // callback below makes it transparent.
                                iv.setBackgroundColor(0xff7d8187);//设置图片背景色


                            } else {
                                // Without stored dimensions the image fills the parent's width and
                                // wraps its height.
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                iv.setLayoutParams(new LayoutParams(-1, -2));//（宽，高度）

                            }
                            //加载图片，执行回调 方法
                            BitmapLoadCallBack callBack = new BitmapLoadCallBack() {
                                @Override
                                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig displayConfig, BitmapLoadFrom loadFrom) {
                                    container.setBackgroundColor(0x00000000);
                                    super.onLoadCompleted(container, uri, bitmap, displayConfig, loadFrom);
                                }
                            };

                            if (imgUrlApi != null) {
                                int index = imgUrlApi.indexOf("?");
                                String prifx = "&";
                                // The query is joined with "?" when imgUrlApi has none and with
                                // "&" otherwise. An address without "?" therefore gains
                                // "?id=<img_id>&w=500&h=600".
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
                            // Taps open the post screen only when the next view is html. First the
                            // host of the parsed URL is stored with nextpm in
                            // SuperLinkSharePreferUtil. A malformed URL is only logged, and the
                            // click handler is still attached.
                            if (api.getNextview().equals("html")) {
                                String url = (String) api.getNextvalueToMap().get("url");
                          		
                          		try{
                          			SuperLinkSharePreferUtil.getInstance().putSLPm(new URL(url).getHost(), api.getNextpm());
                          		}catch (MalformedURLException e) {
								e.printStackTrace();
								}
                          		
                          		try{
                          			iv.setOnClickListener(new View.OnClickListener() {
                          			@Override
                          			public void onClick(View v) {
                          				// Requires setStartClass. The target screen receives a
                          				// Bundle under "data" holding post_id, the title and the
                          				// original link as load_url. A null link name becomes the
                          				// text "null".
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
                          		}catch(Exception e){
                          			e.printStackTrace();
                          		}
                            }
                        } else {
                            Toast.makeText(rl.getContext(), "超链 图片无法获取", Toast.LENGTH_SHORT).show();
                        }

                    } else if (api.getPreview().equals("html")) {
                        //预览网页
                        try {
                        	LogUtils.e("---"+api.getPrevalue());
                            JSONObject prevalueJson = new JSONObject(api.getPrevalue());
                            // The preview URL is prevalue's "url" field joined with the SSO
                            // string. Bad JSON or a missing field throws JSONException before any
                            // view is added, so rl stays unchanged.
                            String prevalueUrl = SuperLinkUtils.JoinUrl(prevalueJson.getString("url"), oc_sso);
                            LogUtils.e("prevalueUrl:" + prevalueUrl);
                            // The layout and the cw_rl container are resolved by name at run time,
                            // so the host package must provide w_super_link_web_view_item
                            // containing a view with id cw_rl.
                            final WScrollWebView view = (WScrollWebView) LayoutInflater.from(rl.getContext()).inflate(getResources().getIdentifier("w_super_link_web_view_item", "layout", mContext.getPackageName()), null);
                            view.setId(1);
                            ViewGroup cw_rl = (ViewGroup) view.findViewById(getResources().getIdentifier("cw_rl", "id", mContext.getPackageName()));
                            final SuperLinkWebView wv = new SuperLinkWebView(cw_rl.getContext());
                            
                            wv.setStartClass(SuperLinkRL.this.cls, post_id, title_name,oc_sso);
                            cw_rl.addView(wv);
                            if (activity != null) {
                                wv.setActivity( activity ,null);
                            }
                            
                            // Registered in the shared static list before the page load starts.
                            wvList.add(wv);
                            rl.addView(view);
                            wv.loadUrl(prevalueUrl, true);
                            
                            // Two seconds after the load starts, a script measures the page. If
                            // the body is missing or the scroll height is under 50 pixels, the
                            // page reloads itself. The check is posted only once, and errors are
                            // only logged.
                            handler.postDelayed(new Runnable() {
    							 @Override
    							 public void run() {
    							 try {
    								 wv.loadUrl("javascript:function getScrollHeight() {return Math.max(document.body.scrollHeight,document.documentElement.scrollHeight);};if(document.body == null || getScrollHeight() < 50){window.location.reload();}else{}");
    								} catch (Exception e) {
    								LogUtils.e(e.getMessage(),e);
    							}
    						}
    					}, 2000);//2000 执行
                            
                            
                        } catch (JSONException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }

                } else {
                    // When ret is false, the raw link is shown as blue text; a tap hands it to
                    // whichever app handles ACTION_VIEW for that URI.
                    final TextView tv = new TextView(mContext);
                    tv.setText(superLinK);
                    tv.setTextColor(Color.BLUE);
                    rl.addView(tv);
                    tv.setOnClickListener(new View.OnClickListener() {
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
                LogUtils.e("request super link error :" + msg);
            }
        });
    }

}
