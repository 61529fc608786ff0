package com.dalravex.assistance.control.devices;

/**
 * One row of the air conditioner's settings list: name on the left, value on the right.
 */
public class SettingData {
    private String settingName;
    private String settingValue;

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }
}
