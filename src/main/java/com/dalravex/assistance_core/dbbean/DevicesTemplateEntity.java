/*
 * ORMLite mapping of the devices_template table with four columns. No accessors or constructor are
 * declared, so the fields can be reached only by reflection.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备模板
 */
@DatabaseTable(tableName = "devices_template")
public class DevicesTemplateEntity {

    @DatabaseField(columnName = "haid")
    private String haid;
    @DatabaseField(columnName = "subtype")
    private String subtype;
    @DatabaseField(columnName = "label")
    private String label;
    @DatabaseField(columnName = "custom_icon")
    private String custom_icon;
}
