/*
 * Returns the icon typeface from FontUtil, built with the context CrashHandler holds, so callers
 * need no Context of their own.
 */
package com.dalravex.assistance.commom.util;

import android.graphics.Typeface;

import com.dalravex.assistance.crashhandler.CrashHandler;
import com.dalravex.assistance_core.utils.FontUtil;

/**
 * 图标字体(同 FontUtil.getmTypeface())
 */
public class TypefaceUtil {

    public static Typeface getFontTypeface() {
        return FontUtil.getInstance(CrashHandler.getInstance().getContext()).getmTypeface();
    }
}
