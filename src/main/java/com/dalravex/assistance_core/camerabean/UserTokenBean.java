package com.dalravex.assistance_core.camerabean;

/**
 * 摄像头用户 token {"result":{"code":"0","msg":"...","data":{"userToken":"..."}}}
 */
public class UserTokenBean {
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
        private String userToken;

        public String getUserToken() {
            return userToken;
        }
    }
}
