/*
 * Events from native preload handling; PreloadControllerBridge turns each into script, with
 * onControllerCreated creating the global the others use.
 */
package com.draratix.android.sdk.preload2;

import org.json.JSONObject;

public interface PreloadControllerCallbacks {
    void onControllerCreated(int width, int height);

    void onPreloadRemoved(String viewModelIdentifier);

    void onVastOfferCached(String cachedAdJSON, JSONObject adToPreload);

    void sendCacheListener(Object obj);
}
