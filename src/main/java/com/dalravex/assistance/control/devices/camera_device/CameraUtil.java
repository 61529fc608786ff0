/*
 * Asks the cloud service on a new worker thread whether a camera is online, using the camera
 * manager's token, and hands the result to the caller's Handler. The single shared instance is
 * created lazily under the class lock. The message's what equals mErrorCode, so the handler can
 * branch on it directly and read the RetObject from obj.
 */
package com.dalravex.assistance.control.devices.camera_device;

import android.os.Handler;

import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance_core.camerabean.DeviceOnlineBean;
import com.dalravex.assistance_core.httphelper.CameraHttp;
import com.lechange.opensdk.api.bean.DeviceOnline;

/**
 * 摄像头云查询：在子线程查询，结果以 what = mErrorCode、obj = RetObject 发给 handler
 */
public class CameraUtil {

    private static CameraUtil instance;

    public static synchronized CameraUtil getInstance() {
        if (instance == null) {
            instance = new CameraUtil();
        }
        return instance;
    }

    /**
     * mErrorCode：0 成功(resp 为 DeviceOnline.Response)，-1000 请求失败，2 云端返回错误
     */
    public static class RetObject {
        public int mErrorCode;
        public String mMsg;
        public Object resp;
    }

    public void checkOnline(final String deviceId, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RetObject ret = new RetObject();
                DeviceOnlineBean bean = CameraHttp.getInstance().deviceOnline(deviceId,
                        AppContext.getZytCore().getmCameraManager().getToken());
                // A null bean means the request failed, and a code other than "0" carries the
                // service's own message. Otherwise mErrorCode keeps its default 0 and resp holds
                // the online flag.
                if (bean == null) {
                    ret.mErrorCode = -1000;
                    ret.mMsg = "网络连接错误";
                } else if (!"0".equals(bean.getResult().getCode())) {
                    ret.mErrorCode = 2;
                    ret.mMsg = bean.getResult().getMsg();
                } else {
                    DeviceOnline.Response resp = new DeviceOnline.Response();
                    resp.data.onLine = bean.getResult().getData().getOnLine();
                    ret.resp = resp;
                }
                handler.obtainMessage(ret.mErrorCode, ret).sendToTarget();
            }
        }).start();
    }
}
