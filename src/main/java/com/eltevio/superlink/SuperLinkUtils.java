/*
 * Posts a link request with caller parameters, then reports results through SuperLinkCallBack. A
 * cached HTML page is reported at once if the database holds one, and the server's reply decides
 * whether to fetch and cache a newer page. On every failure path, the callback gets a fallback URL
 * with sign-on query parameters appended. The page owner's pm value, which decides whether caching
 * applies, is stored per host in SuperLinkSharePreferUtil. Static helpers build, append, extract
 * and strip the oc_uid, oc_token and oc_app_kind query parameters.
 */
package com.eltevio.superlink;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.superlink.entity.SuperLinkApi;
import com.eltevio.superlink.entity.SuperLinkCacheEntity;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WHttpUtils;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class SuperLinkUtils {
    private HashMap<String, String> paramsMap;
    private DbUtils dbUtils;
    private Context mContext;
    private SuperLinkCallBack callBack;

    public SuperLinkUtils(Context mContext, HashMap<String, String> paramsMap, SuperLinkCallBack callBack) {
        this.mContext = mContext;
        this.paramsMap = paramsMap;
        // Opens the local database named html_cache at version 1, where fetched pages are stored
        // as SuperLinkCacheEntity rows.
        dbUtils = DbUtils.create(mContext, "html_cache", 1, null);
        this.callBack = callBack;
    }

    public void setParamsMap(HashMap<String, String> paramsMap) {
        this.paramsMap = paramsMap;
    }

    public void send(final String superLinK) {
        HashMap<String, String> temp = new HashMap<>();
        temp.putAll(paramsMap);
        temp.remove("gps");
        temp.remove("refer");
        // The key is the MD5 of the link plus the parameters without gps and refer, so requests
        // that differ only in those two values share one cache row.
        final String cacheKey = StringUtils.md5(superLinK + temp.toString());
        temp.clear();

        String html_md5 = null;
        String html_content = null;
        String html_url = null;
        try {
            SuperLinkCacheEntity cacheEntity = dbUtils.findById(SuperLinkCacheEntity.class, cacheKey);
            if (cacheEntity != null) {
                html_md5 = cacheEntity.getHtmlMd5();
                html_content = cacheEntity.getHtmlContent();
                html_url = cacheEntity.getHtmlUrl();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        WHttpUtils httpUtils = new WHttpUtils();
        WRequestParams params = new WRequestParams();
        // The request body still carries every parameter, gps and refer included; only the cache
        // key leaves them out.
        params.addBodyParameter(paramsMap);

        params.addBodyParameter("csret", "json");
        // Cached content counts only when md5, content and URL are all present. The stored md5 is
        // then sent so the server can report whether the page changed, and the cached page is
        // delivered before the request goes out.
        if (html_md5 != null && html_content != null && html_url != null) {
            params.addBodyParameter("html_md5", html_md5);
            callBack.onSuccessContent(html_url, html_content);
        }

        httpUtils.send(WHttpRequest.WHttpMethod.POST, superLinK, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // the response carries oc_token, so only its size is logged
                LogUtils.e("str length:" + (responseInfo.result == null ? 0 : responseInfo.result.length()));
                try {
                    Gson gson = new Gson();
                    SuperLinkApi api = gson.fromJson(responseInfo.result, SuperLinkApi.class);
                    // Built before ret is checked, so each failure URL below carries the token
                    // parameters or their fallback.
                    String oc_sso = getSsoApi(paramsMap.get("uid"), api.getOc_token(), paramsMap.get("app_kind"), api.getOc_token_msg());
                    if (api.isRet()) {
                        if (api.getNextview().equals("html")) {
                            String url = (String) api.getNextvalueToMap().get("url");
                            if (SuperLinkWebView.isShowHint) {
                                Toast.makeText(mContext, "" + new URL(url).getHost(), Toast.LENGTH_SHORT).show();
                            }

                            SuperLinkSharePreferUtil.getInstance().putSLPm(new URL(url).getHost(), api.getNextpm());
                            // The page is only cached when either pm string contains cache;
                            // otherwise the caller gets the bare URL with token parameters through
                            // onFailure.
                            if (isHaveCachePm(api.getPrepm()) || isHaveCachePm(api.getNextpm())) {
                                if (api.isNeed_update()) {
                                    if (TextUtils.isEmpty(api.getHtml_md5())) {
                                        callBack.onFailure("html md5 return null", JoinUrl(url, oc_sso));
                                    } else {
                                        getHtmlAndSaveCache(url, oc_sso, cacheKey, api.getHtml_md5());
                                    }
                                } else {
                                    // No fetch is made here, so the cached content already
                                    // delivered before the request stays in use.
                                    LogUtils.i("不需要更新html 直接加载");
                                }
                            } else {
                                callBack.onFailure("do not have cache pm", JoinUrl(url, oc_sso));
                            }
                        } else {
                            callBack.onFailure("next view is not html", JoinUrl(superLinK, oc_sso));
                        }
                    } else {
                        callBack.onFailure("false:" + api.getMsg(), JoinUrl(superLinK, oc_sso));
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                    // Any parse or field error, such as a null nextview, ends here with
                    // oc_token=-1 in place of real token parameters.
                    callBack.onFailure("error data from server", JoinUrl(superLinK, "oc_token=-1"));
                }

            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                callBack.onFailure(msg, JoinUrl(superLinK, "oc_token=-1"));
            }
        });
    }

    //获取html并且并且保存到本地 缓存
    private void getHtmlAndSaveCache(final String url, final String oc_sso, final String cacheKey, final String html_md5) {
        WHttpUtils httpUtils = new WHttpUtils();
        // The page is fetched with the token parameters appended, but the URL saved in the cache
        // is the bare one.
        httpUtils.send(WHttpRequest.WHttpMethod.GET, JoinUrl(url, oc_sso), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The fetched page is delivered before it is saved, so a database error does not
                // stop the callback.
                callBack.onSuccessContent(JoinUrl(url, oc_sso), "" + responseInfo.result);
                SuperLinkCacheEntity cacheEntity = new SuperLinkCacheEntity();
                cacheEntity.setKey(cacheKey);
                cacheEntity.setHtmlMd5(html_md5);
                cacheEntity.setHtmlContent(responseInfo.result);
                cacheEntity.setHtmlUrl(url);
                try {
                    // Overwrites the row with the same cacheKey, keeping one cached page per link
                    // and parameter set.
                    dbUtils.saveOrUpdate(cacheEntity);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(WHttpException e, String s) {
                callBack.onFailure("get cache error" + s, JoinUrl(url, oc_sso));
            }
        });
    }

    private static boolean isHaveCachePm(String pm) {
        // Matches any pm containing cache anywhere, such as cache or nocache; null or empty gives
        // false.
        if (!TextUtils.isEmpty(pm) && pm.contains("cache")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * With a token, uid 7, token abc and kind 2 give oc_uid=7&oc_token=abc&oc_app_kind=2. With no
     * token but a message, the URL-encoded message is used, so no token becomes
     * oc_token_msg=no+token. With neither, the result is oc_token=-1.
     */
    public static String getSsoApi(String oc_uid, String oc_token, String oc_app_kind, String oc_token_msg) {
        String sso;
        if (TextUtils.isEmpty(oc_token)) {
            if (!TextUtils.isEmpty(oc_token_msg)) {
                String msg = "无token信息";
                try {
                    msg = URLEncoder.encode(oc_token_msg, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, msg keeps its default text unencoded.
                    e.printStackTrace();
                }
                sso = "oc_token_msg=" + msg;
            } else {
                sso = "oc_token=-1";
            }
        } else {
            sso = "oc_uid=" + oc_uid + "&oc_token=" + oc_token + "&oc_app_kind=" + oc_app_kind;
        }
        return sso;
    }

    public static String JoinUrl(String url, String oc_sso) {
        if (!TextUtils.isEmpty(oc_sso) && !oc_sso.equals("")) {
            if (url.contains("?")) {
                url += "&" + oc_sso;
            } else {
                url += ("?" + oc_sso);
            }
        }
        return url;
    }

    public static String getSsoApi(String url) {
        String oc_sso = "";
        int index = url.indexOf("oc_uid=");
        if (index != -1) {
            oc_sso = url.substring(index, url.length());
        }
        return oc_sso;
    }

    public static String CopyUrl(String url) {
        int index = url.indexOf("oc_uid=");
        if (index != -1) {
            url = url.substring(0, index - 1);
        }
        LogUtils.e("url_" + url);
        return url;
    }

    public interface SuperLinkCallBack {
        /**
         * backUrl is the URL of the page whose HTML is in appHtmlCache: the bare cached URL on a
         * cache hit, or the URL with token parameters after a fresh fetch.
         */
        void onSuccessContent(String backUrl, String appHtmlCache);

        /**
         * backUrl is a URL the caller can load directly, with sign-on parameters or oc_token=-1
         * appended.
         */
        void onFailure(String msg, String backUrl);
    }
}
