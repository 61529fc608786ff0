/*
 * Holds one entry of a sortable list as a plain mutable bean: its text in data and, in
 * primalLetter, the first letter it is grouped and sorted under.
 */
package com.dalravex.assistance.commom.widget.sortlistview;

/**
 * 排序列表的一项：原文与其拼音首字母(A-Z、0-9 或 #)
 */
public class SortModel {
    private String data;
    private String primalLetter;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPrimalLetter() {
        return primalLetter;
    }

    public void setPrimalLetter(String primalLetter) {
        this.primalLetter = primalLetter;
    }
}
