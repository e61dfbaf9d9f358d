/*
 * Adds no methods to CacheStateListener; AdCache takes it through setVastCacheStateManager.
 */
package com.draratix.android.sdk.preload2;

public interface VastCacheStateManager extends CacheStateListener {
}
