package com.dalravex.assistance_core.camerabean;

/**
 * 摄像头云应答 {"result":{"code":"0","msg":"..."}}，code "0" 为成功
 */
public class UserBindBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
