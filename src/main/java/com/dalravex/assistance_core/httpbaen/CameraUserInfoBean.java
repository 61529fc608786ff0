/*
 * Gson target for the camera-user calls in LoginHttp. Gson fills the fields without setters, and
 * extData stays null when the reply has no such object.
 */
package com.dalravex.assistance_core.httpbaen;

/**
 * 摄像头用户信息 {"result":"1","extData":{"phoneNum":"..."}}，"1" 为成功
 */
public class CameraUserInfoBean {
    /**
     * Kept as a String, unlike CameraUserBean, so compare it with "1" and not as a number.
     */
    private String result;
    private ExtData extData;

    public String getResult() {
        return result;
    }

    public ExtData getExtData() {
        return extData;
    }

    public static class ExtData {
        private String phoneNum;

        public String getPhoneNum() {
            return phoneNum;
        }
    }
}
