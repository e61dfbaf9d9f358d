/*
 * Callback that receives a network's availability as a single boolean.
 */
package com.draratix.android.sdk.network;

/**
 * Receives whether a network is available.
 */
public interface NetworkAvailabilityListener {

    void setNetworkAvailable(boolean available);
}
