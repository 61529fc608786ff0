package com.dalravex.assistance.control.devices.heating

import com.dalravex.assistance_core.dbbean.DevicesExtParamEntity

/**
 * One heating branch and its last reported state; temperatures without the unit, "" until read.
 */
class HeatingData(val apart: DevicesExtParamEntity) {
    var online = false
    var on_off = false
    var curTemp = ""
    var setTemp = ""
}
