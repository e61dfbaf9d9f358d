package com.draratix.android.sdk.initialization;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTixController;

/**
 * Api for fetching the core JS.
 */
public interface CoreJsDownloader {
  /**
   * Fetches the core JS. On success, the result holds a [DraraTixController].
   *
   * @param controller The controller
   * @param consentStatus The user's consent status
   * @param continuation The continuation on which this method is suspending
   *
   * @return A [CoreJsOutcome].
   */
  Object fetchCoreJs(DraraTixController controller, ConsentStatus consentStatus, kotlin.coroutines.Continuation<? super CoreJsOutcome> continuation);

  /**
   * Fetches the core JS. On success, the result holds a [DraraTixController].
   *
   * @param placementID the ID of the placement to load.
   * @param controller The controller
   * @param consentStatus The user's consent status
   * @param timeout The timeout duration to fetch the core JS.
   * @param continuation The continuation on which this method is suspending
   *
   * @return A [CoreJsOutcome].
   */
  Object fetchCoreJsWithTimeout(
      String placementID,
      DraraTixController controller,
      ConsentStatus consentStatus,
      long timeout,
      kotlin.coroutines.Continuation<? super CoreJsOutcome> continuation);
}
