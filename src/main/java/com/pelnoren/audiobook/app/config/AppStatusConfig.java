/*
 * Holds two pieces of shared app state. The first is a counter of active hyperlink interceptors.
 * The second is a one-shot flag for the first server time sync, with at most one callback waiting
 * on it. The first call to updateFirstSyncServerTimeMillis sets the flag and runs the waiting
 * callback; later calls do nothing.
 */
package com.pelnoren.audiobook.app.config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <em> 应用状态配置 </em>
 */
public class AppStatusConfig {

    /**
     * doHyperLink is true only when adds and removes cancel out to zero. An extra remove drives
     * the count negative and blocks hyperlinks until another add.
     */
    private final AtomicInteger mHyperLinkInterceptors;
    private boolean hasSyncedServerTimeMillis;
    private Runnable firstSyncServerTimeMillisCallback;
    private final ReentrantLock mSyncServerTimeLock;

    public AppStatusConfig() {
        mHyperLinkInterceptors = new AtomicInteger();
        hasSyncedServerTimeMillis = false;
        mSyncServerTimeLock = new ReentrantLock();
    }

    public void addInterceptor() {
        mHyperLinkInterceptors.incrementAndGet();
    }

    public void removeInterceptor() {
        mHyperLinkInterceptors.decrementAndGet();
    }

    public boolean doHyperLink() {
        return mHyperLinkInterceptors.get() == 0;
    }

    public void updateFirstSyncServerTimeMillis() {
        if (!hasSyncedServerTimeMillis) {
            mSyncServerTimeLock.lock();
            try {
                // Checked again under the lock, so two threads that both pass the first check run
                // the callback only once.
                if (!hasSyncedServerTimeMillis) {
                    hasSyncedServerTimeMillis = true;
                    final Runnable callback = firstSyncServerTimeMillisCallback;
                    firstSyncServerTimeMillisCallback = null;
                    // Runs while the lock is held.
                    if (callback != null)
                        callback.run();
                }
            } finally {
                mSyncServerTimeLock.unlock();
            }
        }
    }

    public synchronized void runIfHasSyncedServerTimeMillis(Runnable callback) {
        boolean needCall = false;
        mSyncServerTimeLock.lock();
        try {
            if (hasSyncedServerTimeMillis) {
                needCall = true;
            } else
                firstSyncServerTimeMillisCallback = callback;
        } finally {
            mSyncServerTimeLock.unlock();
        }
        // Runs outside the lock when the sync has already happened.
        if (needCall) callback.run();
    }

}
