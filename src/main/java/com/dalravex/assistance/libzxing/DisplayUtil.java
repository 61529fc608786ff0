/*
 * Static screen metrics, 0 until set, plus dp-to-px rounding: 3dp at density 1.5 gives 4.5 + 0.5,
 * so 5px.
 */
package com.dalravex.assistance.libzxing;

import android.content.Context;

/**
 * 屏幕参数(ZXingLibrary.initDisplayOpinion 填入)与 dp/px 换算
 */
public class DisplayUtil {

    public static float density;
    public static int screenWidthPx;
    public static int screenHeightPx;

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
