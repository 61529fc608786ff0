/*
 * Reads the connected Wi-Fi's name and security capabilities from the system WifiManager, obtained
 * through the application context. getWifiCapabilities reuses getCurrentSSID and matches that name
 * against the latest scan results.
 */
package com.dalravex.assistance_core.mobile;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 当前 Wi-Fi 信息
 */
public class MobilePhoneNetworkManager {

    /**
     * 当前 Wi-Fi 的 SSID(去掉引号)，未连 Wi-Fi 时为 ""
     */
    public static String getCurrentSSID(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // When the name cannot be read, getSSID gives WifiManager.UNKNOWN_SSID; both that value
        // and null map to "".
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // The length check stops a lone quote from being cut to nothing. For example, "\"Home\""
        // becomes Home, while an unquoted name is returned unchanged.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 当前 Wi-Fi 的加密方式，如 "[WPA2-PSK-CCMP][ESS]"，找不到时为 ""
     */
    public static String getWifiCapabilities(Context context) {
        String ssid = getCurrentSSID(context);
        List<ScanResult> results = getWifiManager(context).getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Names must match exactly, and the first matching scan entry in list order wins.
                // When not connected, ssid is "" and matches only a scan entry whose SSID is also
                // empty.
                if (ssid.equals(result.SSID)) {
                    return result.capabilities;
                }
            }
        }
        return "";
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
