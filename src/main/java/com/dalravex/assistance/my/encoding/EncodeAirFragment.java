/*
 * Reuses the TV remote screen unchanged except for its title.
 */
package com.dalravex.assistance.my.encoding;

/**
 * 空调遥控：同电视遥控，每个键一个按钮
 */
public class EncodeAirFragment extends EncodeTVFragment {

    @Override
    protected String title() {
        return "空调遥控";
    }
}
