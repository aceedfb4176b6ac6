package com.eltevio.dgc.util;

public class EmojiFilter {

    /**
     * Drops the characters outside the Basic Multilingual Plane (emoji and others that take four
     * bytes in UTF-8), which the server can't store. "好😀a" gives "好a".
     */
    public static String filterEmoji(String source) {
        StringBuilder sb = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (!Character.isSurrogate(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
