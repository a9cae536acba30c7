/*
 * Marker annotation with no members; without a retention setting it is not readable at runtime.
 */
package com.pelnoren.audiobook.app.tools.immersive;

public @interface GravityConfig {
}
