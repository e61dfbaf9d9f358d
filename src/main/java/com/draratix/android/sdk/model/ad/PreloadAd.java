package com.draratix.android.sdk.model.ad;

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

    public PreloadAd(AdImpl ad, String preloadPlayerUrl) {
        a.f.b.m.d(ad, "ad");
        a.f.b.m.d(preloadPlayerUrl, "preloadPlayerUrl");
        this.ad = ad;
        this.preloadPlayerUrl = preloadPlayerUrl;
    }

    @Override
    public final String getId() {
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
