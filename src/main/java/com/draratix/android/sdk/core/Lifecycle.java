package com.draratix.android.sdk.core;

/**
 * Moments of a presentation that the native side reports to the script.
 */
public interface Lifecycle {
    void onShow();

    void onHide();

    void onLoad();

    void onError();

    /**
     * Reports the file path of a captured image; null when nothing was captured.
     */
    void sendImageCaptured(String url);
}
