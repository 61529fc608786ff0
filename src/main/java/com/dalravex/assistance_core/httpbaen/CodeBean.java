/*
 * Gson/fastjson target for one value of the map from LoginHttp.getEncoding. src holds the code
 * text for that map key.
 */
package com.dalravex.assistance_core.httpbaen;

import java.io.Serializable;

/**
 * 一个红外键的码
 */
public class CodeBean implements Serializable {
    private String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
