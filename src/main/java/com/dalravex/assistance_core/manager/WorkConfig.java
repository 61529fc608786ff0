/*
 * Stores and reads login strings in the private work_config SharedPreferences file through static
 * helpers that take any Context.
 */
package com.dalravex.assistance_core.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存的登录信息(用户名、密码、网关)，"" 表示已登出
 */
public class WorkConfig {

    private static final String PREFS_NAME = "work_config";
    public static final String USER_NAME = "user_name";
    public static final String USER_PASSWORD = "user_password";
    public static final String GW_ID = "gw_id";

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after already sees the value.
     */
    public static void setValuesString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * An absent key reads as "", so a missing entry and a stored empty string cannot be told
     * apart.
     */
    public static String getValuesString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
