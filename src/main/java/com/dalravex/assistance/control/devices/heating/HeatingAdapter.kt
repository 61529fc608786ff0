/*
 * Lists the heating zones of one device in a RecyclerView, with a normal mode and an edit mode. In
 * normal mode each row shows whether the zone is online, a power switch, and the current and set
 * temperatures; a press on the switch is passed to the callback's onSendCmd. In edit mode every
 * row gets delete and edit listeners, and one add row is appended after the data. The mutable
 * state field drives getItemCount and getItemViewType: toggleEdit and toggleNormal set it, and in
 * edit mode getItemViewType also rewrites it. Each row's label comes from a space that
 * AppContext's DB manager finds by the zone's spatial name and gateway uuid.
 */
package com.dalravex.assistance.control.devices.heating

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tcxy.assistance.HA_ATTRID_E
import com.tcxy.assistance.HA_ATTR_E
import com.tcxy.assistance.HA_CMDID_E
import com.tcxy.assistance.zyt
import com.dalravex.assistance.R
import com.dalravex.assistance.commom.AppContext
import com.dalravex.assistance.commom.adapter.BaseAdapter
import com.dalravex.assistance.commom.adapter.BaseHolder
import com.dalravex.assistance.commom.widget.SimpleProgressDialog
import com.dalravex.assistance_core.dbbean.DevicesEntity
import com.dalravex.assistance_core.dbbean.SpacesEntity

/**
 * Binds HeatingData rows for the single devicesEntity, which every edit bundle carries under the
 * key "device".
 */
class HeatingAdapter(
    context: Context,
    private val tempList: List<String>,
    data: List<HeatingData>,
    private val devicesEntity: DevicesEntity
) :
    BaseAdapter<HeatingData>(context, R.layout.item_heating_plant, data) {

    private val TAG = javaClass.name

    /**
     * The three view types; getItemViewType returns them and onCreateViewHolder picks a layout by
     * them.
     */
    private val ADD_ITEM = 0X100
    private val NORMAL_ITEM = 0X101
    private val EDIT_ITEM = 0X102

    /**
     * Holds NORMAL_ITEM in normal mode. In edit mode it holds ADD_ITEM or EDIT_ITEM, whichever
     * getItemViewType last returned, and either value counts as edit mode for getItemCount.
     */
    private var state = NORMAL_ITEM

    var callback: OnCallbackListener? = null

    private var clickPos = 0

    /**
     * With 3 zones this gives 3 rows in normal mode and 4 in edit mode, the 4th being the add row.
     */
    override fun getItemCount() = if (state == NORMAL_ITEM) data.size else data.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val view = when (viewType) {
            ADD_ITEM -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.item_heating_plant_add, parent, false)
            }
            NORMAL_ITEM -> {
                LayoutInflater.from(context).inflate(R.layout.item_heating_plant, parent, false)
            }
            EDIT_ITEM -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.item_heating_plant_edit, parent, false)
            }
            else -> {
                // Any other type falls back to the base adapter's holder.
                return super.onCreateViewHolder(parent, viewType)
            }
        }
        return BaseHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        if (state == NORMAL_ITEM)
            return state

        // In edit mode the position past the data is the add row; with data.size 3, position 3
        // gives ADD_ITEM and positions 0 to 2 give EDIT_ITEM.
        state = if (position >= data.size) {
            ADD_ITEM
        } else {
            EDIT_ITEM
        }
        return state
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        // With no data, only the add row of edit mode is bound.
        if (data.isEmpty() && state == NORMAL_ITEM)
            return

        // This call runs getItemViewType again, so in edit mode it also rewrites state for this
        // position.
        when (getItemViewType(position)) {
            ADD_ITEM -> {
                holder.findView(R.id.iv_add).setOnClickListener { v ->
                    val bundle = Bundle()
                    // The add row sends only the device, with none of the zone keys that
                    // editItem's bundle adds.
                    bundle.putParcelable("device", (devicesEntity))
                    callback?.onEditDevice(bundle)
                }
            }
            NORMAL_ITEM -> bindData(holder, position)
            EDIT_ITEM -> editItem(holder, position)
        }
    }

    private fun bindData(holder: BaseHolder, position: Int) {
        val apart = data[position].apart
        Log.d(TAG, "extParam:${apart.ext_line_spatialname}+gatewayId:${apart.gateway_uuid}")
        val bzSpace =
            AppContext.getDBManager().getSpace(apart.ext_line_spatialname, apart.gateway_uuid) as SpacesEntity
        holder.apply {
            // The label reads as the space label, a dash, then the zone's ext_value.
            setTvText(R.id.tv_apart, "${bzSpace.label}—${apart.ext_value}")
        }

        // Colors and enabled flags are set before the texts and listeners below.
        toggleState(holder, data[position].online, data[position].on_off)
        // A recycled holder starts from the placeholders, as a new one does.
        (holder.findView(R.id.tv_temperature) as TextView).text = "——℃"
        (holder.findView(R.id.tv_set_temperature) as TextView).text = "——℃"

        // Offline rows get no switch listener and show the placeholders. toggleState has already
        // disabled and unchecked the switch.
        if (!data[position].online) {
            return
        }

        (holder.findView(R.id.sw_on_off) as SwitchCompat).isChecked = data[position].on_off

        (holder.findView(R.id.sw_on_off) as SwitchCompat)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed)
                    // Only a user press sends a command. The isChecked assignment above and the
                    // one in toggleState also fire whatever listener a recycled holder still
                    // carries, and this check makes those calls return.
                    return@setOnCheckedChangeListener

                SimpleProgressDialog.showProgress(context)


                // Checking sends the ON attribute string and unchecking sends OFF, both aimed at
                // this zone's ext_value.
                if (isChecked) {
                    callback?.onSendCmd(
                        HA_CMDID_E.HA_CMDID_DEV_ON_OFF,
                        HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS,
                        zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_ON), apart.ext_value
                    )
                } else {
                    callback?.onSendCmd(
                        HA_CMDID_E.HA_CMDID_DEV_ON_OFF,
                        HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS,
                        zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_OFF), apart.ext_value
                    )
                }

            }
        // A switched-off row shows the placeholders and keeps the click listener the recycled holder
        // had; toggleState has disabled its set-temperature area.
        if (!data[position].on_off) {
            return
        }
        (holder.findView(R.id.tv_temperature) as TextView).text = (if (data[position].curTemp.isEmpty()) "——℃" else "${data[position].curTemp}℃")

        // Append ".0" when the set temperature has no decimal point
        var temp: String
        // Worked cases: "22.5" contains a dot and becomes "22.5℃"; "22.5℃" also becomes "22.5℃";
        // "22" has no dot and becomes "22.0℃".
        if (data[position].setTemp.findLast { it == '.' } != null) {
            temp = data[position].setTemp.substringBefore("℃")
            temp = "${temp}℃"
        } else {
            temp = data[position].setTemp.substringBefore(".")
            temp = "${temp}.0℃"
        }

        (holder.findView(R.id.tv_set_temperature) as TextView).text =
            if (data[position].setTemp.isEmpty()) "——℃" else temp

        Log.d(TAG, "set_temp:${data[position].setTemp.toString() + "℃"}")


        // The listener is built with the formatted temp, so it gets the same string the row shows,
        // along with the adapter, the position, the space, the zone and the holder.
        holder.findView(R.id.rl_set_temperature)
            .setOnClickListener(SetTempClickListener(this,position,bzSpace,apart,temp,holder))
    }

    /**
     * Grey (#BCBCBC) marks inactive views and dark (#333333) active ones. An offline zone greys
     * every text, shows tv_online, and disables and unchecks the switch and disables the
     * set-temperature area. An online zone shows dark labels and an enabled switch, and its
     * temperature views and set area follow on_off.
     */
    private fun toggleState(holder: BaseHolder?, online: Boolean, on_off: Boolean) {
        if (!online) {
            holder?.findView(R.id.tv_online)?.visibility = View.VISIBLE
            (holder?.findView(R.id.tv_apart_label) as TextView)
                .setTextColor(Color.parseColor("#BCBCBC"))
            (holder.findView(R.id.tv_apart) as TextView).setTextColor(Color.parseColor("#BCBCBC"))
            (holder.findView(R.id.tv_room_temperature) as TextView)
                .setTextColor(Color.parseColor("#BCBCBC"))
            (holder.findView(R.id.tv_temperature) as TextView)
                .setTextColor(Color.parseColor("#BCBCBC"))
            (holder.findView(R.id.tv_set_temperature_label) as TextView)
                .setTextColor(Color.parseColor("#BCBCBC"))
            (holder.findView(R.id.tv_set_temperature) as TextView)
                .setTextColor(Color.parseColor("#BCBCBC"))

            holder.findView(R.id.rl_set_temperature).isEnabled = false
            holder.findView(R.id.sw_on_off).isEnabled = false
            (holder.findView(R.id.sw_on_off) as SwitchCompat).isChecked = false

        } else {
            holder?.findView(R.id.tv_online)?.visibility = View.GONE
            (holder?.findView(R.id.tv_apart_label) as TextView)
                .setTextColor(Color.parseColor("#333333"))
            (holder.findView(R.id.tv_apart) as TextView).setTextColor(Color.parseColor("#333333"))
            holder.findView(R.id.sw_on_off).isEnabled = true

            if (on_off) {
                holder.findView(R.id.rl_set_temperature).isEnabled = true

                (holder.findView(R.id.tv_room_temperature) as TextView)
                    .setTextColor(Color.parseColor("#333333"))
                (holder.findView(R.id.tv_temperature) as TextView)
                    .setTextColor(Color.parseColor("#333333"))
                (holder.findView(R.id.tv_set_temperature_label) as TextView)
                    .setTextColor(Color.parseColor("#333333"))
                (holder.findView(R.id.tv_set_temperature) as TextView)
                    .setTextColor(Color.parseColor("#333333"))
            } else {
                // Online but switched off: tv_online is hidden and the switch stays usable, but
                // the temperatures are greyed and cannot be set.
                holder.findView(R.id.rl_set_temperature).isEnabled = false
                (holder.findView(R.id.tv_room_temperature) as TextView)
                    .setTextColor(Color.parseColor("#BCBCBC"))
                (holder.findView(R.id.tv_temperature) as TextView)
                    .setTextColor(Color.parseColor("#BCBCBC"))
                (holder.findView(R.id.tv_set_temperature_label) as TextView)
                    .setTextColor(Color.parseColor("#BCBCBC"))
                (holder.findView(R.id.tv_set_temperature) as TextView)
                    .setTextColor(Color.parseColor("#BCBCBC"))
            }
        }
    }

    /**
     * Binds an edit-mode row: the same space label as bindData, a delete listener, and a row click
     * that opens the editor for this zone.
     */
    private fun editItem(holder: BaseHolder, position: Int) {
        val extParam = data[position].apart
        val space = AppContext.getDBManager().getSpace(extParam.ext_line_spatialname, extParam.gateway_uuid) as SpacesEntity

        holder.setTvText(R.id.tv_apart, "${space.label}—${extParam.ext_value}")

        // The delete listener gets the adapter and this zone.
        holder.findView(R.id.iv_delete)?.setOnClickListener(SetDeleteClickListener(this,extParam))

        holder.itemView?.setOnClickListener {
            // The edit bundle adds the zone's account, space label and line name to the device.
            val bundle = Bundle()
            bundle.putParcelable("device", (devicesEntity))
            bundle.putString("apartAccount", extParam.ext_value)
            bundle.putString("apartSpaceName", space.label)
            bundle.putString("lineName", extParam.ext_line_name)
            callback?.onEditDevice(bundle)
        }

        // Offline rows in edit mode keep only the label and the delete and edit listeners; a
        // recycled holder is emptied first, as a new one is.
        (holder.findView(R.id.tv_temperature) as TextView).text = ""
        (holder.findView(R.id.tv_set_temperature) as TextView).text = ""
        if (!data[position].online) {
            return
        }
        // Append ".0" when the set temperature has no decimal point
        var temp: String
        // This uses the same set-temperature formatting as bindData. Edit rows have no on_off
        // check, so an online zone shows its temperatures even when switched off.
        if (data[position].setTemp.findLast { it == '.' } != null) {
            temp = data[position].setTemp.substringBefore("℃")
            temp = "${temp}℃"
        } else {
            temp = data[position].setTemp.substringBefore(".")
            temp = "${temp}.0℃"
        }
        (holder.findView(R.id.tv_temperature) as TextView).text = (if (data[position].curTemp.isEmpty()) "——℃" else "${data[position].curTemp}℃")

        (holder.findView(R.id.tv_set_temperature) as TextView).text = (if (data[position].setTemp.isEmpty()) "——℃" else temp)
    }

    /**
     * Entering edit mode rebinds every row and adds the add row.
     */
    fun toggleEdit() {
        state = EDIT_ITEM
        notifyDataSetChanged()
    }

    /**
     * Leaving edit mode rebinds every row as a normal row and drops the add row.
     */
    fun toggleNormal() {
        state = NORMAL_ITEM
        notifyDataSetChanged()
    }

    /**
     * onEditDevice receives the bundles from the add row and from edit-row clicks. onSendCmd
     * receives a command id, an attribute id, the attribute value string and the target zone's
     * ext_value.
     */
    interface OnCallbackListener {
        fun onEditDevice(bundle: Bundle)
        fun onDeleteDevice()
        fun onSendCmd(cmdId: HA_CMDID_E, attr: HA_ATTRID_E, attr_value: String,apart:String)
    }
}
