/*
 * Forwards error logs to android.util.Log, printing a null msg as "null".
 */
package com.dalravex.assistance_core.utils;

import android.util.Log;

/**
 * 日志，msg 可为 null
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
