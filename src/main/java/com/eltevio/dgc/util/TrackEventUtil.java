/*
 * Sends custom key-value events to Tencent StatService. Each public method puts one string in a
 * Properties object under the key "name" or "status". It then passes that object to the private
 * overload with a fixed event id: "click_event", "register_event" or "reward_event". SUCCESS,
 * CANCEL and FAIL are status values, and the TO_* constants are event names for trackClickEvent.
 */
package com.eltevio.dgc.util;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

public class TrackEventUtil {
    public static final String SUCCESS = "SUCCESS";
    public static final String CANCEL = "CANCEL";
    public static final String FAIL = "FAIL";

    public static final String TO_LOGIN_EVENT = "TO_LOGIN";//进入登录界面
    public static final String TO_REGISTER_EVENT = "TO_REGISTER"; //进入注册界面
    public static final String TO_REWARD_EVENT = "TO_REWARD"; //进入悬赏界面

    public static void trackClickEvent(Context context, String eventName){
        Properties properties = new Properties();
        properties.setProperty("name", eventName);
        trackClickEvent(context, "click_event", properties);
    }

    public static void trackRegisterEvent(Context context, String status) {
        Properties properties = new Properties();
        properties.setProperty("status", status);
        trackClickEvent(context, "register_event", properties);
    }

    public static void trackRewardEvent(Context context, String status) {
        Properties properties = new Properties();
        properties.setProperty("status", status);
        trackClickEvent(context, "reward_event", properties);
    }

    /**
     * This private three-argument overload takes a raw event id, so outside callers reach
     * StatService only through the wrappers above.
     */
    private static void trackClickEvent(Context context , String eventId, Properties properties) {
        StatService.trackCustomKVEvent(context, eventId, properties);
    }
}
