package com.draratix.android.sdk.preload;

import a.c.b.a.d;
import a.c.b.a.f;

import java.util.Iterator;

import org.json.JSONArray;

/**
 * Continuation state of the suspending call to [PreloadDefaults.collectPreloadAds].
 */
@f(b = "PreloadedVastData.kt", c = 30, d = "getAllPreloadParameters", e = "com.draratix.android.sdk.model.PreloadedVastData")
public final class GetAllPreloadParametersContinuation extends d {
  /**
   * These fields keep the working values of collectPreloadAds between its resumptions.
   */
  public JSONArray allParameters;
  public Iterator iterator;
  public JSONArray preloadParameters;
  public Object result;
  public int state;

  public final PreloadedVastData preloadedVastData;

  public GetAllPreloadParametersContinuation(PreloadedVastData preloadedVastData, a.c.d<? super GetAllPreloadParametersContinuation> completion) {
    super((a.c.d) completion);
    this.preloadedVastData = preloadedVastData;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Sets the sign bit on every resume and leaves the low bits unchanged. For example, a state of
    // 2 becomes -2147483646.
    this.state |= Integer.MIN_VALUE;
    // Re-enters collectPreloadAds with this same object, so it can read the stored result and
    // fields.
    return PreloadDefaults.collectPreloadAds(preloadedVastData, this);
  }
}
