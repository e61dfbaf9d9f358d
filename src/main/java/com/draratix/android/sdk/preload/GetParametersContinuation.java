package com.draratix.android.sdk.preload;

import a.c.b.a.d;
import a.c.b.a.f;

import org.json.JSONObject;

/**
 * Continuation state of the suspending call to [PreloadDefaults.buildPreloadJson].
 */
@f(b = "PreloadedVastData.kt", c = 15, d = "getParameters$suspendImpl", e = "com.draratix.android.sdk.model.PreloadedVastData")
public final class GetParametersContinuation extends d {
  /**
   * Keeps the JSON being built by buildPreloadJson between resumptions.
   */
  public JSONObject parameters;
  public Object result;
  public int state;
  public final PreloadedVastData preloadedVastData;

  public GetParametersContinuation(PreloadedVastData preloadedVastData, a.c.d<? super GetParametersContinuation> completion) {
    super((a.c.d) completion);
    this.preloadedVastData = preloadedVastData;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Sets the sign bit and keeps the low bits. For example, a state of 1 becomes -2147483647.
    this.state |= Integer.MIN_VALUE;
    // Re-enters buildPreloadJson with this object, after result has been stored.
    return PreloadDefaults.buildPreloadJson(preloadedVastData, this);
  }
}
