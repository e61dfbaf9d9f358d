package com.draratix.android.sdk.preload2;

/**
 * Receives the cache state as a string on each change.
 */
public interface CacheStateListener {
    void updateCacheState(String adState);
}
