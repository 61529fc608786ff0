/*
 * Dialog with a fixed spinner layout whose caption is set through setProgressName; the theme
 * passed in controls its look.
 */
package com.dalravex.assistance.commom.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dalravex.assistance.R;

/**
 * 等待对话框：转圈 + 可选文字
 */
public class ProgressBarDialog extends Dialog {

    private final TextView tvName;

    public ProgressBarDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_progress_bar);
        tvName = (TextView) findViewById(R.id.tv_progress_name);
    }

    public void setProgressName(String text) {
        tvName.setText(text);
    }
}
