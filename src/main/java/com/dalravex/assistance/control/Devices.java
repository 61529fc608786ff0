/*
 * Wraps one DevicesEntity as a tile on the appliances pages. The constructor picks a controller
 * fragment by the entity's haid and hands it the entity; the tile also keeps the last known state
 * string, which AbstractControlFragment carries across list rebuilds. getShowType combines a
 * camera check with the controller's own showType, and the remaining getters read straight through
 * to the entity.
 */
package com.dalravex.assistance.control;

import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.control.devices.AbstractEqtFragment;
import com.dalravex.assistance.control.devices.AirEnergyViewFragment;
import com.dalravex.assistance.control.devices.DaikinAirConditioningFragment;
import com.dalravex.assistance.control.devices.OnOffEqtFragment;
import com.dalravex.assistance.control.devices.ProjectionLightFragment;
import com.dalravex.assistance.control.devices.SecurityEqtFragment;
import com.dalravex.assistance.control.devices.heating.HeatingFragment;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.utils.HaidUtil;

/**
 * 电器页的一个设备格子：设备、按 haid 选出的控制器(AbstractEqtFragment)和当前状态。
 * showType：1 原地开关，2 打开控制界面，3 摄像头。
 */
public class Devices {
    /**
     * haid values matched here in addition to those defined in HaidUtil.
     */
    private static final String CURTAIN = "01040502";
    private static final String DAIKIN = "01040601";
    private static final String HEATING = "01040701";
    private static final String PROJECTION_LIGHT = "01080001";
    private static final String AIR_ENERGY = "01090342";
    private static final String CAMERA = "01090456";

    private DevicesEntity devicesEntity;
    private AbstractEqtFragment abstractEqtFragment;
    /**
     * Stays the default until a read reply or a state carried over from an earlier list replaces
     * it.
     */
    private String decicesState = GlobalVariable.Devices_default;

    public Devices(DevicesEntity devicesEntity) {
        this.devicesEntity = devicesEntity;
        // An unknown haid gets no controller, so the device is never read and its show type is 0.
        abstractEqtFragment = createFragment(devicesEntity.getHaid());
        if (abstractEqtFragment != null) {
            abstractEqtFragment.setDevicesEntity(devicesEntity);
        }
    }

    private static AbstractEqtFragment createFragment(String haid) {
        // Switching on a String throws NullPointerException if the haid is null.
        switch (haid) {
            // Lights and curtains share the plain on/off controller.
            case HaidUtil.LIGHT:
            case CURTAIN:
                return new OnOffEqtFragment();
            case HaidUtil.SECURITY:
                return new SecurityEqtFragment();
            case DAIKIN:
                return new DaikinAirConditioningFragment();
            case HEATING:
                return new HeatingFragment();
            case PROJECTION_LIGHT:
                return new ProjectionLightFragment();
            case AIR_ENERGY:
                return new AirEnergyViewFragment();
            default:
                return null;
        }
    }

    public int getShowType() {
        // Checked first because createFragment gives a camera no controller; otherwise 0 means no
        // controller.
        if (CAMERA.equals(getHaid())) {
            return 3;
        }
        return abstractEqtFragment == null ? 0 : abstractEqtFragment.showType();
    }

    public AbstractEqtFragment getAbstractEqtFragment() {
        return abstractEqtFragment;
    }

    public String getDecicesState() {
        return decicesState;
    }

    public void setDecicesState(String decicesState) {
        this.decicesState = decicesState;
    }

    public String getUuid() {
        return devicesEntity.getUuid();
    }

    public String getHaid() {
        return devicesEntity.getHaid();
    }

    public String getSubtype() {
        return devicesEntity.getSubtype();
    }

    public String getCustom_icon() {
        return devicesEntity.getCustom_icon();
    }

    public String getLabel() {
        return devicesEntity.getLabel();
    }

    public String getInside_id() {
        return devicesEntity.getInside_id();
    }

    public String getGateway_uuid() {
        return devicesEntity.getGateway_uuid();
    }
}
