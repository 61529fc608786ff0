/*
 * Result of LoginHttp.getSensorData, filled by fastjson through its setters.
 */
package com.dalravex.assistance_core.httpbaen;

import java.util.HashMap;

/**
 * 首页传感器数据：result 为 1 时 extdata 为 属性名 -> 数值（字符串）。
 */
public class HomeSensorDataEntity {
    private int result;
    /**
     * Object values take whatever JSON types the reply holds. The map is null when the reply has
     * no extdata.
     */
    private HashMap<String, Object> extdata;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public HashMap<String, Object> getExtdata() {
        return extdata;
    }

    public void setExtdata(HashMap<String, Object> extdata) {
        this.extdata = extdata;
    }
}
