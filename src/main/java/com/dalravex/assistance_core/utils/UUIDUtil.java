/*
 * Static string helpers: a random 32-hex-digit id from a dashless UUID, and UTF-8 URL encoding.
 */
package com.dalravex.assistance_core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class UUIDUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * UTF-8 的 URL 编码
     */
    public static String getUTF8Encode(String s) {
        try {
            // A null input is encoded as "", and URLEncoder turns spaces into "+".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
