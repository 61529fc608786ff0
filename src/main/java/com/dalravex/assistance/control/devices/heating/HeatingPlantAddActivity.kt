/*
 * Lets a user enter an extension account and choose a space for a device, then sends the change
 * through HeatingPlantModel.addApart. onCreate calls initData before initView: initData reads the
 * launching bundle, loads the device's existing extension params and the space list, builds the
 * space picker and resolves apartSpaceId, and initView then fills the title and fields from those
 * values. onClick routes taps: the space row opens the picker, whose listener updates the label
 * and apartSpaceId, and the save button runs saveApart's checks before the request. A successful
 * save sets result code 2 and closes the screen.
 */
package com.dalravex.assistance.control.devices.heating

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalravex.assistance.R
import com.dalravex.assistance.commom.AppContext
import com.dalravex.assistance.commom.baseactivity.BaseActivity
import com.dalravex.assistance.commom.util.ToastUtil
import com.dalravex.assistance.commom.util.TypefaceUtil
import com.dalravex.assistance.commom.widget.NumberPickerDialog
import com.dalravex.assistance.commom.widget.SimpleProgressDialog
import com.dalravex.assistance_core.dbbean.DevicesEntity
import com.dalravex.assistance_core.dbbean.DevicesExtParamEntity
import com.dalravex.assistance_core.dbbean.SpacesEntity

class HeatingPlantAddActivity : BaseActivity(), View.OnClickListener {
    val TAG: String = javaClass.name
    private lateinit var picker: NumberPickerDialog
    private lateinit var imm: InputMethodManager
    /**
     * Existing extension params for this device; saveApart searches their ext_value to reject a
     * repeated account.
     */
    private var apartParamList: MutableList<DevicesExtParamEntity>? = null
    /**
     * Written only by querySpaceId; stays empty until a space label is matched, and is sent as it
     * stands in the save request.
     */
    private var apartSpaceId: String = ""
    private var apartSpaceName: String = ""
    /**
     * Account passed in when editing; empty means adding, which changes the title and whether the
     * duplicate check runs.
     */
    private var apartAccount: String = ""
    private var lineName: String = ""
    private var device: DevicesEntity? = null

    companion object {
        /**
         * Returned through setResult after a successful save.
         */
        const val resultCode = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_heating_plant_setting)
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initData()
        initView()
    }

    private fun initData() {
        val bundle = intent.getBundleExtra("data")
        device = bundle.getParcelable<DevicesEntity>("device")
        apartAccount = bundle.getString("apartAccount") ?: ""
        apartSpaceName = bundle.getString("apartSpaceName") ?: ""
        lineName = bundle.getString("lineName") ?: ""
        // apartSpaceId is always empty here, since querySpaceId runs later in this method.
        Log.d(TAG, "deviceName:${device?.name},apartAccount:${apartAccount},apartSpace:${apartSpaceId},lineName:${lineName}")
        apartParamList =
            AppContext.getDBManager().getWaterParams(device?.gateway_uuid, device?.uuid) as MutableList<DevicesExtParamEntity>
        // The picker choices are the space labels, in list order, for the gateway id held by
        // AppContext.
        val spaceList = AppContext.getDBManager().getSpacesList(AppContext.getZytInfo().gwID) as List<SpacesEntity>
        val tmp = arrayListOf<String>()
        spaceList.forEach {
            tmp.add(it.label)
        }
        picker = NumberPickerDialog(this, tmp)
        picker.setLabel("请选择所属空间")
        // When editing, the picker is preset and the id resolved, so saving without touching the
        // picker keeps the current space.
        if (apartSpaceName.isNotEmpty()) {
            picker.setValue(apartSpaceName)
            querySpaceId(spaceList, apartSpaceName)
        }
        // Each pick updates the shown label, keeps the picker's value in sync and recomputes
        // apartSpaceId from the same list.
        picker.setListener {
            findViewById<TextView>(R.id.tv_space).text = it
            picker.setValue(it)
            querySpaceId(spaceList, it)
        }
    }

    // The space id is the name of the last space whose label matches
    private fun querySpaceId(spaceList: List<SpacesEntity>, label: String) {
        val tmp = spaceList.filter { it.label == label }
        tmp.forEach {
            apartSpaceId = it.name
        }
    }

    fun initView() {
        // Title shows the add text for a new entry, otherwise the account and space name joined by
        // a dash.
        if (apartAccount.isEmpty()){
            findViewById<TextView>(R.id.titleTextV).text = "添加"
        }else{
            findViewById<TextView>(R.id.titleTextV).text = "$apartAccount—$apartSpaceName"
        }
        findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_apart_help).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_space).setOnClickListener(this)

        val backBtn = findViewById<View>(R.id.font_back_btn) as TextView
        backBtn.visibility = View.VISIBLE
        backBtn.typeface = TypefaceUtil.getFontTypeface()
        backBtn.setOnClickListener {
            finish()
        }

        if (apartAccount.isNotEmpty()) {
            findViewById<EditText>(R.id.et_apart).setText(apartAccount)
        }
        if (apartSpaceName.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_space).text = apartSpaceName
        }
    }

    private fun saveApart() {
        if (findViewById<EditText>(R.id.et_apart).text.isEmpty()) {
            ToastUtil.showMessage(this, "请输入分机号")
            return
        }
        // The duplicate check is skipped when the account is unchanged, so re-saving an entry does
        // not match itself. Example: editing "101" to "102" while a param has ext_value "102"
        // gives index 0, and saving stops.
        if (findViewById<EditText>(R.id.et_apart).text.toString() != apartAccount) {
            val existingIndex = apartParamList?.indexOfFirst {
                it.ext_value == findViewById<EditText>(R.id.et_apart).text.toString()
            }
            if (existingIndex != -1){
                ToastUtil.showMessage(this,"该分路已经存在，请勿重复添加")
                return
            }
        }
        // Checks the shown label, not apartSpaceId, so a preset name counts as chosen.
        if (findViewById<TextView>(R.id.tv_space).text.isEmpty()){
            ToastUtil.showMessage(this,"请选择空间")
            return
        }
        // Both callbacks below close this dialog, so it never stays open after the request ends.
        SimpleProgressDialog.showProgress(this)
        // The action is "modify" whether adding or editing; lineName is passed through unchanged
        // from the bundle.
        val param = HeatingSetupParam(
            device!!,
            "modify",
            lineName,
            apartSpaceId,
            findViewById<EditText>(R.id.et_apart).text.toString()
        )
        // First lambda runs on success, second on failure; failure leaves the screen open with its
        // input for another try.
        HeatingPlantModel().addApart(param, {
            SimpleProgressDialog.finishProgress()
            ToastUtil.showMessage(this, "操作成功")
            setResult(resultCode)
            finish()
        }, {
            SimpleProgressDialog.finishProgress()
            ToastUtil.showMessage(this,"操作失败")
        })
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            com.dalravex.assistance.sgai.R.id.tv_apart_help -> {
                val intent = Intent(this,HeatingHelpActivity::class.java)
                startActivity(intent)
            }
            com.dalravex.assistance.sgai.R.id.btn_save -> {
                saveApart()
            }
            com.dalravex.assistance.sgai.R.id.rl_space -> {
                val view = currentFocus
                // Hides the soft keyboard before the bottom picker opens.
                imm.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // Shows the picker anchored to the bottom of the window.
                picker.showAtLocation(v, Gravity.BOTTOM, 0, 0)
            }
        }
    }
}
