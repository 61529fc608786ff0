/*
 * Shows one heating device as a list of parts read from the local database, with a master switch
 * and master temperature on top and an edit mode for the list. Values from the database fill
 * apartList, which the HeatingAdapter and updateUI share, so a reload must be followed by a notify
 * or a view refresh. User actions turn into protocol requests through sendCmd. Replies come back
 * through updateUI, which writes the reported state into the matching parts and then asks for the
 * next part. The state field picks NORMAL or EDIT, and toggleNormal and toggleEdit keep the
 * header, the edit button and the empty layout in line with it.
 */
package com.dalravex.assistance.control.devices.heating

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tcxy.assistance.HA_ATTRID_E
import com.tcxy.assistance.HA_ATTR_E
import com.tcxy.assistance.HA_CMDID_E
import com.tcxy.assistance.MSG_TYPE_E
import com.tcxy.assistance.ProtocolMessage
import com.tcxy.assistance.zyt
import com.dalravex.assistance.R
import com.dalravex.assistance.commom.AppContext
import com.dalravex.assistance.commom.util.ToastUtil
import com.dalravex.assistance.commom.widget.LinearDivider
import com.dalravex.assistance.commom.widget.NumberPickerDialog
import com.dalravex.assistance.commom.widget.SimpleProgressDialog
import com.dalravex.assistance.control.devices.AbstractEqtFragment
import com.dalravex.assistance_core.dbbean.DevicesExtParamEntity
import kotlinx.android.synthetic.main.empty_heating_plant.view.*
import kotlinx.android.synthetic.main.fragment_heating_plant.*

class HeatingFragment : AbstractEqtFragment(), View.OnClickListener {
    private val TAG = this::class.java.name
    // Holds one HeatingData per part row. It is the same list object the adapter got, so initData
    // clears and refills it in place rather than replacing it.
    private var apartList = ArrayList<HeatingData>()
    // Holds the picker choices, 26 entries from "10.0℃" to "35.0℃". The adapter and updateUI use
    // it too, so its format must stay the same.
    private val temperatureList = ArrayList<String>()
    private lateinit var picker: NumberPickerDialog
    private var adapter: HeatingAdapter? = null
    // This code is matched again in onActivityResult to tell the result of the edit screen apart
    // from other results.
    private val requestCode = 1
    // A picked string equal to this value sends an auto-mode command instead of a temperature.
    private val mode = "自动"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPicker()
        initData()
    }

    private fun initPicker() {
        for (i in 10..35) {
            temperatureList.add("${i}.0℃")
        }
        picker = NumberPickerDialog(activity, temperatureList).apply {
            setLabel("总开关")
        }
    }

    // Rebuilds apartList from the stored parameters for this gateway and device. It changes no
    // views, so callers must notify the adapter or call updateView after it.
    private fun initData() {
        val manager = AppContext.getDBManager()
        val uuid = devicesEntity.gateway_uuid
        val devUuid = devicesEntity.uuid
        val waterInfo = manager.getWaterParams(uuid, devUuid) as MutableList<DevicesExtParamEntity>
        apartList.clear()
        waterInfo.forEach {
            apartList.add(HeatingData(it))
        }
    }

    override fun addView(inflater: LayoutInflater?, container: ViewGroup?) {
        inflater?.inflate(R.layout.fragment_heating_plant, container)
        showBackBtn(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEmpty()
        initView()
        initRecycler()
        toggleNormal()
    }

    private var emptyLayout: EmptyLayout? = null
    // Builds the empty layout only once, and a second call returns early. The add link opens the
    // edit screen with the current device.
    private fun initEmpty() {
        if (emptyLayout != null) {
            return
        }
        val view = View.inflate(activity, R.layout.empty_heating_plant, null)
        emptyLayout = EmptyLayout(activity, ll_content).also {
            it.addEmptyLayout(view)
        }
        view.tv_add.setOnClickListener {
            jumpToEdit(Bundle().apply { putParcelable("device", devicesEntity) })
        }
    }

    private fun initView() {
        titleTextV.text = devicesEntity.label
        label_settingBtn.setOnClickListener(this)
        tv_temperature.setOnClickListener(this)
        sr_refresh.setColorSchemeResources(
            R.color.green,
            R.color.yellow,
            R.color.red
        )
        // A pick sets the label at once and shows progress until updateUI or updateError closes
        // it. Every master command uses "255" as the line value, which updateUI treats as a reply
        // for all parts.
        picker.setListener(object : NumberPickerDialog.OnPickListener {
            override fun onPick(s: String) {
                SimpleProgressDialog.showProgress(activity)
                tv_temperature.text = s
                Log.d(TAG, "temperature:${s.substringBefore("℃")}")
                picker.setValue(s)
                if (s == mode) {
                    sendCmd(
                        HA_CMDID_E.HA_CMDID_DEV_AIR_MODE,
                        HA_ATTRID_E.HA_ATTRID_AIR_MODE,
                        zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_AUTO),
                        "255"
                    )
                } else {
                    sendCmd(
                        HA_CMDID_E.HA_CMDID_DEV_TEMP,
                        HA_ATTRID_E.HA_ATTRID_SET_TEMP,
                        s.substringBefore("℃"),
                        "255"
                    )
                }
            }
        })
        // Only a press by the user sends a command. updateUI also sets isChecked from code, and
        // without this guard that would send a new on/off request each time.
        sw_on_off.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            }
            SimpleProgressDialog.showProgress(activity)
            if (isChecked) {
                sendCmd(
                    HA_CMDID_E.HA_CMDID_DEV_ON_OFF,
                    HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS,
                    zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_ON), "255"
                )
            } else {
                sendCmd(
                    HA_CMDID_E.HA_CMDID_DEV_ON_OFF,
                    HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS,
                    zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_OFF), "255"
                )
            }
        }
        // A pull to refresh starts the read chain at the first part. Each reply from a read then
        // asks for the next part in updateUI.
        sr_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                sendCmd(
                    HA_CMDID_E.HA_CMDID_DEV_READ, null, "",
                    apartList[0].apart.ext_value
                )
            }
        })
    }

    // Enters edit mode and hides the master controls. If no parts are left, it falls back to
    // NORMAL with the empty layout, because there is nothing to edit.
    private fun toggleEdit() {
        rl_master.visibility = View.GONE
        if (apartList.isEmpty()) {
            label_settingBtn.visibility = View.GONE
            emptyLayout?.showEmptyLayout()
            label_settingBtn.text = "编辑"
            state = State.NORMAL
            adapter?.toggleNormal()
        } else {
            state = State.EDIT
            adapter?.toggleEdit()
            label_settingBtn.visibility = View.VISIBLE
            label_settingBtn.text = "完成"
            emptyLayout?.showContent()
        }
    }

    // Shows the master controls, and the edit button only when there are parts.
    private fun toggleNormal() {
        rl_master.visibility = View.VISIBLE
        state = State.NORMAL
        adapter?.toggleNormal()
        label_settingBtn.text = "编辑"
        if (apartList.isEmpty()) {
            label_settingBtn.visibility = View.GONE
            emptyLayout?.showEmptyLayout()
        } else {
            label_settingBtn.visibility = View.VISIBLE
            emptyLayout?.showContent()
        }
    }

    // Flips between the two modes. It is used by the edit button and after the LAN check passes.
    internal fun toggleView() {
        if (state == State.NORMAL) {
            toggleEdit()
        } else if(state == State.EDIT) {
            toggleNormal()
        }
    }

    // Redraws the current mode without changing it. It is needed after apartList changes, because
    // that may make the list empty or no longer empty.
    private fun updateView() {
        if (state == State.NORMAL) {
            toggleNormal()
        } else if (state == State.EDIT) {
            toggleEdit()
        }
    }

    private var state: State = State.NORMAL
    enum class State {
        NORMAL, EDIT
    }

    private fun initRecycler() {
        // The adapter gets the same temperatureList and apartList objects, so changes made here
        // show after notifyDataSetChanged.
        adapter = HeatingAdapter(activity, temperatureList, apartList, devicesEntity)
        rv_apart.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv_apart.addItemDecoration(LinearDivider(activity, LinearDivider.VERTICAL, 13))
        rv_apart.adapter = adapter
        adapter?.callback = object : HeatingAdapter.OnCallbackListener {
            // After a delete, this reloads from the database, then refreshes the rows and the mode
            // views, which may switch to the empty layout.
            override fun onDeleteDevice() {
                initData()
                adapter?.notifyDataSetChanged()
                updateView()
            }

            override fun onSendCmd(
                cmdId: HA_CMDID_E,
                attr: HA_ATTRID_E,
                attr_value: String,
                apart: String
            ) {
                sendCmd(cmdId, attr, attr_value, apart)
            }

            override fun onEditDevice(bundle: Bundle) {
                jumpToEdit(bundle)
            }

        }
    }

    // Reads state only in NORMAL mode with at least one part, since readStatus starts at
    // apartList[0].
    override fun onResume() {
        super.onResume()
        if (state == State.NORMAL && apartList.size > 0) {
            readStatus()
        }
    }

    // Starts the chain of reads. For parts A, B and C, the reply for A sends a read for B, B sends
    // one for C, and C stops the chain.
    private fun readStatus() {
        sendCmd(
            HA_CMDID_E.HA_CMDID_DEV_READ,
            null, "", apartList[0].apart.ext_value
        )
    }

    //When to edit,call method
    internal fun jumpToEdit(bundle: Bundle) {
        // The bundle goes inside the "data" extra, and the result comes back to onActivityResult
        // under requestCode.
        Intent(activity, HeatingPlantAddActivity::class.java).apply {
            putExtra("data", bundle)
            startActivityForResult(this, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult")
        // Only a result code from the add screen reloads the parts, reads their state and redraws
        // the current mode.
        if (this.requestCode == requestCode && resultCode == HeatingPlantAddActivity.resultCode) {
            initData()
            readStatus()
            updateView()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            com.dalravex.assistance.sgai.R.id.tv_temperature -> {
                picker.showAtLocation(v, Gravity.BOTTOM, 0, 0)
            }

            R.id.label_settingBtn -> {
                // Entering edit mode first needs the check run by HeatingPlantModel, and failing
                // it shows a toast. Leaving edit mode needs no check.
                if (state == State.NORMAL) {
                    val model = HeatingPlantModel()
                    model.checkIsNativeNet(activity, {
                        toggleView()
                    }, {
                        ToastUtil.showMessage(activity, "请在内网下编辑")
                    })
                } else {
                    toggleView()
                }
            }
        }
    }

    // Builds one request for this device. The line attribute is always set to apart. The command
    // attribute is set only when attr is not null and attr_value is not empty, so reads pass null
    // and "". The message then goes to action.
    private fun sendCmd(
        cmdId: HA_CMDID_E,
        attr: HA_ATTRID_E?,
        attr_value: String,
        apart: String
    ) {
        val report = ProtocolMessage(MSG_TYPE_E.MSG_REQUEST)
        report.attrEditable.apply {
            this.cmdId = cmdId
            eqName = devicesEntity.name
            setValue(HA_ATTRID_E.HA_ATTRID_LINE, apart)
            attr?.let {
                if (attr_value.isNotEmpty()) {
                    setValue(it, attr_value)
                }
            }
        }
        Log.d(TAG, "cmdId:$cmdId,attr:$attr,attr_value:$attr_value,apart:$apart")
        action(report)
    }

    override fun updateUI(report: ProtocolMessage?) {
        super.updateUI(report)
        // Stops here once the activity is finishing, so no views are touched. Otherwise it closes
        // the progress dialog and the refresh spinner.
        if (activity.isFinishing) {
            return
        }
        SimpleProgressDialog.finishProgress()
        if (sr_refresh.isRefreshing) {
            sr_refresh.isRefreshing = false
        }
        val apart = report?.attr?.getValue(HA_ATTRID_E.HA_ATTRID_LINE)
        val online = zyt.str2ha_attr(report?.attr?.getValue(HA_ATTRID_E.HA_ATTRID_ONLINE))
        val isOnline = online == HA_ATTR_E.HA_ATTR_ON
        val onOff =
            zyt.str2ha_attr(report?.attr?.getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS)) == HA_ATTR_E.HA_ATTR_ON
        val curTemp = report?.attr?.getValue(HA_ATTRID_E.HA_ATTRID_CUR_TEMP)
        val setTemp = report?.attr?.getValue(HA_ATTRID_E.HA_ATTRID_SET_TEMP)
        // A reply with line "255" answers a master command. If "$setTemp℃" is a picker entry,
        // every part is set on with that temperature: setTemp "25.0" matches "25.0℃" and each part
        // gets "25.0".
        if ("255" == apart) {
            Log.d(TAG, "temperatureList.contains(setTemp):${temperatureList.contains(setTemp)}")
            if (temperatureList.contains("$setTemp℃")) {
                apartList.map {
                    it.on_off = true
                    it.setTemp = "${setTemp!!.substringBefore("℃")}"
                    Log.d(TAG, "setTemp:${it.setTemp}")
                }
            } else {
                // A master reply without a matching temperature only copies the master switch
                // state to every part.
                apartList.map {
                    it.on_off = sw_on_off.isChecked
                }
            }
        } else {
            // A reply for one line updates only the parts whose ext_value equals it. The second
            // argument of substringBefore keeps a value with no "℃" as it is.
            apartList.filter {
                it.apart.ext_value == apart
            }.map {
                it.on_off = onOff
                it.online = isOnline
                it.curTemp = curTemp!!
                it.setTemp = "${setTemp!!.substringBefore("℃", setTemp)}"
                Log.d(TAG, "setTemp:${it.setTemp}")
            }
        }

        // When the reply says online, the master switch is turned off if no part is on, and on if
        // any part is on. The isPressed guard keeps these changes from sending commands.
        if (isOnline) {
            if (sw_on_off.isChecked && apartList.none { it.on_off }) {
                sw_on_off.isChecked = false
            }
            if (!sw_on_off.isChecked && apartList.any { it.on_off }) {
                sw_on_off.isChecked = true
            }
        }
        val cmdId = report?.attr?.cmdId
        // After a read reply, this finds its part and reads the next one. The last part or a line
        // not in the list ends the chain.
        if (cmdId == HA_CMDID_E.HA_CMDID_DEV_READ) {
            val index = apartList.indexOfFirst { it.apart.ext_value == apart }
            if (index != -1) {
                if (index < apartList.size - 1) {
                    sendCmd(HA_CMDID_E.HA_CMDID_DEV_READ, null, "", apartList[index + 1].apart.ext_value)
                }
            }
        }
        Log.d(
            TAG,
            "apart:$apart,online:$isOnline,on_off:$onOff,curTemp:$curTemp,setTemp:$setTemp"
        )
        adapter?.notifyDataSetChanged()
    }

    override fun updateError(report: ProtocolMessage?) {
        super.updateError(report)
        Log.d(TAG, "updateError")
        // A failure also closes the progress dialog and the refresh spinner, so the screen does
        // not stay busy.
        SimpleProgressDialog.finishProgress()
        ToastUtil.showMessage(activity, "抱歉！控制失败了")
        if (sr_refresh.isRefreshing) {
            sr_refresh.isRefreshing = false
        }
    }

    override fun showType(): Int = 2

    override fun isRead(): Boolean = false

    override fun isSingle(): Boolean = false

    // Clears the references to the adapter and the empty layout when the fragment is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        HeatingPlantModel().onDestroy()
        adapter = null
        emptyLayout = null
    }
}
