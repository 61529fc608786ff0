/*
 * Reuses the TV remote screen unchanged except for its title.
 */
package com.dalravex.assistance.my.encoding;

/**
 * 机顶盒遥控：同电视遥控，每个键一个按钮
 */
public class EncodeTVboxFragment extends EncodeTVFragment {

    @Override
    protected String title() {
        return "机顶盒遥控";
    }
}
