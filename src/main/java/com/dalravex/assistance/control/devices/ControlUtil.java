package com.dalravex.assistance.control.devices;

/**
 * Hands the device screen chosen on a tile to DevicesControlsActivity (the intent carries no extra).
 */
public class ControlUtil {
    private static final ControlUtil instance = new ControlUtil();
    private AbstractEqtFragment abstractEqtFragment;

    public static ControlUtil getInstance() {
        return instance;
    }

    public AbstractEqtFragment getAbstractEqtFragment() {
        return abstractEqtFragment;
    }

    public void setAbstractEqtFragment(AbstractEqtFragment abstractEqtFragment) {
        this.abstractEqtFragment = abstractEqtFragment;
    }
}
