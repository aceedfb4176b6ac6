/*
 * Hashes text to the usual 32-character lower-case hex MD5 digest.
 */
package com.ixmerel.tools.utils;

import java.security.MessageDigest;

public class StringUtils {

    /** Lower-case hex MD5 of the UTF-8 bytes of str. */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte such as -1 print as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked errors from the lookup or encoding are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
