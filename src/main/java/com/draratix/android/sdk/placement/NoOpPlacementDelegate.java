package com.draratix.android.sdk.placement;

import a.f.b.m;

/**
 * No-Op implementation of a Placement Delegate
 * Showing ads for this delegate will never result in anything.
 */
public final class NoOpPlacementDelegate implements Placement.PlacementDelegate {
    /**
     * Load and show do nothing and fire no callbacks, and availability is always false, so an ad
     * using this delegate never shows.
     */
    @Override
    public final void showPlacement(String placementName) {
        m.d(placementName, "placementName");
    }

    @Override
    public final void loadPlacement(String placementName) {
        m.d(placementName, "placementName");
    }

    @Override
    public final boolean isPlacementAvailable(String placementName) {

        m.d(placementName, "placementName");
        // always not available
        return false;
    }
}
