package com.pelnoren.audiobook.app.dialog;

import com.pelnoren.audiobook.app.dialog.custom.CancelableConfig;
import com.pelnoren.audiobook.app.dialog.custom.UnCancelableConfig;

import java.util.EnumMap;

/**
 * Holds the DialogConfig used for each DialogConfig.Type. A type that was never configured falls
 * back to the built-in preset of the same name.
 */
public class DialogHintManager {
    private static final DialogHintManager INSTANCE = new DialogHintManager();

    private final EnumMap<DialogConfig.Type, DialogConfig> mConfigs = new EnumMap<>(DialogConfig.Type.class);

    private DialogHintManager() {
    }

    public static DialogHintManager $() {
        return INSTANCE;
    }

    public synchronized DialogHintManager configure(DialogConfig.Type type, DialogConfig config) {
        mConfigs.put(type, config);
        return this;
    }

    synchronized DialogConfig configOf(DialogConfig.Type type) {
        DialogConfig config = mConfigs.get(type);
        if (null != config) return config;
        return type == DialogConfig.Type.UnCancelable ? new UnCancelableConfig() : new CancelableConfig();
    }
}
