package com.dalravex.assistance_core.httphelper;

/**
 * 网关配置接口，阻塞调用(只在工作线程里用)，地址同 LoginHttp
 */
public class DevicesHttp {

    private static DevicesHttp instance;

    public static synchronized DevicesHttp getInstance() {
        if (instance == null) {
            instance = new DevicesHttp();
        }
        return instance;
    }

    /** 该客户端当前网关的全部配置(JSON，交给 ConfigEntity.init)；网络不通时为 null */
    public String downloadConfig(String clientID) {
        return LoginHttp.post("downloadConfig", "clientID", clientID);
    }
}
