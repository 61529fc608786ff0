/*
 * Plain bean for one bottom menu item, not mapped to a table. is_pad has a getter but no setter,
 * so it stays false unless set by reflection.
 */
package com.dalravex.assistance_core.dbbean;

/**
 * 主界面底部菜单项：icon 为图标名，handler 为 Fragment 类名
 */
public class MenuEntity {

    private String icon;
    private String handler;
    private String label;
    /**
     * A boolean field defaults to false when nothing sets it.
     */
    private boolean is_pad;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean is_pad() {
        return is_pad;
    }
}
