package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Pgyer crash-report SDK (a crash upload service no registry serves): registering
 * only logs; crashes are left to the app's own CrashHandler.
 */
public class PgyCrashManager {

    public static void register(Context context) {
        Log.d("PgyCrashManager", "crash reports stay on this machine (stand-in)");
    }
}
