/*
 * Wraps the OpenCC ChineseConverter in a lazily built singleton that converts text between
 * Simplified and Traditional Chinese. The Taiwan phrase variants are chosen when the app language
 * is CHINESE_TRADITIONAL. The converter is initialised once in the constructor, and if that fails
 * both conversions return their input unchanged. One ReentrantLock guards creation, reset and
 * every conversion call, so conversions run one at a time.
 */
package com.pelnoren.audiobook.app.tools.lang;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.base.BaseApplication;
import com.opencc.android.ChineseConverter;
import com.opencc.android.ConversionType;

import java.util.concurrent.locks.ReentrantLock;

public class SimplifiedConvertUtils {
    private static volatile SimplifiedConvertUtils instance;
    private static final ReentrantLock gLock = new ReentrantLock();
    private final boolean hasInit;

    /**
     * After this, the next instance() call builds a new object and runs ChineseConverter.init
     * again.
     */
    public static void reset() {
        gLock.lock();
        try {
            instance = null;
        } finally {
            gLock.unlock();
        }
    }

    /**
     * Double-checked creation; the volatile field lets the unlocked first read see a fully built
     * object.
     */
    public static SimplifiedConvertUtils instance() {
        if (instance == null) {
            gLock.lock();
            try {
                if (instance == null) {
                    Context ctx = BaseApplication.getContext();
                    instance = new SimplifiedConvertUtils(ctx);
                }
            } finally {
                gLock.unlock();
            }
        }
        return instance;
    }

    private SimplifiedConvertUtils(Context cxt) {
        boolean initSuccess = false;
        // hasInit stays false when there is no context or init throws.
        if (cxt != null) {
            try {
                ChineseConverter.init(cxt);
                initSuccess = true;
            } catch (Exception e) {
            }
        }
        hasInit = initSuccess;
    }

    /**
     * Traditional to Simplified
     */
    public String t2s(String in) {
        // Null or empty input is returned as is, before any converter call.
        if (TextUtils.isEmpty(in)) {
            return in;
        }
        Context ctx = BaseApplication.getContext();
        if (ctx == null || !hasInit) {
            return in;
        }
        // Read outside the lock; it picks TW2SP for Traditional Chinese and plain T2S otherwise.
        LangTypeEnum currentLang = LangManager.instance().getCurrentLangType();
        gLock.lock();
        try {
            return currentLang == LangTypeEnum.CHINESE_TRADITIONAL ? ChineseConverter.convert(in, ConversionType.TW2SP, ctx) : ChineseConverter.convert(in, ConversionType.T2S, ctx);
        } finally {
            gLock.unlock();
        }
    }

    /**
     * Simplified to Traditional
     */
    public String s2t(String in) {
        if (TextUtils.isEmpty(in)) {
            return in;
        }
        Context ctx = BaseApplication.getContext();
        if (ctx == null || !hasInit) {
            return in;
        }
        // Picks S2TWP for Traditional Chinese and plain S2T otherwise.
        LangTypeEnum currentLang = LangManager.instance().getCurrentLangType();
        gLock.lock();
        try {
            return currentLang == LangTypeEnum.CHINESE_TRADITIONAL ? ChineseConverter.convert(in, ConversionType.S2TWP, ctx) : ChineseConverter.convert(in, ConversionType.S2T, ctx);
        } finally {
            gLock.unlock();
        }
    }
}
