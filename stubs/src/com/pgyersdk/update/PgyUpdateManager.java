package com.pgyersdk.update;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Pgyer update SDK (an app update service no registry serves): the check always
 * finds no newer version, so nothing is offered.
 */
public class PgyUpdateManager {

    public static void register(Activity activity, String fileProviderAuthority) {
        Log.d("PgyUpdateManager", "no update (stand-in), authority " + fileProviderAuthority);
    }
}
