/*
 * ORMLite row for table shortcut_devices that marks one device of one gateway as a favourite, with
 * a flag saying whether that device is a sensor. It has no logic, only fields and accessors.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏的设备
 */
@DatabaseTable(tableName = "shortcut_devices")
public class ShortcutDevicesEntity {

    /**
     * Key of this favourite row itself. No ORMLite id is declared, so lookups go through column
     * queries, not by id.
     */
    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = "gateway_uuid")
    private String gateway_uuid;
    /**
     * The favourited device's uuid, kept as a plain string with no foreign-key mapping declared.
     */
    @DatabaseField(columnName = "devices_uuid")
    private String devices_uuid;
    /**
     * Defaults to false when a row leaves the column unset.
     */
    @DatabaseField(columnName = "is_sensor")
    private boolean is_sensor;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGateway_uuid() {
        return gateway_uuid;
    }

    public void setGateway_uuid(String gateway_uuid) {
        this.gateway_uuid = gateway_uuid;
    }

    public String getDevices_uuid() {
        return devices_uuid;
    }

    public void setDevices_uuid(String devices_uuid) {
        this.devices_uuid = devices_uuid;
    }

    public boolean isIs_sensor() {
        return is_sensor;
    }

    public void setIs_sensor(boolean is_sensor) {
        this.is_sensor = is_sensor;
    }
}
