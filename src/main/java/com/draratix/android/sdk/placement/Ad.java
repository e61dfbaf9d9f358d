package com.draratix.android.sdk.placement;

/**
 * Represents an object capable of showing an ad.
 */
public interface Ad {
    /**
     * Sets the callback listener.
     * @param listener The listener for this ad object.
     */
    Ad setListener(AdListener listener);

    /**
     * Loads the ad.
     */
    void load();

    /**
     * Is this ad available to show?
     */
    boolean isAvailable();

    /**
     * Shows the ad.
     */
    void show();

    /**
     * Returns the name of the placement associated with this ad.
     */
    String getName();
}
