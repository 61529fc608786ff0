/*
 * Maps icon names to IconStyleEntity rows and turns their hex codes into characters of the
 * iconfont.ttf typeface. A lazily created singleton holds the application context and the
 * typeface, which is loaded from assets on first use. It also holds a per-handler cache: the first
 * lookup for "menu", "scenes" or "devices" loads that handler's rows from DBManager into a map
 * keyed by name. A missing name falls back to the handler's "default" row, and then to a blank
 * entity built on the spot.
 */
package com.dalravex.assistance_core.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.dalravex.assistance_core.dbbean.IconStyleEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图标字体：图标名 -> IconStyleEntity(zyt.db 的 icon_style 表，按 handler_name 分为 menu/scenes/devices)，
 * news_image 为字体编码(十六进制 Unicode)，getIcon 转成要显示的字符。
 */
public class FontUtil {

    public static final String FONT_NAME = "iconfont.ttf";
    private static final String DEFAULT_ICON = "default";
    private static final int DEFAULT_COLOR = Color.GRAY;

    private static FontUtil instance;
    private final Context context;
    private Typeface mTypeface;
    private final Map<String, Map<String, IconStyleEntity>> icons = new HashMap<>();

    private FontUtil(Context context) {
        this.context = context;
    }

    public static synchronized FontUtil getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the first caller's Activity is not held by
            // the singleton.
            instance = new FontUtil(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized Typeface getmTypeface() {
        if (mTypeface == null) {
            mTypeface = loadTypeface(context);
        }
        return mTypeface;
    }

    /**
     * A missing asset makes createFromAsset throw. The error is logged and Typeface.DEFAULT is
     * returned, which getmTypeface caches, so the load is not retried.
     */
    static Typeface loadTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), FONT_NAME);
        } catch (RuntimeException e) {
            LogUtil.e("FontUtil", "no font " + FONT_NAME + ": " + e);
            return Typeface.DEFAULT;
        }
    }

    /**
     * 字体编码转成显示的字符，不是编码的(如图标名)原样返回
     */
    public String getIcon(String code) {
        if (code != null && code.matches("[0-9A-Fa-f]{4,8}")) {
            // Any 4 to 8 character run of hex digits counts as a code, including a word such as
            // "beef". Eight digits always fit in a long; values above Integer.MAX_VALUE wrap to a
            // negative int and fail the code-point check. For example, "e6a1" gives the single
            // char U+E6A1, and "1F600" gives a surrogate pair.
            int codePoint = (int) Long.parseLong(code, 16);
            if (Character.isValidCodePoint(codePoint)) {
                return new String(Character.toChars(codePoint));
            }
        }
        return code;
    }

    public int getColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            // An unrecognised color string makes parseColor throw, and any RuntimeException here
            // yields Color.GRAY.
            return DEFAULT_COLOR;
        }
    }

    public IconStyleEntity getMenuIcon(String iconName) {
        return getIconStyle("menu", iconName);
    }

    public IconStyleEntity getScenesIcon(String key) {
        return getIconStyle("scenes", key);
    }

    public IconStyleEntity getDevicesIcon(String key) {
        return getIconStyle("devices", key);
    }

    /**
     * 找不到时用该类的 default 行，never null
     */
    private synchronized IconStyleEntity getIconStyle(String handler, String name) {
        Map<String, IconStyleEntity> map = icons.get(handler);
        // An empty cached map counts as not loaded, so a handler with no rows goes back to the
        // database on every lookup.
        if (map == null || map.isEmpty()) {
            map = new HashMap<>();
            List list = DBManager.getDbManager(context).getIconList(handler);
            // getIconList returns a raw List, so each element is cast. If two rows share a name,
            // the later one in the list replaces the earlier.
            for (Object o : list) {
                IconStyleEntity entity = (IconStyleEntity) o;
                map.put(entity.getName(), entity);
            }
            icons.put(handler, map);
        }
        IconStyleEntity entity = map.get(name);
        if (entity == null) {
            entity = map.get(DEFAULT_ICON);
        }
        // The blank fallback is built fresh on each call and is not cached. Its empty news_image
        // passes through getIcon unchanged.
        if (entity == null) {
            entity = new IconStyleEntity();
            entity.setName(name);
            entity.setNews_image("");
            entity.setHandler_name(handler);
        }
        return entity;
    }
}
