/*
 * Supplies a new WebViewAvailabilityChecker on each call, with no caching.
 */
package com.draratix.android.sdk.webview;

public final class WebViewCheckerFactory {

    public static final WebViewAvailabilityChecker createChecker() {
        return new WebViewAvailabilityChecker();
    }
}
