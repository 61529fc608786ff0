package com.dalravex.assistance_core.camerabean;

/**
 * 设备绑定情况 {"result":{"code":"0","msg":"...","data":{"isBind":false,"isMine":false}}}
 */
public class CheckDeviceBindOrNotBean {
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
        private boolean isBind;
        private boolean isMine;

        public boolean isBind() {
            return isBind;
        }

        public boolean isMine() {
            return isMine;
        }
    }
}
