/*
 * Gson target for LoginHttp.setCameraUser. result stays 0 if the reply omits it.
 */
package com.dalravex.assistance_core.httpbaen;

/**
 * 设置网关的摄像头用户 {"result":1}，1 为成功
 */
public class CameraUserBean {
    private int result;

    public int getResult() {
        return result;
    }
}
