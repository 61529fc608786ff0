/*
 * Callback an Activity implements so a fragment can register itself as the current back-key
 * handler.
 */
package com.dalravex.assistance.commom.interf;

import com.dalravex.assistance.commom.basefragment.BaseFragment;

/**
 * 由 Activity 实现，记录当前处理返回键的 Fragment
 */
public interface BackHandlerInterf {

    void setSelectedBack(BaseFragment fragment);
}
