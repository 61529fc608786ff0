// Stand-in for the native gateway protocol library com.tcxy.assistance (no registry serves it):
// attribute ids. The constant name is what travels on the wire.
package com.tcxy.assistance;

public enum HA_ATTRID_E {
    HA_ATTRID_AIR_MODE,
    HA_ATTRID_CUR_TEMP,
    HA_ATTRID_DEV_ID,
    HA_ATTRID_FAN_SPEED,
    HA_ATTRID_IAS_STATUS,
    HA_ATTRID_INFRARED_CMD,
    HA_ATTRID_INFRARED_CODE_TYPE,
    HA_ATTRID_INFRARED_SUB_TYPE,
    HA_ATTRID_INVALID,
    HA_ATTRID_LINE,
    HA_ATTRID_LOCK_STATUS,
    HA_ATTRID_ONLINE,
    HA_ATTRID_ON_OFF_STATUS,
    HA_ATTRID_SET_TEMP,
    HA_ATTRID_UUID
}
