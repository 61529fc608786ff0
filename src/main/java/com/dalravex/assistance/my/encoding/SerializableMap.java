/*
 * Wraps a key-name to CodeBean table in one Serializable object so it can travel in a Bundle;
 * EncodeTVFragment reads it under "cmd".
 */
package com.dalravex.assistance.my.encoding;

import com.dalravex.assistance_core.httpbaen.CodeBean;

import java.io.Serializable;
import java.util.Map;

/**
 * 放进 Bundle 的红外码表(键名 -> 码)
 */
public class SerializableMap implements Serializable {
    private Map<String, CodeBean> map;

    public Map<String, CodeBean> getMap() {
        return map;
    }

    public void setMap(Map<String, CodeBean> map) {
        this.map = map;
    }
}
