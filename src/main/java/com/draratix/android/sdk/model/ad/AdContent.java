package com.draratix.android.sdk.model.ad;

/**
 * The content of an offer that the offer viewer shows.
 */
public interface AdContent {
    String getId();

    String getType();

    Orientation getAllowedOrientation();

    String getCatalogFrameUrl();
}
