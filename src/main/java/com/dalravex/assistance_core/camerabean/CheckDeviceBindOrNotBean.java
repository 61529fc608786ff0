/*
 * Typed reply of the camera cloud bind check; its data has two flags and no setters, so their
 * values come only from whatever fills the fields by reflection.
 */
package com.dalravex.assistance_core.camerabean;

/**
 * 设备绑定情况 {"result":{"code":"0","msg":"...","data":{"isBind":false,"isMine":false}}}
 */
public class CheckDeviceBindOrNotBean extends UserBindBean<CheckDeviceBindOrNotBean.Data> {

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
