/*
 * Process-wide cache of the user token, persisted through BaseConfig.user(). get loads the stored
 * value lazily under a lock, update writes both the cache and storage when the value differs, and
 * reset stores an empty token.
 */
package com.pelnoren.audiobook.app.http;

import android.text.TextUtils;

import com.pelnoren.audiobook.app.utils.config.BaseConfig;

/**
 * 新用户Token类
 */
public class UserToken {
    private static volatile String token;
    private static final String defaultValue = "";

    /**
     * Returns true when the value is unchanged and nothing is saved, false after saving. A null
     * argument compares as "", so it counts as unchanged when the cache already holds "".
     */
    public static boolean update(String otherToken) {
        String compareToken = otherToken == null ? "" : otherToken;// 防止null影响判断结果
        if (TextUtils.equals(token, compareToken)) {
            return true;// 不保存
        }
        synchronized (defaultValue) {
            UserToken.token = otherToken;
            BaseConfig.user().setToken(otherToken);
        }
        return false;
    }

    public static String get() {
        if (token == null) {
            synchronized (defaultValue) {
                if (token == null) {
                    token = BaseConfig.user().getToken(defaultValue);
                }
            }
        }
        return token;
    }

    public static boolean isTokenValid() {
        return !TextUtils.isEmpty(get());
    }

    public static boolean reset() {
        return update("");
    }
}
