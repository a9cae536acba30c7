// Stand-in for an outside library: the OpenCC Android wrapper (com.opencc.android), written from its callers.
package com.opencc.android;

/**
 * The conversions SimplifiedConvertUtils asks for.
 */
public enum ConversionType {
    /** Traditional to Simplified. */
    T2S,
    /** Simplified to Traditional. */
    S2T,
    /** Traditional (Taiwan) to Simplified, with phrases. */
    TW2SP,
    /** Simplified to Traditional (Taiwan), with phrases. */
    S2TWP
}
