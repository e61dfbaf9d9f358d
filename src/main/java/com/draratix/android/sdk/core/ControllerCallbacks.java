/*
 * Implemented on the script side of a view model. A native controller uses it in a fixed order:
 * sendNativeObject first, reads while the view model is in use, and dispatchPendingEvents once it
 * is done.
 */
package com.draratix.android.sdk.core;

/**
 * Calls a native controller makes towards its script-side view model: handing over the native
 * object the script drives, reading back what the script holds, and releasing the view model.
 */
public interface ControllerCallbacks {
    /**
     * Hands the native object (a presenter) to the script-side view model.
     */
    void sendNativeObject(Object nativeObject);

    String getCurrentUrl();

    /**
     * Ends the script-side view model once the native side is done with it.
     */
    void dispatchPendingEvents();
}
