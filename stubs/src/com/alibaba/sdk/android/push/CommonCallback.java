package com.alibaba.sdk.android.push;

/**
 * Stand-in for the Aliyun mobile push SDK (see PushServiceFactory): result of a push call.
 */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
