package com.draratix.android.sdk.fullscreen;

/**
 * Default implementations for [AdPlayer]; it declares none of its own.
 */
public final class AdPlayerDefaults {
}
