package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;

/**
 * Stand-in for the Aliyun mobile push SDK (a push service no registry serves). The push client
 * registers the app and binds an account on this machine; deliver() plays the push cloud: a run
 * or test calls it to send a message, which reaches the app's MessageReceiver once registered.
 */
public class PushServiceFactory {

    private static Context appContext;
    private static boolean registered;
    private static String account = "";
    private static int sent;

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            registered = appContext != null;
            if (registered) callback.onSuccess("registered");
            else callback.onFailed("init", "PushServiceFactory.init was not called");
        }

        @Override
        public void bindAccount(String name, CommonCallback callback) {
            account = name == null ? "" : name;
            if (callback != null) callback.onSuccess(account);
        }
    };

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /** The push cloud sends a message to the app; false when the app has not registered. */
    public static boolean deliver(String title, String content) {
        if (!registered) return false;
        Log.d("PushServiceFactory", "push to " + account + ": " + title);
        appContext.sendBroadcast(new Intent(MessageReceiver.ACTION).setPackage(appContext.getPackageName())
                .putExtra("id", String.valueOf(++sent)).putExtra("title", title).putExtra("content", content));
        return true;
    }
}
