package com.pelnoren.audiobook.app.tools.immersive;

/**
 * Holds the hint types; each type gets its look from the HintTypeConfig registered for it in
 * ImmersiveHintManager.
 */
public class ImmersiveConfig {
    public enum Type {
        Succeed(1), Failed(2), Hint(3), Warning(4);

        /** Code the web page sends through the JS bridge for this type. */
        private final int jsBridgeCode;

        Type(int jsBridgeCode) {
            this.jsBridgeCode = jsBridgeCode;
        }

        /** The type for a JS-bridge code, or null for an unknown code. */
        public static Type lookFromJsBridge(int type) {
            for (Type value : values()) {
                if (value.jsBridgeCode == type) return value;
            }
            return null;
        }
    }
}
