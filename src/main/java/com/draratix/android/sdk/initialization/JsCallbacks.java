package com.draratix.android.sdk.initialization;

/**
 * Receives the settings the core Javascript hands over while it initializes: the sharing endpoint
 * and the Open Measurement SDK settings.
 */
public interface JsCallbacks {
  void setSharingEndpoint(String sharingEndpoint);

  void initializeOMSDK(String omSdkUrl, String omPartnerName, String omApiVersion);
}
