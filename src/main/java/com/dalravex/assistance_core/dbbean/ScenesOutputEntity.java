/*
 * ORMLite row of the scenes_output table pairing one scene with one device, so a scene that runs
 * three devices has three rows with the same scenes_uuid. No column is marked as id.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 情景执行的设备，scenes_uuid 为 ScenesEntity 的 uuid
 */
@DatabaseTable(tableName = "scenes_output")
public class ScenesOutputEntity {

    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = "gateway_uuid")
    private String gateway_uuid;
    @DatabaseField(columnName = "scenes_uuid")
    private String scenes_uuid;
    /**
     * Holds the device's identifier as plain text; no foreign-key annotation ties it to the
     * devices table.
     */
    @DatabaseField(columnName = "devices_uuid")
    private String devices_uuid;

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

    public String getScenes_uuid() {
        return scenes_uuid;
    }

    public void setScenes_uuid(String scenes_uuid) {
        this.scenes_uuid = scenes_uuid;
    }

    public String getDevices_uuid() {
        return devices_uuid;
    }

    public void setDevices_uuid(String devices_uuid) {
        this.devices_uuid = devices_uuid;
    }
}
