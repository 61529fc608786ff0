package com.dalravex.assistance_core.httphelper;

import android.util.Log;

import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.util.PropertiesUtil;
import com.dalravex.assistance_core.camerabean.CheckDeviceBindOrNotBean;
import com.dalravex.assistance_core.camerabean.DeviceOnlineBean;
import com.dalravex.assistance_core.camerabean.UserBindBean;
import com.dalravex.assistance_core.camerabean.UserTokenBean;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * 摄像头云接口(同步，在子线程调用)：POST cloud.url/方法名，表单参数同方法参数名；失败返回 null
 */
public class CameraHttp {

    private static CameraHttp instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized CameraHttp getInstance() {
        if (instance == null) {
            instance = new CameraHttp();
        }
        return instance;
    }

    public DeviceOnlineBean deviceOnline(String deviceId, String userToken) {
        return post("deviceOnline", DeviceOnlineBean.class, "deviceId", deviceId, "userToken", userToken);
    }

    public CheckDeviceBindOrNotBean checkDeviceBindOrNot(String deviceId, String userToken) {
        return post("checkDeviceBindOrNot", CheckDeviceBindOrNotBean.class, "deviceId", deviceId, "userToken", userToken);
    }

    public UserBindBean bindDevice(String code, String deviceId, String userToken) {
        return post("bindDevice", UserBindBean.class, "code", code, "deviceId", deviceId, "userToken", userToken);
    }

    public UserBindBean unBindDevice(String deviceId, String userToken) {
        return post("unBindDevice", UserBindBean.class, "deviceId", deviceId, "userToken", userToken);
    }

    public UserBindBean modifyDeviceName(String channelId, String deviceId, String name, String userToken) {
        return post("modifyDeviceName", UserBindBean.class, "channelId", channelId, "deviceId", deviceId, "name", name, "userToken", userToken);
    }

    public UserTokenBean getUserToken(String phone) {
        return post("getUserToken", UserTokenBean.class, "phone", phone);
    }

    public UserBindBean userBindSms(String phone) {
        return post("userBindSms", UserBindBean.class, "phone", phone);
    }

    public UserBindBean userBind(String phone, String smsCode) {
        return post("userBind", UserBindBean.class, "phone", phone, "smsCode", smsCode);
    }

    private <T> T post(String method, Class<T> type, String... params) {
        try {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (int i = 0; i < params.length; i += 2) {
                form.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
            }
            String url = PropertiesUtil.getInstance(AppContext.getInstance()).getProperty("cloud.url") + "/" + method;
            Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            return new Gson().fromJson(response.body().string(), type);
        } catch (Exception e) {
            Log.e("CameraHttp", method, e);
            return null;
        }
    }
}
