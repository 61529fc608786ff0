package com.noober.menu;

/**
 * Stand-in for the FloatMenu UI library's MenuItem (no registry serves that library): the text of one menu row.
 */
public class MenuItem {
    private String item;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
