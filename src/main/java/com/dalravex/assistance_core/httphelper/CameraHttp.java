/*
 * Camera cloud calls with no state of their own. Each method passes its arguments to
 * LoginHttp.post as alternating name/value strings under the method name. It then lets
 * LoginHttp.parse map the reply with Gson into a bean. A method returns null on an HTTP error, an
 * IOException, or a reply Gson cannot map.
 */
package com.dalravex.assistance_core.httphelper;

import com.dalravex.assistance_core.camerabean.CheckDeviceBindOrNotBean;
import com.dalravex.assistance_core.camerabean.DeviceOnlineBean;
import com.dalravex.assistance_core.camerabean.UserBindBean;
import com.dalravex.assistance_core.camerabean.UserTokenBean;

/**
 * 摄像头云接口，阻塞调用(只在工作线程里用)，地址同 LoginHttp；result.code 为 "0" 即成功，网络不通时返回 null
 */
public class CameraHttp {

    /**
     * The class holds no fields, so the singleton only serves callers that want one shared
     * instance.
     */
    private static CameraHttp instance;

    /**
     * Lazy creation under the class lock, so concurrent first calls get the same object.
     */
    public static synchronized CameraHttp getInstance() {
        if (instance == null) {
            instance = new CameraHttp();
        }
        return instance;
    }

    public DeviceOnlineBean deviceOnline(String deviceId, String userToken) {
        // Pair order matters to post: each name must come right before its value. A null deviceId
        // or userToken is sent as an empty string.
        return LoginHttp.parse(LoginHttp.post("deviceOnline", "deviceId", deviceId, "userToken", userToken), DeviceOnlineBean.class);
    }

    public CheckDeviceBindOrNotBean checkDeviceBindOrNot(String deviceId, String userToken) {
        return LoginHttp.parse(LoginHttp.post("checkDeviceBindOrNot", "deviceId", deviceId, "userToken", userToken),
                CheckDeviceBindOrNotBean.class);
    }

    public UserBindBean bindDevice(String code, String deviceId, String userToken) {
        // Form fields sent: code, deviceId and userToken, each with its value.
        return LoginHttp.parse(LoginHttp.post("bindDevice", "code", code, "deviceId", deviceId, "userToken", userToken), UserBindBean.class);
    }

    public UserBindBean unBindDevice(String deviceId, String userToken) {
        return LoginHttp.parse(LoginHttp.post("unBindDevice", "deviceId", deviceId, "userToken", userToken), UserBindBean.class);
    }

    public UserBindBean modifyDeviceName(String channelId, String deviceId, String name, String userToken) {
        // Four name/value pairs, eight strings in all. Dropping one value would shift every later
        // name into a value slot.
        return LoginHttp.parse(LoginHttp.post("modifyDeviceName", "channelId", channelId, "deviceId", deviceId, "name", name,
                "userToken", userToken), UserBindBean.class);
    }

    /** 手机号已是摄像头用户时 code 为 "0" 并带 userToken */
    public UserTokenBean getUserToken(String phone) {
        // Only the phone is sent, with no user token.
        return LoginHttp.parse(LoginHttp.post("getUserToken", "phone", phone), UserTokenBean.class);
    }

    /** 发送短信验证码 */
    public UserBindBean userBindSms(String phone) {
        return LoginHttp.parse(LoginHttp.post("userBindSms", "phone", phone), UserBindBean.class);
    }

    /** 用短信验证码注册(绑定)手机号 */
    public UserBindBean userBind(String phone, String smsCode) {
        return LoginHttp.parse(LoginHttp.post("userBind", "phone", phone, "smsCode", smsCode), UserBindBean.class);
    }
}
