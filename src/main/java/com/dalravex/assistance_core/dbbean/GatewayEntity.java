/*
 * ORMLite row of the gateway table: the gateway's identifier, its label and its version string. No
 * column is marked as id.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 网关
 */
@DatabaseTable(tableName = "gateway")
public class GatewayEntity {

    /**
     * Other entities keep a column of the same name holding a gateway identifier.
     */
    @DatabaseField(columnName = "gateway_uuid")
    private String gateway_uuid;
    @DatabaseField(columnName = "label")
    private String label;
    /**
     * Stored as text, so any version comparison by callers is a string comparison unless they
     * parse it.
     */
    @DatabaseField(columnName = "gw_version")
    private String gw_version;

    public String getGateway_uuid() {
        return gateway_uuid;
    }

    public void setGateway_uuid(String gateway_uuid) {
        this.gateway_uuid = gateway_uuid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getGw_version() {
        return gw_version;
    }

    public void setGw_version(String gw_version) {
        this.gw_version = gw_version;
    }
}
