/*
 * Hands out three lazily built, process-wide preference stores, each bound to the application
 * context and its own preference file name. Each accessor uses double-checked locking on the class
 * object over a volatile field, so concurrent first calls create a single instance. The app store
 * also runs its post-construction hook inside that lock. sync flushes only the user and app
 * stores, in that order.
 */
package com.pelnoren.audiobook.app.utils.config;

import com.pelnoren.audiobook.app.base.BaseApplication;

public class BaseConfig {

    /**
     * 账号配置文件
     */
    private static volatile ConfigUser helper;

    /**
     * APP自身配置文件
     */
    private static volatile ConfigApp helperOfApp;

    private static volatile ConfigWeb helperOfWeb;

    /**
     * 账号配置
     */
    public static ConfigUser user() {
        if (helper == null) {
            synchronized (BaseConfig.class) {
                if (helper == null) {
                    helper = new ConfigUser(BaseApplication.getContext(), "pelnoren_user");
                }
            }
        }
        return helper;
    }

    /**
     * APP自身配置文件
     */
    public static ConfigApp app() {
        if (helperOfApp == null) {
            synchronized (BaseConfig.class) {
                if (helperOfApp == null) {
                    helperOfApp = new ConfigApp(BaseApplication.getContext(), "pelnoren_app");
                    helperOfApp.initAfterNew();
                }
            }
        }
        return helperOfApp;
    }

    public static ConfigWeb web() {
        if (helperOfWeb == null) {
            synchronized (BaseConfig.class) {
                if (helperOfWeb == null) {
                    helperOfWeb = new ConfigWeb(BaseApplication.getContext(), "pelnoren_web");
                }
            }
        }
        return helperOfWeb;
    }

    /**
     * 同步账号配置与APP配置
     */
    public static void sync() {
        // Calling user() and app() builds either store if it does not exist yet. The web store is
        // never synced here.
        user().sync();
        app().sync();
    }
}
