/*
 * Generic wrapper for camera cloud replies: result holds the code, the message and a payload whose
 * type each subclass fixes through D. No field has a setter.
 */
package com.dalravex.assistance_core.camerabean;

/**
 * 摄像头云应答 {"result":{"code":"0","msg":"...","data":{...}}}，code "0" 为成功；
 * 带 data 的应答继承它，D 为 data 的类型
 */
public class UserBindBean<D> {
    private Result<D> result;

    public Result<D> getResult() {
        return result;
    }

    /**
     * Static and generic, so each subclass reuses it with its own Data type.
     */
    public static class Result<D> {
        private String code;
        private String msg;
        private D data;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public D getData() {
            return data;
        }
    }
}
