package com.ixmerel.tools.http;

import java.util.concurrent.ConcurrentHashMap;

/** Replies kept in memory by key, each for the time given when it was put. */
public class HttpCache {

    private final ConcurrentHashMap<String, Object[]> map = new ConcurrentHashMap<String, Object[]>();

    /** Keeps value under key for expiry milliseconds. */
    public void put(String key, String value, long expiry) {
        if (key != null && value != null) {
            map.put(key, new Object[]{value, System.currentTimeMillis() + expiry});
        }
    }

    /** The value put under key, or null when there is none or it has expired. */
    public String get(String key) {
        Object[] entry = key == null ? null : map.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] < System.currentTimeMillis()) {
            map.remove(key, entry);
            return null;
        }
        return (String) entry[0];
    }
}
