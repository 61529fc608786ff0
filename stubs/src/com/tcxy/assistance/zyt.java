// Stand-in for the native gateway protocol library com.tcxy.assistance (no registry serves it):
// the module's static functions converting attribute values to and from their wire text.
package com.tcxy.assistance;

public final class zyt {
    private zyt() {
    }

    public static String ha_attr2str(HA_ATTR_E attr) {
        return attr == null ? null : attr.text;
    }

    /** null, "" or an unknown text gives null. */
    public static HA_ATTR_E str2ha_attr(String text) {
        for (HA_ATTR_E attr : HA_ATTR_E.values()) {
            if (attr.text.equals(text)) {
                return attr;
            }
        }
        return null;
    }
}
