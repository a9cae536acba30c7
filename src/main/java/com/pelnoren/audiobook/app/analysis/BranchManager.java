package com.pelnoren.audiobook.app.analysis;

import android.app.Application;

/**
 * Stand-in for the outside attribution service (login, logout and purchase events). That service
 * is not part of this build: the events go nowhere.
 */
public class BranchManager {

    private static volatile BranchManager sInstance;

    private BranchManager() {
    }

    /**
     * Set-up with the app's channel and the current user id.
     */
    public static BranchManager ins(Application app, String channel, String userId) {
        return ins();
    }

    public static BranchManager ins() {
        if (sInstance == null) {
            synchronized (BranchManager.class) {
                if (sInstance == null) {
                    sInstance = new BranchManager();
                }
            }
        }
        return sInstance;
    }

    public void eventLogin(String userId) {
    }

    public void eventLogout() {
    }

    public void eventBuy(String productId, double amount, String userId, String currency, String transactionId) {
    }
}
