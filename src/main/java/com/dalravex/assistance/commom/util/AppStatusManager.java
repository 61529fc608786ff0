/*
 * Process-wide singleton flag that starts as killed, so any fresh process, including one the
 * system recreated, reports killed until the launch screen sets STATUS_NORMAL.
 */
package com.dalravex.assistance.commom.util;

/**
 * 应用状态：进程被系统杀掉后重建时为 STATUS_FORCE_KILLED，启动页设为 STATUS_NORMAL
 */
public class AppStatusManager {

    public static final int STATUS_FORCE_KILLED = -1;
    public static final int STATUS_NORMAL = 1;

    private static final AppStatusManager instance = new AppStatusManager();
    private int appStatus = STATUS_FORCE_KILLED;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * Any value other than STATUS_NORMAL counts as killed.
     */
    public boolean checkAppIsKilled() {
        return appStatus != STATUS_NORMAL;
    }
}
