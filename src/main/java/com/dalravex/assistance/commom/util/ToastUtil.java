/*
 * Shows toasts from any thread by posting Toast.makeText to the main looper. It uses an
 * application context, taken from the passed context or else from
 * CrashHandler.getInstance().getContext().
 */
package com.dalravex.assistance.commom.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dalravex.assistance.crashhandler.CrashHandler;

/**
 * 提示，可在任何线程调用；Context 为 null 时用应用的 Context
 */
public class ToastUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showMessage(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(String msg) {
        show(null, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessageLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String msg, final int duration) {
        // Taking getApplicationContext() means the posted Runnable keeps no reference to an
        // Activity.
        final Context ctx = context != null ? context.getApplicationContext() : CrashHandler.getInstance().getContext();
        // Without a context or text nothing is shown, and the message is only logged.
        if (ctx == null || msg == null) {
            Log.e("ToastUtil", "toast not shown: " + msg);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, duration).show();
            }
        });
    }
}
