/*
 * Result of the doorbell calls. result is a String, so success is the text "1", not the number 1.
 */
package com.dalravex.assistance_core.httpbaen;

/**
 * 通用结果 {"result":"1"}，"1" 为成功
 */
public class ResultBean {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
