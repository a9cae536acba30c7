package com.pelnoren.audiobook.app.analysis;

import android.app.Application;

import com.pelnoren.audiobook.app.utils.LogUtil;

/**
 * Stand-in for the outside crash-report service. That service is not part of this build: nothing
 * is sent; reported exceptions only go to the local log.
 */
public class BuglyManager {

    public BuglyManager() {
    }

    public void init(Application app, boolean isNotDev) {
    }

    public static void report(Throwable e) {
        LogUtil.e(e);
    }
}
