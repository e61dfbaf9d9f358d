package com.draratix.android.sdk.fullscreen;

/**
 * The tracking listener allows other view components to track the progress of, for example,
 * a presentation.
 */
public interface TrackingListener
{
  void showLearnMore();

  /**
   * value is a float; token and viewingId are passed through as given.
   */
  void startCatalogDurationTracking(float value, String token, String viewingId);
}
