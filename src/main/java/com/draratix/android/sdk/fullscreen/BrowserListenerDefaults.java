/*
 * Static helpers that take a BrowserListener and do nothing; each ignores every argument and
 * returns at once. Their names (onOpen, loadUrl, setDuration and the rest) differ from the methods
 * BrowserListener declares.
 */
package com.draratix.android.sdk.fullscreen;

/**
 * Default implementations for [BrowserListener].
 */
public final class BrowserListenerDefaults {

    public static void onOpen(BrowserListener listener) {

    }

    public static void setOffset(BrowserListener listener, int value) {

    }

    public static void loadUrl(BrowserListener listener, String url) {
    }

    public static void openUrlWithDelay(BrowserListener listener, String url, int delay) {
    }

    public static void setAutoClose(BrowserListener listener, boolean value) {

    }

    public static void onClose(BrowserListener listener) {

    }

    public static void setDuration(BrowserListener listener, int value) {

    }

    public static void onBrowserError(BrowserListener listener) {

    }

    public static void onFinish(BrowserListener listener) {

    }

}
