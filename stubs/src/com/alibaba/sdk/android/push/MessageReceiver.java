/*
 * Stand-in for the Aliyun push SDK's MessageReceiver (a push service no registry serves).
 * The push stand-in delivers a notification as a broadcast to the app's receiver declared in the
 * manifest for ACTION; a run or test makes it deliver one with deliver(...).
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.alibaba.sdk.android.push.RECEIVE";

    /** Delivers a notification (title, summary, extra map) to the app's push receiver. */
    public static void deliver(Context context, String title, String summary, Map<String, String> extraMap) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> e : extraMap.entrySet()) {
            extras.putString(e.getKey(), e.getValue());
        }
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", extras);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> extraMap = new HashMap<>();
        Bundle extras = intent.getBundleExtra("extraMap");
        if (extras != null) {
            for (String key : extras.keySet()) {
                extraMap.put(key, extras.getString(key));
            }
        }
        onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);
}
