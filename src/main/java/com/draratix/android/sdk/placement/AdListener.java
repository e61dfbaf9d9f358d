package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.core.AdErrorType;

/**
 * Handles when an ad has completed its display.
 */
public interface AdListener {

    /**
     * Called when the placement load request has succeeded, an ad has content available to display
     * to the user.
     * @param ad ad object that is now available.
     */
    void onAdAvailable(Ad ad);

    /**
     * Called when the request for a placement has succeeded, but no ad content is available to
     * display to the user.
     * @param ad ad object that is not available.
     */
    void onAdNotAvailable(Ad ad);

    /**
     * Called when the placement could not be shown.
     * @param errorType error type.
     */
    void onAdDisplayError(Ad ad, AdErrorType errorType);

    /**
     * Called when the placement begins its display.
     * @param ad ad object that was shown.
     */
    void onAdStarted(Ad ad);

    /**
     * Called when the placement has closed.
     * @param ad ad object that was closed.
     * @param didShow true if the ad was fully shown, false if the ad was closed prematurely.
     */
    void onAdClosed(Ad ad, boolean didShow);

    /**
     * Called when the placement has expired and is no longer able to be shown; a new ad should
     * be loaded with [Ad.load] prior to attempting to show.
     *
     * @param ad ad object that expired.
     */
    default void onAdExpired(Ad ad) {
        // Default implementation does not need to be overridden.
    }
}
