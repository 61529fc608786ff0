/*
 * Replaces the fragment in a container by class name, either directly or as a faded step on the
 * back stack.
 */
package com.dalravex.assistance.commom.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 切换 Fragment
 */
public class UIHelper {

    public static void replaceFragmentNoAnim(FragmentActivity activity, int containerId, String fragmentClassName, Bundle args) {
        // Fragment.instantiate creates the fragment through its public no-argument constructor and
        // attaches args; the class name also serves as the tag.
        Fragment fragment = Fragment.instantiate(activity, fragmentClassName, args);
        // Allowing state loss lets this run after onSaveInstanceState without
        // IllegalStateException, at the cost that the change may not be restored.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, fragmentClassName).commitAllowingStateLoss();
    }

    /**
     * 加入回退栈，名字为类名，可用 popBackStack(类名, 0) 回到它
     */
    public static void replaceFragmentToBack(FragmentActivity activity, int containerId, String fragmentClassName, Bundle args) {
        Fragment fragment = Fragment.instantiate(activity, fragmentClassName, args);
        // The four fades cover enter, exit, pop enter and pop exit, so going back fades too.
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(containerId, fragment, fragmentClassName)
                .addToBackStack(fragmentClassName).commitAllowingStateLoss();
    }
}
