/*
 * Holds the suspended state of PreloadDefaults.collectPreloadAds so that it can resume where it
 * stopped. allParameters, iterator and preloadParameters keep the loop's progress, state keeps the
 * resume point, and result keeps the value delivered on resumption.
 */
package com.draratix.android.sdk.preload;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import java.util.Iterator;

import org.json.JSONArray;

/**
 * Continuation state of the suspending call to [PreloadDefaults.collectPreloadAds].
 */
@DebugMetadata(f = "PreloadedVastData.kt", l = 30, m = "getAllPreloadParameters", c = "com.draratix.android.sdk.model.PreloadedVastData")
public final class GetAllPreloadParametersContinuation extends ContinuationImpl {
  public JSONArray allParameters;
  public Iterator iterator;
  public JSONArray preloadParameters;
  public Object result;
  public int state;

  public final PreloadedVastData preloadedVastData;

  public GetAllPreloadParametersContinuation(PreloadedVastData preloadedVastData, Continuation<? super GetAllPreloadParametersContinuation> completion) {
    super((Continuation) completion);
    this.preloadedVastData = preloadedVastData;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // By the usual Kotlin coroutine convention, setting the sign bit tells collectPreloadAds that
    // this call resumes a suspension; for example, state 1 becomes 1 | 0x80000000 = -2147483647.
    this.state |= Integer.MIN_VALUE;
    return PreloadDefaults.collectPreloadAds(preloadedVastData, this);
  }
}
