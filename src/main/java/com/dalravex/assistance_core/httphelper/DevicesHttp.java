/*
 * Gateway configuration calls that share LoginHttp.post and its settings. downloadConfig returns
 * the raw reply text. The equipment and water-line calls wrap the reply in HttpMessageEntity, and
 * saveEquipment further reduces it to the body or "". Calls that act on the current gateway take
 * the clientID from AppContext, not from the caller.
 */
package com.dalravex.assistance_core.httphelper;

import com.dalravex.assistance.commom.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网关配置接口，阻塞调用(只在工作线程里用)，地址同 LoginHttp
 */
public class DevicesHttp {

    private static DevicesHttp instance;

    /**
     * Lazy singleton under the class lock. The instance holds no state.
     */
    public static synchronized DevicesHttp getInstance() {
        if (instance == null) {
            instance = new DevicesHttp();
        }
        return instance;
    }

    /** 该客户端当前网关的全部配置(JSON，交给 ConfigEntity.init)；网络不通时为 null */
    public String downloadConfig(String clientID) {
        // Returns the body even when its result is not "1". ConfigEntity.init makes that check.
        return LoginHttp.post("downloadConfig", "clientID", clientID);
    }

    /** 在当前网关的配置里添加设备(不带 name)或修改名为 name 的设备；失败时为 "" */
    public String saveEquipment(HashMap<String, Object> params) {
        // Wrapped in an ArrayList because Arrays.asList is fixed-size and the loop appends to it.
        List<String> form = new ArrayList<>(Arrays.asList("clientID", AppContext.getZytInfo().getClientID()));
        for (Map.Entry<String, Object> e : params.entrySet()) {
            form.add(e.getKey());
            // A null value stays null here, and post then sends it as "". HashMap order is not
            // fixed, but each value directly follows its own name, so the pairs stay intact.
            form.add(e.getValue() == null ? null : e.getValue().toString());
        }
        // Example: params {name=lamp} gives the form clientID=<id>, name=lamp.
        String body = LoginHttp.post("saveEquipment", form.toArray(new String[0]));
        HttpMessageEntity entity = HttpMessageEntity.parse(body);
        // No reply and a reply whose result is not "1" both give "", so callers cannot tell them
        // apart.
        return entity != null && entity.mSuccess ? body : "";
    }

    /** 删除当前网关配置里名为 name 的设备 */
    public HttpMessageEntity removeEquipment(String name) {
        // Null when there was no reply. Otherwise check mSuccess and mMessage.
        return HttpMessageEntity.parse(LoginHttp.post("removeEquipment", "clientID", AppContext.getZytInfo().getClientID(), "name", name));
    }

    /** 采暖分路：增加(add)、修改(modify，lineName 为原分路名)、删除(delete)；网络不通时为 null */
    public HttpMessageEntity setWaterLine(String gwID, String devicesUuid, String action, String lineName,
                                          String spatialName, String line) {
        // The server field is spelled "spatialname" in lower case, unlike the parameter. Null
        // arguments go out as "".
        return HttpMessageEntity.parse(LoginHttp.post("setWaterLine", "gwID", gwID, "devices_uuid", devicesUuid,
                "action", action, "lineName", lineName, "spatialname", spatialName, "line", line));
    }
}
