/*
 * Wraps an AdImpl together with the player page to preload and the time allowed for it, and
 * answers every AdContent getter by forwarding to the wrapped ad.
 */
package com.draratix.android.sdk.model.ad;

import kotlin.jvm.internal.Intrinsics;

/**
 * An mraid AdContent with the URL of the player page that is preloaded for it.
 */
public final class PreloadAd implements AdContent {

    /**
     * The Ad Content
     */
    public final AdContent ad;

    /**
     * The URL of the preload player page
     */
    public final String preloadPlayerUrl;

    /**
     * How long the preloaded player page may take to be ready, in seconds
     */
    public final int preloadTimeoutSeconds;

    /**
     * The ad and the URL must not be null; preloadTimeoutSeconds is stored exactly as given.
     */
    public PreloadAd(AdImpl ad, String preloadPlayerUrl, int preloadTimeoutSeconds) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        Intrinsics.checkNotNullParameter(preloadPlayerUrl, "preloadPlayerUrl");
        this.ad = ad;
        this.preloadPlayerUrl = preloadPlayerUrl;
        this.preloadTimeoutSeconds = preloadTimeoutSeconds;
    }

    @Override
    public final String getId() {
        // Id, type, orientation and frame URL are not copied; they are always read from the
        // wrapped ad, so the two cannot differ.
        return ad.getId();
    }

    @Override
    public final String getType() {
        return ad.getType();
    }

    @Override
    public final Orientation getAllowedOrientation() {
        return ad.getAllowedOrientation();
    }

    @Override
    public final String getCatalogFrameUrl() {
        return ad.getCatalogFrameUrl();
    }
}
