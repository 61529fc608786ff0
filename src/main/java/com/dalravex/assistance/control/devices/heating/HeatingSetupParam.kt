package com.dalravex.assistance.control.devices.heating

import com.dalravex.assistance_core.dbbean.DevicesEntity

/**
 * A branch change: action "modify" (adds when lineName is empty) or "delete"; spaceName is the
 * space's name, apart the branch number.
 */
class HeatingSetupParam(
    val device: DevicesEntity,
    val action: String,
    val lineName: String,
    val spaceName: String,
    val apart: String
)
