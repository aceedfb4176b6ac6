/*
 * Holds the web shop, login, registration and SMS-validation endpoints as static strings. shop_url
 * is built from SHOP_HOST once when the class loads, so a DNS url stored in SharedPrefUtils later
 * is not picked up until the process restarts.
 */
package com.eltevio.dgc.util;

import android.text.TextUtils;

import com.eltevio.dgc.util.sp.SharedPrefUtils;

public class UrlUtils
{
    /** The web shop's host: the server that SharedPrefUtils' DNS url names when one is stored. */
    private static final String SHOP_HOST = TextUtils.isEmpty(SharedPrefUtils.getInstance().getDnsUrl())
            ? "http://weshop.store-host.example/" : SharedPrefUtils.getInstance().getDnsUrl();
    /**
     * The path is appended directly, so SHOP_HOST must end with "/", as the default does.
     */
    public static String shop_url = SHOP_HOST + "index.php?mod=mobile&name=shopwap&do=shopindex&xiuxiuMobile=";
    public static String news_url = "http://www.baidu.com";
    /**
     * loginflag and regeditflag are query fragments rather than full URLs.
     */
    public static String loginflag = "mod=mobile&name=shopwap&do=login";
    public static String regeditflag = "mod=mobile&name=shopwap&do=regedit";
    public static String getSMS = "http://sms.store-host.example/getsmsvalidate.ashx";
    public static String SMSIsOk = "http://sms.store-host.example/smsvalidate.ashx";
}
