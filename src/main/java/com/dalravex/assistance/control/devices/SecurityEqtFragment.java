package com.dalravex.assistance.control.devices;

import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.GlobalVariable;

/**
 * Tile controller of a security sensor: a tap reads its state, the lock menu locks the current
 * state (HA_CMDID_DEV_LOCK, ON = lock) or unlocks a locked one.
 */
public class SecurityEqtFragment extends OnOffEqtFragment {

    private boolean locking;

    @Override
    public void control(String currentState) {
        state = currentState;
        locking = false;
        read();
    }

    @Override
    public void controlLock(String currentState) {
        state = currentState;
        locking = true;
        send(HA_CMDID_E.HA_CMDID_DEV_LOCK, isLocked(currentState) ? HA_ATTR_E.HA_ATTR_OFF : HA_ATTR_E.HA_ATTR_ON);
    }

    private static boolean isLocked(String s) {
        return GlobalVariable.Devices_lock_open.equals(s) || GlobalVariable.Devices_lock_close.equals(s);
    }

    @Override
    public void updateUI(ProtocolMessage pm) {
        boolean open;
        if (locking && pm.getAttr().getCmdId() == HA_CMDID_E.HA_CMDID_DEV_LOCK) {
            locking = false;
            open = GlobalVariable.Devices_open.equals(state) || GlobalVariable.Devices_lock_open.equals(state);
            boolean lock = zyt.str2ha_attr(pm.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS)) == HA_ATTR_E.HA_ATTR_ON;
            state = lock ? (open ? GlobalVariable.Devices_lock_open : GlobalVariable.Devices_lock_close)
                    : (open ? GlobalVariable.Devices_open : GlobalVariable.Devices_close);
        } else {
            boolean locked = isLocked(state);
            open = GlobalVariable.Devices_open.equals(stateOf(pm));
            state = locked ? (open ? GlobalVariable.Devices_lock_open : GlobalVariable.Devices_lock_close)
                    : (open ? GlobalVariable.Devices_open : GlobalVariable.Devices_close);
        }
        notifyStatus(state, null);
    }
}
