/*
 * Store of placements keyed by placement name: it lists the names, hands out Placement objects,
 * and takes load, success, failure, clear and expiry events for each name.
 */
package com.draratix.android.sdk.placement;

import java.util.LinkedHashSet;

import org.json.JSONException;

public interface PlacementStorage {
    LinkedHashSet getPlacementNames();

    Placement getPlacement(String placementName);

    void onLoadAdFailure(String placementName, String error);

    void onLoadAdSuccess(String placementName, boolean isAvailable);

    void loadAd(String placementName);

    /**
     * Reads placements from json text and may throw JSONException.
     */
    void loadPlacement(String json, Placement.PlacementDelegate placementDelegate) throws JSONException;

    void onAdCleared(String placementName);

    void onAdExpired(String placementName);

    boolean isAdAvailable(String placementName);
}
