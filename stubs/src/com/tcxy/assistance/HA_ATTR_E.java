// Stand-in for the native gateway protocol library com.tcxy.assistance (no registry serves it):
// attribute values, each with the text that travels on the wire (zyt.ha_attr2str / str2ha_attr).
package com.tcxy.assistance;

public enum HA_ATTR_E {
    HA_ATTR_ON("on"),
    HA_ATTR_OFF("off"),
    HA_ATTR_STOP("stop"),
    HA_ATTR_AUTO("auto"),
    HA_ATTR_VENTILATE("ventilate"),
    HA_ATTR_REFRIGERATE("refrigerate"),
    HA_ATTR_HEATING("heating"),
    HA_ATTR_LOW("low"),
    HA_ATTR_MIDDLE("middle"),
    HA_ATTR_HIGHT("high"),
    HA_ATTR_IAS_NORMAL("ias_normal"),
    HA_ATTR_IAS_CANCEL("ias_cancel"),
    HA_ATTRID_INFRARED_CODE_CUSTOM("custom");

    final String text;

    HA_ATTR_E(String text) {
        this.text = text;
    }
}
