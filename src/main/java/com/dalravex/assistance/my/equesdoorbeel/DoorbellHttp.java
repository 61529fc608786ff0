package com.dalravex.assistance.my.equesdoorbeel;

import android.content.Context;

import org.json.JSONObject;

/**
 * 猫眼服务的会话(主界面和退出登录用到的部分；猫眼页面的连接由猫眼一项补上)：尚未接入时不登录
 */
public class DoorbellHttp {

    private static DoorbellHttp instance;
    private ListenerDoorbell listener;

    public static synchronized DoorbellHttp getInstance(Context context) {
        if (instance == null) {
            instance = new DoorbellHttp();
        }
        return instance;
    }

    public void setListenerDoorbell(ListenerDoorbell listener) {
        this.listener = listener;
    }

    public boolean equesIsLogin() {
        return false;
    }

    public void login(String gwID) {
    }

    public void equesUserLogOut() {
    }

    public interface ListenerDoorbell {
        void onDisconnect(int result);

        void onPingPong(int result);

        void onMeaasgeResponse(JSONObject response);
    }
}
