package com.draratix.android.sdk.placement;

import a.v;

import java.util.LinkedHashSet;

import org.json.JSONException;

public interface PlacementStorage {
    /**
     * A LinkedHashSet keeps names in insertion order and holds each name once.
     */
    LinkedHashSet getPlacementNames();

    Placement getPlacement(String placementName);

    void setValue(String placementName, String value);

    void setFlag(String placementName, boolean flag);

    void remove(String placementName);

    /**
     * Throws JSONException when the json text cannot be parsed.
     */
    v loadPlacement(String json, Placement.PlacementDelegate placementDelegate) throws JSONException;

    void markLoaded(String placementName);

    void markShown(String placementName);

    boolean exists(String placementName);
}
