/*
 * Creates one MessageManager, ZytInfo and CameraManager per instance from the same Context and
 * hands them out through getters. The database manager is not kept but looked up through
 * DBManager.getDbManager on each call.
 */
package com.dalravex.assistance_core.manager;

import android.content.Context;

import com.dalravex.assistance_core.dbhelper.DBManager;

/**
 * 持有网关消息、会话信息、数据库和摄像头账号
 */
public class ZytCore {

    private final Context context;
    private final MessageManager mMessageManager;
    private final ZytInfo mZytInfo;
    private final CameraManager mCameraManager;

    /**
     * All three managers are built eagerly, so constructing ZytCore runs each of their
     * constructors.
     */
    public ZytCore(Context context) {
        this.context = context;
        mMessageManager = new MessageManager(context);
        mZytInfo = new ZytInfo(context);
        mCameraManager = new CameraManager(context);
    }

    public MessageManager getmMessageManager() {
        return mMessageManager;
    }

    public ZytInfo getmZytInfo() {
        return mZytInfo;
    }

    public DBManager getmDBManager() {
        return DBManager.getDbManager(context);
    }

    public CameraManager getmCameraManager() {
        return mCameraManager;
    }
}
