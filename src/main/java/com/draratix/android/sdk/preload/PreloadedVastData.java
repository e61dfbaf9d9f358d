package com.draratix.android.sdk.preload;

import com.draratix.android.sdk.preload2.AdCache;

/**
 * Interface for preloaded VAST data, returns preload json params that can be used to preload vast.
 */
public interface PreloadedVastData {
  AdCache getCacheController();

  /**
   * Returns a plain Object rather than a typed result. CachedPreloadedVastData hands this work to
   * PreloadDefaults.
   */
  Object getParameters(kotlin.coroutines.Continuation<? super org.json.JSONObject> continuation);
}
