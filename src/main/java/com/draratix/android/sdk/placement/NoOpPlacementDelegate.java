package com.draratix.android.sdk.placement;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkNotNullParameter(placementName, "placementName");
    }

    @Override
    public final void loadPlacement(String placementName) {
        Intrinsics.checkNotNullParameter(placementName, "placementName");
    }

    @Override
    public final boolean isPlacementAvailable(String placementName) {

        Intrinsics.checkNotNullParameter(placementName, "placementName");
        // always not available
        return false;
    }
}
