package com.eltevio.superlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.api.SuperLinkCsApi;
import com.eltevio.dgc.entity.api.SuperLinkJS;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ixmerel.tools.utils.LogUtils;

import org.json.JSONObject;
import selnotia.emoji.CSProcessor;
import selnotia.emoji.GlobalEmojiParser;

import selnotia.ixoshop.R;

import java.util.HashMap;

/**
 * The web view of super links (X5). A super link is asked for its page first (SuperLinkUtils):
 * the page's html from the cache or the server, or else its address, which is loaded. Pages call
 * the app through SuperLinkJS (window.oc) and get their answers through oc_success, oc_fail and
 * oc_cancel.
 */
public class SuperLinkWebView extends WebView {

    /** Whether the X5 core draws the first screen in software; set before a web view is made. */
    public static boolean isX5TextDraw = true;
    /** Debug: shows the host of each super link as it is loaded. */
    public static boolean isShowHint = false;

    /** Told the title of each page loaded. */
    public interface IWVTitle {
        void getTitle(String title);
    }

    private Activity activity;
    private Fragment fragment;
    private ProgressBar progressBar;
    private IWVTitle iwvTitle;

    private Class<?> startCls;
    private String postId;
    private String linkName;
    private String ocSso;
    private boolean isPreview;

    public SuperLinkWebView(Context context) {
        super(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (getSettingsExtension() != null) {
            getSettingsExtension().setFirstScreenSoftwareTextureDraw(isX5TextDraw);
        }
        addJavascriptInterface(new SuperLinkJS(this), SuperLinkJS.JS_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In a preview, a link opens the page screen instead of loading in the preview.
                if (isPreview && startCls != null) {
                    Intent intent = new Intent(getContext(), startCls);
                    Bundle b = new Bundle();
                    b.putString("post_id", postId);
                    b.putString("title", linkName + "");
                    b.putString("load_url", SuperLinkUtils.JoinUrl(url, ocSso));
                    intent.putExtra("data", b);
                    getContext().startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (iwvTitle != null) {
                    iwvTitle.getTitle(title);
                }
            }
        });
    }

    /** The screen and (when there is one) the fragment that start screens for the page's calls. */
    public void setActivity(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setIwvTitle(IWVTitle iwvTitle) {
        this.iwvTitle = iwvTitle;
    }

    /**
     * The screen that opens a link tapped in a preview, with the post it is in, the link's name and
     * the sso text that its address takes.
     */
    public void setStartClass(Class<?> cls, String postId, String linkName, String ocSso) {
        this.startCls = cls;
        this.postId = postId;
        this.linkName = linkName;
        this.ocSso = ocSso;
    }

    /** Loads url; a preview (isPreview) opens its links in the screen of setStartClass. */
    public void loadUrl(String url, boolean isPreview) {
        this.isPreview = isPreview;
        loadUrl(url);
    }

    /** Loads a super link: its page, or its address when it has no page to give. */
    public void loadUrl(Class<?> cls, String superLink) {
        startCls = cls;
        loadNewZIntentUrl(superLink);
    }

    /** Asks for the super link's page anew (a reload after the cache is cleared). */
    public void loadNewZIntentUrl(String superLink) {
        Context context = getContext();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_kind", context.getString(R.string.ibg_kind));
        params.put("uid", SharedPrefUtils.getInstance().getsUdid());
        params.put("s_id", SharedPrefUtils.getInstance().getsId());
        params.put("secret_key", UrlApi.SECRET_KEY);
        params.put("gps", SuperLinkCsApi.getGPSJSon());
        params.put("refer", postId == null ? "" : "{\"post_id\":" + postId + "}");
        new SuperLinkUtils(context, params, new SuperLinkUtils.SuperLinkCallBack() {
            @Override
            public void onSuccessContent(String backUrl, String html) {
                loadDataWithBaseURL(backUrl, html, "text/html", "utf-8", backUrl);
            }

            @Override
            public void onFailure(String msg, String backUrl) {
                LogUtils.e("super link: " + msg);
                loadUrl(backUrl);
            }
        }).send(UrlApi.getCsUrl(context, superLink));
    }

    /**
     * A link in the app's own cs:// form opens its screen through the cs:// processors; true when
     * the url was one, false for a plain web address.
     */
    public static boolean isSuperCSApi(Context context, String url) {
        GlobalEmojiParser.initParser(context);
        CSProcessor processor = GlobalEmojiParser.csManager.getFirstCSProcessor(new TextView(context), url);
        Intent intent = processor == null ? null : processor.getIntent();
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /** The host of the page shown. */
    public String getDomain() {
        String url = getUrl();
        return url == null ? null : Uri.parse(url).getHost();
    }

    /** Answers the page's call of type: success, with json for the page. */
    public void oc_success(String type, String json, boolean isDone) {
        callPage("oc_success", type, json, isDone);
    }

    public void oc_fail(String type, String json, boolean isDone) {
        callPage("oc_fail", type, json, isDone);
    }

    public void oc_cancel(String type, String json, boolean isDone) {
        callPage("oc_cancel", type, json, isDone);
    }

    /** Calls the page's function fn(type, json, isDone) on the main thread. */
    private void callPage(String fn, String type, String json, boolean isDone) {
        final String js = "javascript:" + fn + "(" + JSONObject.quote(type) + "," + json + "," + isDone + ")";
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }
}
