package com.pelnoren.audiobook.app.tools.immersive;

import java.util.EnumMap;

/**
 * Holds the HintTypeConfig used for each ImmersiveConfig.Type. A type that was never configured
 * uses the plain HintTypeConfig defaults.
 */
public class ImmersiveHintManager {
    private static final ImmersiveHintManager INSTANCE = new ImmersiveHintManager();

    private final EnumMap<ImmersiveConfig.Type, HintTypeConfig> mConfigs = new EnumMap<>(ImmersiveConfig.Type.class);

    private ImmersiveHintManager() {
    }

    public static ImmersiveHintManager $() {
        return INSTANCE;
    }

    public synchronized ImmersiveHintManager configure(ImmersiveConfig.Type type, HintTypeConfig config) {
        mConfigs.put(type, config);
        return this;
    }

    synchronized HintTypeConfig configOf(ImmersiveConfig.Type type) {
        HintTypeConfig config = mConfigs.get(type);
        return null != config ? config : new HintTypeConfig();
    }
}
