/*
 * Two static helpers that take a TrackingListener and do nothing; startCatalogDurationTracking
 * mirrors the interface method's parameters and ignores them.
 */
package com.draratix.android.sdk.fullscreen;

/**
 * Default implementations for [TrackingListener].
 */
public final class TrackingListenerDefaults {

    public static void onComplete(TrackingListener listener) {

    }

    public static void startCatalogDurationTracking(TrackingListener listener, float progress, String token, String viewingId) {
    }
}
