/*
 * ORMLite row of the icon_style table mapping an icon name to a display handler name, its font
 * code and a default colour. All four columns are plain strings with getters and setters. No
 * column is marked as id.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 图标样式：name 为图标名，news_image 为字体编码，def_color 为默认颜色
 */
@DatabaseTable(tableName = "icon_style")
public class IconStyleEntity {

    @DatabaseField(columnName = "name")
    private String name;
    /**
     * A handler name for the icon, stored as text next to the icon name.
     */
    @DatabaseField(columnName = "handler_name")
    private String handler_name;
    @DatabaseField(columnName = "news_image")
    private String news_image;
    /**
     * The colour is stored as text in whatever format callers write it.
     */
    @DatabaseField(columnName = "def_color")
    private String def_color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHandler_name() {
        return handler_name;
    }

    public void setHandler_name(String handler_name) {
        this.handler_name = handler_name;
    }

    public String getNews_image() {
        return news_image;
    }

    public void setNews_image(String news_image) {
        this.news_image = news_image;
    }

    public String getDef_color() {
        return def_color;
    }

    public void setDef_color(String def_color) {
        this.def_color = def_color;
    }
}
