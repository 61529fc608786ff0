/*
 * ORMLite row of the scenes table: one scene of a gateway with its identifiers, icon, label and
 * group. Each field has a plain getter and setter, and no column is marked as id. The devices a
 * scene runs are kept as ScenesOutputEntity rows.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 情景
 */
@DatabaseTable(tableName = "scenes")
public class ScenesEntity {

    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = "gateway_uuid")
    private String gateway_uuid;
    /**
     * A separate scene identifier kept beside uuid; the two are stored in different columns and
     * may hold different values.
     */
    @DatabaseField(columnName = "scenes_uuid")
    private String scenes_uuid;
    @DatabaseField(columnName = "icon")
    private String icon;
    @DatabaseField(columnName = "label")
    private String label;
    /**
     * Group name stored as free text; scenes with the same text share a group.
     */
    @DatabaseField(columnName = "scenes_group")
    private String scenes_group;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getScenes_group() {
        return scenes_group;
    }

    public void setScenes_group(String scenes_group) {
        this.scenes_group = scenes_group;
    }
}
