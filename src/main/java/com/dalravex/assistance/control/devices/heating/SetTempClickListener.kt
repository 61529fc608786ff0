/*
 * Opens a picker of 26 whole-degree values, from 10.0℃ to 35.0℃, preset to the branch's current
 * set temperature and labelled with the space and branch number. The chosen value is shown in the
 * row at once and sent through the adapter's callback as HA_CMDID_DEV_TEMP on HA_ATTRID_SET_TEMP.
 */
package com.dalravex.assistance.control.devices.heating

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.tcxy.assistance.HA_ATTRID_E
import com.tcxy.assistance.HA_CMDID_E
import com.dalravex.assistance.R
import com.dalravex.assistance.commom.adapter.BaseHolder
import com.dalravex.assistance.commom.widget.NumberPickerDialog
import com.dalravex.assistance.commom.widget.SimpleProgressDialog
import com.dalravex.assistance_core.dbbean.DevicesExtParamEntity
import com.dalravex.assistance_core.dbbean.SpacesEntity

/**
 * A branch's set temperature: picks "10.0℃".."35.0℃" and sends the number to that branch.
 */
class SetTempClickListener(
    private val adapter: HeatingAdapter,
    private val position: Int,
    private val space: SpacesEntity,
    private val apart: DevicesExtParamEntity,
    private val temp: String,
    private val holder: BaseHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        val picker = NumberPickerDialog(v.context, (10..35).map { "$it.0℃" })
        picker.setLabel("${space.label}—${apart.ext_value}")
        picker.setValue(temp)
        picker.setListener { s ->
            SimpleProgressDialog.showProgress(v.context)
            (holder.findView(R.id.tv_set_temperature) as TextView).text = s
            adapter.callback?.onSendCmd(
                HA_CMDID_E.HA_CMDID_DEV_TEMP, HA_ATTRID_E.HA_ATTRID_SET_TEMP,
                s.substringBefore("℃"), apart.ext_value
            )
        }
        picker.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }
}
