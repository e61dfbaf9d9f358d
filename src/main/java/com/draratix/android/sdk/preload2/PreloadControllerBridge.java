/*
 * Carries preload controller callbacks into the script engine. It creates the
 * HYPRPreloadController global, exposes the cache listener object as HYPRCacheListener, and
 * evaluates calls on that controller when a preload is removed or a VAST offer is cached.
 */
package com.draratix.android.sdk.preload2;

import kotlin.jvm.internal.Intrinsics;
import com.draratix.android.sdk.core.js.ScriptEngine;

import org.json.JSONObject;

public final class PreloadControllerBridge implements PreloadControllerCallbacks {
    public final ScriptEngine jsEngine;

    public PreloadControllerBridge(ScriptEngine jsEngine) {
        Intrinsics.checkNotNullParameter(jsEngine, "jsEngine");
        this.jsEngine = jsEngine;
    }

    @Override
    public final void onControllerCreated(int width, int height) {
        // Example: a 411 x 731 dp screen stores new PreloadController(411, 731) as
        // HYPRPreloadController. This must run before the two methods below, which call that global.
        this.jsEngine.insertGlobal("HYPRPreloadController", "new PreloadController(" + width + ", " + height + ")");
    }

    @Override
    public final void sendCacheListener(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        this.jsEngine.setGlobal("HYPRCacheListener", obj);
    }

    @Override
    public final void onPreloadRemoved(String viewModelIdentifier) {
        Intrinsics.checkNotNullParameter(viewModelIdentifier, "viewModelIdentifier");
        // The identifier is wrapped in single quotes, so scripts receive it as a string.
        this.jsEngine.evaluate("HYPRPreloadController.nativePreloadDidRemove('" + viewModelIdentifier + "')");
    }

    @Override
    public final void onVastOfferCached(String cachedAdJSON, JSONObject adToPreload) {
        Intrinsics.checkNotNullParameter(adToPreload, "adToPreload");
        Intrinsics.checkNotNullParameter(cachedAdJSON, "cachedAdJSON");
        // Both values go in as raw script text, with the directive first; adToPreload comes from
        // JSONObject.toString, so it arrives as an object literal.
        this.jsEngine.evaluate("HYPRPreloadController.cachedVastOfferWithDirective(" + adToPreload + ", " + cachedAdJSON + ")");
    }
}
