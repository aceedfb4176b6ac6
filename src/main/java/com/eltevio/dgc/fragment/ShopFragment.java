/*
 * Hosts a web shop page inside the main activity, using a WebView that loads the shop address with
 * the stored phone number appended. Links are caught in shouldOverrideUrlLoading: one containing
 * the login or register flag opens the native login or register screen, and any other loads in the
 * same WebView. A load error hides the WebView, and the next onResume shows it and reloads it. The
 * back key reaches this fragment through a listener that onAttach registers with MainActivity, so
 * back steps through the page history first.
 */
package com.eltevio.dgc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.activity.LoginActivity;
import com.eltevio.dgc.activity.RegisterActivity;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.util.UrlUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import selnotia.ixoshop.R;

public class ShopFragment extends BaseFragment {
    private WebView webView;
    private LinearLayout root;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated as a LinearLayout because onPageFinished gives the WebView LinearLayout layout
        // params.
        root = (LinearLayout)inflater.inflate(R.layout.ixo_shop,container, false);

        webView = (WebView)root.findViewById(R.id.onixoshop);//找到WebView控件

        initWebView();

        return root;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("shop","initWebView = onResume");
        // Only a WebView hidden by onReceivedError is reloaded; a visible one keeps its current
        // page across resumes.
        if (webView != null && webView.getVisibility() == View.GONE) {
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        }
    }

    public void initWebView() {
        String phone = SharedPrefUtils.getInstance().getPhoneNum();
        // A missing phone number becomes an empty suffix, so the bare shop address is loaded
        // instead of one ending in the text null.
        if (phone==null){
            phone ="";
        }
        String url=UrlUtils.shop_url+phone;
        webView.loadUrl(url);//加载Url地址
        Log.i("shop","initWebView ="+url);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the shop page, and the cache follows the normal HTTP cache
        // rules.
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("webview","shouldOverrideUrlLoading = "+url);
                // The login flag is checked first, so a URL that contains both flags opens the
                // login screen.
                if (url.contains(UrlUtils.loginflag)){
                    Intent mIntent = new Intent();
                    mIntent.setClass(getmContext(), LoginActivity.class);
                /* 起动一个Activity */
                    getmContext().startActivity(mIntent);

                }else if (url.contains(UrlUtils.regeditflag)){
                    Intent mIntent = new Intent();
                    mIntent.setClass(getmContext(), RegisterActivity.class);
                /* 起动一个Activity */
                    getmContext().startActivity(mIntent);

                } else {
                    view.loadUrl(url);
                    webView.setVisibility(View.VISIBLE);
                }
                // Every URL is reported as handled; non-flag URLs load only because of the
                // explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Once each page has finished loading, the WebView is stretched to fill its
                // LinearLayout parent.
                webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hidden on error and shown again when the next link goes through
                // shouldOverrideUrlLoading or the fragment resumes and reloads.
                webView.setVisibility(View.GONE);

            }
        });

    }

    /*
      键盘事件监听
      */
    private MainActivity.MykeyListener mKeyListener = new MainActivity.MykeyListener() {

        @Override
        public boolean onKeyEvent(KeyEvent event) {
            // Back is consumed only while the WebView has history to return to; otherwise false
            // lets MainActivity handle the key.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                //返回键
                if(webView.canGoBack()){
                    webView.goBack();
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host to MainActivity, so this fragment only works inside that activity.
        if(mKeyListener != null&&getActivity() !=null){
            ((MainActivity) getActivity()).registerMyTouchListener(mKeyListener);
        }
    }
}
