/*
 * Placement kinds; an INVALID Placement reports failure instead of calling its delegate.
 */
package com.draratix.android.sdk.placement;

public enum PlacementType {
    REWARDED,
    INTERSTITIAL,
    BANNER,
    INVALID;

    public static final Placeholder placeholder = new Placeholder();

    public static final class Placeholder {
    }
}
