package com.dalravex.assistance_core.camerabean;

/**
 * 设备是否在线 {"result":{"code":"0","msg":"...","data":{"onLine":"1"}}}
 */
public class DeviceOnlineBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String code;
        private String msg;
        private Data data;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private String onLine;

        public String getOnLine() {
            return onLine;
        }
    }
}
