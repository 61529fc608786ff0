package com.dalravex.assistance.control.devices;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.GlobalVariable;

/**
 * Tile controller of a security sensor: a tap reads its state; the lock menu locks the current
 * state (HA_CMDID_DEV_LOCK, HA_ATTRID_LOCK_STATUS on) or unlocks a locked one.
 */
public class SecurityEqtFragment extends OnOffEqtFragment {

    @Override
    public void control(String currentState) {
        state = currentState;
        read();
    }

    @Override
    public void controlLock(String currentState) {
        state = currentState;
        ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML xc = pm.getAttrEditable();
        xc.setCmdId(HA_CMDID_E.HA_CMDID_DEV_LOCK);
        xc.setEqName(getDevicesEntity().getName());
        xc.setValue(HA_ATTRID_E.HA_ATTRID_LOCK_STATUS, zyt.ha_attr2str(locked(currentState) ? HA_ATTR_E.HA_ATTR_OFF : HA_ATTR_E.HA_ATTR_ON));
        action(pm);
    }

    private static boolean locked(String s) {
        return GlobalVariable.Devices_lock_open.equals(s) || GlobalVariable.Devices_lock_close.equals(s);
    }

    /** The reply gives the sensor's state and/or its lock; what it leaves out stays as it was. */
    @Override
    public void updateUI(ProtocolMessage pm) {
        String lock = pm.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_LOCK_STATUS);
        boolean isLocked = lock == null ? locked(state) : zyt.str2ha_attr(lock) == HA_ATTR_E.HA_ATTR_ON;
        boolean open = pm.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS) == null
                ? GlobalVariable.Devices_open.equals(state) || GlobalVariable.Devices_lock_open.equals(state)
                : GlobalVariable.Devices_open.equals(stateOf(pm));
        state = isLocked ? (open ? GlobalVariable.Devices_lock_open : GlobalVariable.Devices_lock_close)
                : (open ? GlobalVariable.Devices_open : GlobalVariable.Devices_close);
        notifyStatus(state, null);
    }
}
