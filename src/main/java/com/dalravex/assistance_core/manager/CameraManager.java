/*
 * Stores the camera token and phone number in the private SharedPreferences file "camera_manager".
 * Both getters return "" when nothing was saved.
 */
package com.dalravex.assistance_core.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 乐橙摄像头账号的 token 和手机号，重启后仍保留
 */
public class CameraManager {

    private final SharedPreferences preferences;

    public CameraManager(Context context) {
        // Each instance opens the same named file, so values written by one instance are visible
        // to another.
        preferences = context.getSharedPreferences("camera_manager", Context.MODE_PRIVATE);
    }

    public String getToken() {
        // Returns "" both when unset and when an empty token was stored.
        return preferences.getString("token", "");
    }

    public void setToken(String token) {
        // apply updates memory at once and writes to disk in the background, so a getToken right
        // after sees the new value.
        preferences.edit().putString("token", token).apply();
    }

    public String getPhoneNumber() {
        return preferences.getString("phone", "");
    }

    public void setPhoneNumber(String phoneNumber) {
        preferences.edit().putString("phone", phoneNumber).apply();
    }
}
