/*
 * Holds the one ZytCore and publishes itself through a static field for global lookup.
 */
package com.dalravex.assistance_core.manager;

import android.content.Context;

/**
 * 核心入口：AppContext.onCreate 中创建一次，之后通过 getmAssistanceManager() 取得
 */
public class AssistanceManager {

    private static AssistanceManager mAssistanceManager;
    private final ZytCore mZytCore;

    public AssistanceManager(Context context) {
        // ZytCore gets the application context, so it holds no Activity.
        mZytCore = new ZytCore(context.getApplicationContext());
        // The static field is set only after ZytCore is built. getmAssistanceManager returns null
        // before the first construction, and a later construction replaces the earlier instance.
        mAssistanceManager = this;
    }

    public static AssistanceManager getmAssistanceManager() {
        return mAssistanceManager;
    }

    public ZytCore getmZytCore() {
        return mZytCore;
    }
}
