/*
 * Asks for confirmation before deleting the branch whose number is ext_value, then sends a delete
 * through HeatingPlantModel.addApart while a progress dialog shows. The device is looked up by the
 * param's device and gateway uuids, and missing line and space names are sent as empty strings.
 */
package com.dalravex.assistance.control.devices.heating

import android.support.v7.app.AlertDialog
import android.view.View
import com.dalravex.assistance.commom.AppContext
import com.dalravex.assistance.commom.util.ToastUtil
import com.dalravex.assistance.commom.widget.SimpleProgressDialog
import com.dalravex.assistance_core.dbbean.DevicesExtParamEntity

/**
 * Deletes a branch after a confirmation; on success the screen reloads its branches.
 */
class SetDeleteClickListener(
    private val adapter: HeatingAdapter,
    private val extParam: DevicesExtParamEntity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = v.context
        AlertDialog.Builder(context)
            .setMessage("确定删除分路${extParam.ext_value}？")
            .setNegativeButton("取消", null)
            .setPositiveButton("删除") { _, _ ->
                SimpleProgressDialog.showProgress(context)
                val device = AppContext.getDBManager().getDevice(extParam.devices_uuid, extParam.gateway_uuid)
                val param = HeatingSetupParam(
                    device, "delete", extParam.ext_line_name ?: "",
                    extParam.ext_line_spatialname ?: "", extParam.ext_value
                )
                // Either way the progress dialog is closed. Success asks the adapter's callback,
                // if one is set, to reload; failure shows a toast and leaves the list as it was.
                HeatingPlantModel().addApart(param, {
                    SimpleProgressDialog.finishProgress()
                    adapter.callback?.onDeleteDevice()
                }, {
                    SimpleProgressDialog.finishProgress()
                    ToastUtil.showMessage(context, "操作失败")
                })
            }
            .show()
    }
}
