/*
 * Checks whether the phone is on Wi-Fi or Ethernet, and changes a heating plant's branch lines
 * through DevicesHttp on a worker thread. After the cloud accepts a change, the gateway's
 * configuration is downloaded and written again locally, and the outcome is posted to the main
 * thread. The main-thread Handler lives in the companion object, so every instance shares it.
 */
package com.dalravex.assistance.control.devices.heating

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dalravex.assistance.commom.AppContext
import com.dalravex.assistance_core.httpbaen.ConfigEntity
import com.dalravex.assistance_core.httphelper.DevicesHttp

/**
 * Branch settings of a heating plant: edits are allowed on the local network only; a change is
 * made in the gateway's configuration on the cloud service, which is then loaded again.
 */
class HeatingPlantModel {
    companion object {
        private val handler = Handler(Looper.getMainLooper())
    }

    fun checkIsNativeNet(context: Context, onLan: () -> Unit, notLan: () -> Unit) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val type = cm.activeNetworkInfo?.type
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) onLan() else notLan()
    }

    fun addApart(param: HeatingSetupParam, success: () -> Unit, failure: () -> Unit) {
        Thread {
            val ok = try {
                val info = AppContext.getZytInfo()
                val action = if (param.action == "modify" && param.lineName.isEmpty()) "add" else param.action
                val done = DevicesHttp.getInstance().setWaterLine(
                    info.gwID, param.device.uuid, action, param.lineName, param.spaceName, param.apart
                )?.mSuccess == true
                // A null reply or an mSuccess that isn't true counts as failure. Any exception,
                // including one from the config download after the change was accepted, also
                // reports failure.
                if (done) {
                    val config = DevicesHttp.getInstance().downloadConfig(info.clientID)
                    ConfigEntity().apply { init(config, info.gwID) }.writeData()
                }
                done
            } catch (e: Exception) {
                Log.e("HeatingPlantModel", "addApart", e)
                false
            }
            handler.post { if (ok) success() else failure() }
        }.start()
    }

    fun onDestroy() {
        // Because the Handler is shared, this drops the pending results of every instance, and a
        // callback cancelled here never runs.
        handler.removeCallbacksAndMessages(null)
    }
}
