package com.dalravex.assistance.home.sgai.camera;

import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.util.PropertiesUtil;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.utils.LogUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.util.List;

/**
 * The cameras of the current gateway, and the camera service that gives their live streams.
 */
public class CameraInfoManager {
    /** haid under which cameras are saved (CameraDetailedFragment.saveEquipment) */
    private static final String CAMERA_HAID = "01090456";

    @SuppressWarnings("unchecked")
    public List<DevicesEntity> getCameraDevicesList() {
        return AppContext.getDBManager().getDeviceByHaid(CAMERA_HAID, AppContext.getZytInfo().getGwID());
    }

    /**
     * Blocking: the camera service's stream address for a camera device id, null when it refuses
     * the camera or can't be reached.
     */
    public String getLiveStream(String deviceId) {
        String url = PropertiesUtil.getInstance(AppContext.getInstance()).getProperty("cloud.url") + "/liveStream";
        try {
            Request request = new Request.Builder().url(url)
                    .post(new FormEncodingBuilder().add("deviceId", deviceId).build()).build();
            String body = new OkHttpClient().newCall(request).execute().body().string();
            JSONObject result = new JSONObject(body).getJSONObject("result");
            if ("0".equals(result.getString("code"))) {
                return result.getJSONObject("data").getString("url");
            }
            LogUtil.e("CameraInfoManager", deviceId + ": " + result.optString("msg"));
        } catch (Exception e) {
            LogUtil.e("CameraInfoManager", deviceId + ": " + e);
        }
        return null;
    }
}
