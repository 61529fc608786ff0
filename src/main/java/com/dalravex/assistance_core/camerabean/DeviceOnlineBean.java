/*
 * Typed reply of the camera cloud online check; data holds one field with no setter.
 */
package com.dalravex.assistance_core.camerabean;

/**
 * 设备是否在线 {"result":{"code":"0","msg":"...","data":{"onLine":"1"}}}
 */
public class DeviceOnlineBean extends UserBindBean<DeviceOnlineBean.Data> {

    public static class Data {
        /**
         * Kept as text, as in the sample "1", not parsed to a number or boolean.
         */
        private String onLine;

        public String getOnLine() {
            return onLine;
        }
    }
}
