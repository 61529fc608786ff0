/*
 * Typed reply carrying the camera user token inside result.data; the field has no setter.
 */
package com.dalravex.assistance_core.camerabean;

/**
 * 摄像头用户 token {"result":{"code":"0","msg":"...","data":{"userToken":"..."}}}
 */
public class UserTokenBean extends UserBindBean<UserTokenBean.Data> {

    public static class Data {
        private String userToken;

        public String getUserToken() {
            return userToken;
        }
    }
}
