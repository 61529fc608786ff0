/*
 * Copies the display's density and its width and height in pixels into DisplayUtil's static
 * fields, which stay 0 until this runs.
 */
package com.dalravex.assistance.libzxing.commom;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalravex.assistance.libzxing.DisplayUtil;

/**
 * 二维码扫描用的屏幕参数
 */
public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DisplayUtil.density = dm.density;
        DisplayUtil.screenWidthPx = dm.widthPixels;
        DisplayUtil.screenHeightPx = dm.heightPixels;
    }
}
