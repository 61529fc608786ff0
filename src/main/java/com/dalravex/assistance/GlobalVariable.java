/*
 * App-wide static settings that other classes read and write: the current application type, the
 * current FileProvider authority, a flag for having entered the main screen, the id of the
 * favourites area, device-state names that double as icon names, and the gateway reply timeout.
 * The two non-final fields hold the current choice among the constants declared above them.
 */
package com.dalravex.assistance;

/**
 * 全局变量：应用类别、品牌(authorities)、设备状态标记等
 */
public class GlobalVariable {

    // 应用类别
    public static final int officeZytType = 1;
    public static final int communityZytType = 2;
    /**
     * Not final; it defaults to the community type and is compared against the two type constants.
     */
    public static int applicationType = communityZytType;

    // 品牌(也用作更新安装的 FileProvider authority)
    public static final String authoritiesSgai = "com.dalravex.assistance.sgai.fileprovider";
    public static final String authoritiesCommunity = "com.dalravex.assistance.community.fileprovider";
    public static final String authoritiesShz = "com.dalravex.assistance.shz.fileprovider";
    public static final String authoritiesZyt = "com.dalravex.assistance.zyt.fileprovider";
    /**
     * Not final; it defaults to the Sgai authority and has to name one of the four authorities
     * above.
     */
    public static String authorities = authoritiesSgai;

    // 是否已进入主界面
    public static boolean isEnter = false;

    // "我的收藏" 区域的 name 和 uuid
    public static final String ShortcutId = "shortcut_space";

    // 设备状态(也是图标名)，Devices_default 为占位
    public static final String Devices_default = "devices_default";
    public static final String Devices_open = "devices_open";
    public static final String Devices_close = "devices_close";
    public static final String Devices_lock_open = "devices_lock_open";
    public static final String Devices_lock_close = "devices_lock_close";

    // 等待网关应答的时间(毫秒)
    public static final long ReadTaskWaitTime = 5000;
}
