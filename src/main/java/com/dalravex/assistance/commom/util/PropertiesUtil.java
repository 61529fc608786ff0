/*
 * Lazily loaded singleton over the config.properties asset: the first getInstance call reads the
 * file once, and later calls share those values whatever context they pass.
 */
package com.dalravex.assistance.commom.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 assets/config.properties 的设置(服务器地址等)
 */
public class PropertiesUtil {

    public static final String FILE_NAME = "config.properties";
    private static PropertiesUtil instance;
    private final Properties properties = new Properties();

    private PropertiesUtil(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            // Reading through a UTF-8 reader keeps non-ASCII values intact, whereas
            // Properties.load(InputStream) would decode as ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            // A missing or unreadable file is only logged, which leaves the set empty so every
            // getProperty returns null.
            Log.e("PropertiesUtil", "no " + FILE_NAME, e);
        }
    }

    public static synchronized PropertiesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PropertiesUtil(context);
        }
        return instance;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
