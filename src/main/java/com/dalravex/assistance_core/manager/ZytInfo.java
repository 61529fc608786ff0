/*
 * Holds the current session in memory, plus a client id that persists in the zyt_info preferences.
 * The constructor reads that id or, on the first run, creates and saves one. The other fields
 * start as empty strings, with the version at "0.0", and change only through setters. They are not
 * saved, so they are lost with the object.
 */
package com.dalravex.assistance_core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 当前会话：网关 id、用户 token、用户名、网关版本("主.次")；clientID 每次安装固定
 */
public class ZytInfo {

    private final String clientID;
    private String gwID = "";
    private String userToken = "";
    private String userName = "";
    private String gwVersion = "0.0";

    public ZytInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("zyt_info", Context.MODE_PRIVATE);
        String id = preferences.getString("client_id", "");
        // An empty stored value counts as absent. A new UUID is generated, its dashes are stripped
        // to leave 32 hex digits, and it is saved with apply().
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("client_id", id).apply();
        }
        clientID = id;
    }

    public String getClientID() {
        return clientID;
    }

    public String getGwID() {
        return gwID;
    }

    public void setGwID(String gwID) {
        this.gwID = gwID;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGwVersion() {
        return gwVersion;
    }

    public void setGwVersion(String gwVersion) {
        this.gwVersion = gwVersion;
    }
}
