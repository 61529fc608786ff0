/*
 * ORMLite row of the devices_ext_param table holding one key/value parameter linked by
 * devices_uuid and gateway_uuid. No column is marked as id, and each field has a plain getter and
 * setter.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备扩展参数(红外码、地暖分机等)
 */
@DatabaseTable(tableName = "devices_ext_param")
public class DevicesExtParamEntity {

    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = "gateway_uuid")
    private String gateway_uuid;
    /**
     * Holds the owning device's identifier as plain text; no foreign-key annotation ties it to the
     * devices table.
     */
    @DatabaseField(columnName = "devices_uuid")
    private String devices_uuid;
    /**
     * Key and value are free-form strings; a device with several parameters has one row per key.
     */
    @DatabaseField(columnName = "ext_key")
    private String ext_key;
    @DatabaseField(columnName = "ext_value")
    private String ext_value;
    /**
     * These two columns hold their own name and area text, stored apart from the device row.
     */
    @DatabaseField(columnName = "ext_line_name")
    private String ext_line_name;
    @DatabaseField(columnName = "ext_line_spatialname")
    private String ext_line_spatialname;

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

    public String getExt_key() {
        return ext_key;
    }

    public void setExt_key(String ext_key) {
        this.ext_key = ext_key;
    }

    public String getExt_value() {
        return ext_value;
    }

    public void setExt_value(String ext_value) {
        this.ext_value = ext_value;
    }

    public String getExt_line_name() {
        return ext_line_name;
    }

    public void setExt_line_name(String ext_line_name) {
        this.ext_line_name = ext_line_name;
    }

    public String getExt_line_spatialname() {
        return ext_line_spatialname;
    }

    public void setExt_line_spatialname(String ext_line_spatialname) {
        this.ext_line_spatialname = ext_line_spatialname;
    }
}
