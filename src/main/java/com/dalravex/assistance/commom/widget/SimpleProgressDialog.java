/*
 * Keeps at most one ProgressDialog in a static field: showProgress closes any open one before
 * showing a new non-cancelable one, and finishProgress closes it and clears the reference.
 */
package com.dalravex.assistance.commom.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One app-wide modal spinner while a command is under way.
 */
public class SimpleProgressDialog {
    private static ProgressDialog dialog;

    public static void showProgress(Context context) {
        // A finishing Activity cannot show a window, so nothing is shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        finishProgress();
        dialog = new ProgressDialog(context);
        dialog.setMessage("请稍候...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void finishProgress() {
        if (dialog != null && dialog.isShowing()) {
            // finishProgress may be called when nothing is showing or more than once, and the
            // reference is cleared either way.
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone
            }
        }
        dialog = null;
    }
}
