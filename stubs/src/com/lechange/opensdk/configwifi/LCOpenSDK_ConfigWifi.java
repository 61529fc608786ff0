package com.lechange.opensdk.configwifi;

import android.os.Handler;
import android.util.Log;

import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.util.PropertiesUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the LeChange open SDK's Wi-Fi pairing (vendor SDK no registry serves). Instead of
 * broadcasting the Wi-Fi name and password to the camera, it hands them to the camera stand-in of
 * the cloud stand-in (cloud.url + "/cameraWifiConfig"); when that camera is known it joins and
 * goes online, and the handler gets what == 1000 (config success), as the SDK posts it.
 */
public class LCOpenSDK_ConfigWifi {

    private static volatile Thread running;

    public static void configWifiStart(final String deviceId, final String ssid, final String password,
                                       String capabilities, final Handler handler) {
        running = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = PropertiesUtil.getInstance(AppContext.getInstance()).getProperty("cloud.url");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url + "/cameraWifiConfig").openConnection();
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(("deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&ssid=" + URLEncoder.encode(ssid, "UTF-8")
                            + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && running == Thread.currentThread()) {
                        handler.obtainMessage(1000).sendToTarget();
                    }
                } catch (Exception e) {
                    Log.e("LCOpenSDK_ConfigWifi", "config failed", e);
                }
            }
        });
        running.start();
    }

    public static void configWifiStop() {
        running = null;
    }
}
