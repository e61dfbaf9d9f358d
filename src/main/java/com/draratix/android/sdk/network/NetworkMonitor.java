/*
 * Listeners are added as base view controllers but removed through their
 * NetworkAvailabilityListener type.
 */
package com.draratix.android.sdk.network;

import com.draratix.android.sdk.activity.DraraTixBaseViewController;

/**
 * Tells the listeners added to it whether a network is available.
 */
public interface NetworkMonitor {

    void addListener(DraraTixBaseViewController baseViewController);

    void removeListener(NetworkAvailabilityListener listener);

}
