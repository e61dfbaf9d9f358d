/*
 * Implements PreloadedVastData around a given AdCache: getCacheController returns that cache
 * unchanged, and getParameters hands this object to PreloadDefaults.
 */
package com.draratix.android.sdk.preload;

import kotlin.jvm.internal.Intrinsics;

import com.draratix.android.sdk.preload2.AdCache;

/**
 * [PreloadedVastData] backed by a cache controller.
 *
 * @param cacheController The cache controller this instance exposes.
 */
public final class CachedPreloadedVastData implements PreloadedVastData {
  public final AdCache cacheController;

  public CachedPreloadedVastData(AdCache cacheController) {
    Intrinsics.checkNotNullParameter(cacheController, "cacheController");
    this.cacheController = cacheController;
  }

  @Override
  public final AdCache getCacheController() {
    return this.cacheController;
  }

  @Override
  public Object getParameters(kotlin.coroutines.Continuation<? super org.json.JSONObject> continuation) {
    // Returns the callee's result as is, which is either the JSON object or the coroutine
    // suspension marker.
    return PreloadDefaults.INSTANCE.getPreloadedAds(this, continuation);
  }
}
