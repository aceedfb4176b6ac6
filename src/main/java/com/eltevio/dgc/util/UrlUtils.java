package com.eltevio.dgc.util;

/**
 * Mutable static fields, so any code can reassign these at runtime.
 */
public class UrlUtils
{
    public static String shop_url = "http://weshop.store-host.example/index.php?mod=mobile&name=shopwap&do=shopindex&xiuxiuMobile=";
    public static String news_url = "http://www.baidu.com";
    public static String loginflag = "mod=mobile&name=shopwap&do=login";
    public static String regeditflag = "mod=mobile&name=shopwap&do=regedit";
    public static String getSMS = "http://sms.store-host.example/getsmsvalidate.ashx";
    public static String SMSIsOk = "http://sms.store-host.example/smsvalidate.ashx";
}
