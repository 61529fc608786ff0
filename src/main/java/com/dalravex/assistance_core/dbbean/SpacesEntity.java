/*
 * ORMLite row for table spaces, one area of one gateway with its display data and sort value.
 * ConfigEntity.init builds these rows with Gson from the "spaces" array of a downloaded config.
 * Gson matches JSON keys to the Java field names, so each field name must stay equal to its column
 * name.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 区域：name 为区域键(设备的 spatial_name)，label 为显示名
 */
@DatabaseTable(tableName = "spaces")
public class SpacesEntity {

    /**
     * Row key taken as is from the config JSON. No ORMLite id is declared.
     */
    @DatabaseField(columnName = "uuid")
    private String uuid;
    /**
     * Not read from the config. ConfigEntity.init writes the current gwID into each JSON object
     * before mapping, overriding any value sent.
     */
    @DatabaseField(columnName = "gateway_uuid")
    private String gateway_uuid;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "label")
    private String label;
    @DatabaseField(columnName = "icon")
    private String icon;
    @DatabaseField(columnName = "spatial_group")
    private String spatial_group;
    /**
     * Stays 0 when the config object has no sort key, because Gson keeps the value set by the
     * no-arg constructor.
     */
    @DatabaseField(columnName = "sort")
    private int sort;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSpatial_group() {
        return spatial_group;
    }

    public void setSpatial_group(String spatial_group) {
        this.spatial_group = spatial_group;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
