// Stand-in for the native gateway protocol library com.tcxy.assistance (no registry serves it):
// command ids. The constant name is what travels on the wire and what String.valueOf gives.
package com.tcxy.assistance;

public enum HA_CMDID_E {
    HA_CMDID_AIRBOX_CTRL,
    HA_CMDID_DEV_AIR_MODE,
    HA_CMDID_DEV_BIND,
    HA_CMDID_DEV_FAN_SPEED,
    HA_CMDID_DEV_INFRARED_CMD,
    HA_CMDID_DEV_LEVEL,
    HA_CMDID_DEV_LOCK,
    HA_CMDID_DEV_ON_OFF,
    HA_CMDID_DEV_READ,
    HA_CMDID_DEV_TEMP,
    HA_CMDID_IAS_READ,
    HA_CMDID_IAS_SET,
    HA_CMDID_SCENE_ACTIVE,
    HA_CMDID_SCENE_DEACTIVE,
    HA_CMDID_SCENE_RETRIEVE
}
