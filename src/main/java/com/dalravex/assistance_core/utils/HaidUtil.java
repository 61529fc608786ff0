/*
 * Holds haid device-type codes as eight-character string constants, with no logic.
 */
package com.dalravex.assistance_core.utils;

/**
 * 设备类型(haid)
 */
public class HaidUtil {

    public static final String LIGHT = "01040201";
    public static final String SECURITY = "01040318";
    public static final String DOOR_LOCK = "01040A01";
}
