package com.draratix.android.sdk.fullscreen;

/**
 * An interface describing an AdPlayer, which receives both tracking and browser events.
 */
public interface AdPlayer extends TrackingListener, BrowserListener {

}
