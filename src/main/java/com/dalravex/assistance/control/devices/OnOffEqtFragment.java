/*
 * Sends an on/off request for the tile's device and turns the gateway's reply into one of two
 * states, open or close. control records the state the tile showed and asks for the opposite one.
 * updateUI reads the reply's on/off attribute into state and reports it through notifyStatus,
 * while updateError reports the unchanged state with the reply's error. state is protected and
 * shared with subclasses, which reuse stateOf.
 */
package com.dalravex.assistance.control.devices;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.GlobalVariable;

/**
 * Tile controller of an ordinary on/off device: a tap toggles it in place (showType 1), the reply's
 * state goes to the tiles by broadcast. Never shown as a screen.
 */
public class OnOffEqtFragment extends AbstractEqtFragment {

    protected String state = GlobalVariable.Devices_close;

    @Override
    public boolean isRead() {
        return true;
    }

    @Override
    public boolean isSingle() {
        return true;
    }

    @Override
    public int showType() {
        return 1;
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
    }

    @Override
    public void control(String currentState) {
        state = currentState;
        // Anything but Devices_open requests on: a tile showing Devices_open sends HA_ATTR_OFF,
        // and one showing Devices_close sends HA_ATTR_ON.
        HA_ATTR_E to = GlobalVariable.Devices_open.equals(currentState) ? HA_ATTR_E.HA_ATTR_OFF : HA_ATTR_E.HA_ATTR_ON;
        ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML xc = pm.getAttrEditable();
        xc.setCmdId(HA_CMDID_E.HA_CMDID_DEV_ON_OFF);
        xc.setEqName(getDevicesEntity().getName());
        xc.setValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, zyt.ha_attr2str(to));
        action(pm);
    }

    protected String stateOf(ProtocolMessage pm) {
        String v = pm.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS);
        // A reply without the on/off attribute keeps the last state, and any value other than on
        // counts as close.
        if (v == null) return state;
        return zyt.str2ha_attr(v) == HA_ATTR_E.HA_ATTR_ON ? GlobalVariable.Devices_open : GlobalVariable.Devices_close;
    }

    @Override
    public void updateUI(ProtocolMessage pm) {
        state = stateOf(pm);
        notifyStatus(state, null);
    }

    @Override
    public void updateError(ProtocolMessage pm) {
        notifyStatus(state, pm.getError());
    }
}
