/*
 * Plain data holder for one model's infrared code reply: an int result code, an error text and the
 * rc_command string, with getters and setters and no checks.
 */
package com.dalravex.assistance_core.yaokanbean;

/**
 * 红外码库：一个型号的编码；code 为 10004 时没有编码(error 为原因)
 */
public class RemoteDetailsBean {
    private int code;
    private String error;
    private String rc_command;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getRc_command() {
        return rc_command;
    }

    public void setRc_command(String rc_command) {
        this.rc_command = rc_command;
    }
}
