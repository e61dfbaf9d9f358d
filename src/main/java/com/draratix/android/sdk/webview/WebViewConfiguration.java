/*
 * Immutable snapshot of WebView settings built from twelve booleans and two strings passed
 * positionally to the constructor. Its equals compares every field and only accepts another
 * WebViewConfiguration, and hashCode and toString follow the same field order, so instances behave
 * as values in sets and maps. Nothing here validates the color or user-agent text; the strings are
 * kept exactly as passed.
 */
package com.draratix.android.sdk.webview;

import kotlin.jvm.internal.Intrinsics;

/**
 * WebView configuration settings.
 */
public final class WebViewConfiguration {
    public final boolean scrollable;
    public final boolean bounceEnable;
    public final boolean allowPinchGesture;
    public final boolean linkPreview;
    public final boolean javascriptEnabled;
    public final boolean domStorageEnabled;
    public final boolean loadWithOverviewMode;
    public final boolean useWideViewPort;
    public final boolean displayZoomControls;
    public final boolean builtInZoomControls;
    public final boolean supportMultiWindow;
    public final String backgroundColor;
    public final String customUserAgent;
    public final boolean playbackRequiresUserAction;

    /**
     * Takes the fourteen values in field order with no defaults; adjacent booleans can be swapped
     * by a caller without any compile error.
     */
    public WebViewConfiguration(
        boolean scrollable,
        boolean bounceEnable,
        boolean allowPinchGesture,
        boolean linkPreview,
        boolean javascriptEnabled,
        boolean domStorageEnabled,
        boolean loadWithOverviewMode,
        boolean useWideViewPort,
        boolean displayZoomControls,
        boolean builtInZoomControls,
        boolean supportMultiWindow,
        String backgroundColor,
        String customUserAgent,
        boolean playbackRequiresUserAction
    ) {
        this.scrollable = scrollable;
        this.bounceEnable = bounceEnable;
        this.allowPinchGesture = allowPinchGesture;
        this.linkPreview = linkPreview;
        this.javascriptEnabled = javascriptEnabled;
        this.domStorageEnabled = domStorageEnabled;
        this.loadWithOverviewMode = loadWithOverviewMode;
        this.useWideViewPort = useWideViewPort;
        this.displayZoomControls = displayZoomControls;
        this.builtInZoomControls = builtInZoomControls;
        this.supportMultiWindow = supportMultiWindow;
        this.backgroundColor = backgroundColor;
        this.customUserAgent = customUserAgent;
        this.playbackRequiresUserAction = playbackRequiresUserAction;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Returns false for null and for any other class, including a WebViewConfigUpdate holding
        // the same values.
        if (!(other instanceof WebViewConfiguration)) return false;

        // Booleans are checked in declaration order and the first mismatch ends the comparison.
        if (this.scrollable != ((WebViewConfiguration) other).scrollable) return false;
        if (this.bounceEnable != ((WebViewConfiguration) other).bounceEnable) return false;
        if (this.allowPinchGesture != ((WebViewConfiguration) other).allowPinchGesture) return false;
        if (this.linkPreview != ((WebViewConfiguration) other).linkPreview) return false;
        if (this.javascriptEnabled != ((WebViewConfiguration) other).javascriptEnabled) return false;
        if (this.domStorageEnabled != ((WebViewConfiguration) other).domStorageEnabled) return false;
        if (this.loadWithOverviewMode != ((WebViewConfiguration) other).loadWithOverviewMode) return false;
        if (this.useWideViewPort != ((WebViewConfiguration) other).useWideViewPort) return false;
        if (this.displayZoomControls != ((WebViewConfiguration) other).displayZoomControls) return false;
        if (this.builtInZoomControls != ((WebViewConfiguration) other).builtInZoomControls) return false;
        if (this.supportMultiWindow != ((WebViewConfiguration) other).supportMultiWindow) return false;
        // Both strings are compared with Intrinsics.areEqual, which treats two nulls as equal and
        // otherwise uses String equality.
        if (!Intrinsics.areEqual(this.backgroundColor, ((WebViewConfiguration) other).backgroundColor)) return false;
        if (!Intrinsics.areEqual(this.customUserAgent, ((WebViewConfiguration) other).customUserAgent)) return false;
        if (this.playbackRequiresUserAction != ((WebViewConfiguration) other).playbackRequiresUserAction) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Seeds with 0 or 1 from scrollable, then for each later field multiplies by 31 and adds
        // its contribution, wrapping on overflow. Because of the order, a configuration with only
        // scrollable true and one with only bounceEnable true hash differently, since the
        // scrollable bit is multiplied by 31 one more time than the bounceEnable bit.
        int result = scrollable ? 1 : 0;
        result = 31 * result + (bounceEnable ? 1 : 0);
        result = 31 * result + (allowPinchGesture ? 1 : 0);
        result = 31 * result + (linkPreview ? 1 : 0);
        result = 31 * result + (javascriptEnabled ? 1 : 0);
        result = 31 * result + (domStorageEnabled ? 1 : 0);
        result = 31 * result + (loadWithOverviewMode ? 1 : 0);
        result = 31 * result + (useWideViewPort ? 1 : 0);
        result = 31 * result + (displayZoomControls ? 1 : 0);
        result = 31 * result + (builtInZoomControls ? 1 : 0);
        result = 31 * result + (supportMultiWindow ? 1 : 0);
        result = 31 * result + (backgroundColor.hashCode());
        // A null user agent contributes 0, so equal configurations with null agents hash alike.
        result = 31 * result + (customUserAgent == null ? 0 : customUserAgent.hashCode());
        // Added last, so a difference in this flag alone moves the hash by exactly 1.
        result = 31 * result + (playbackRequiresUserAction ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Strings appear unquoted, so a null value prints as the word null.
        return "WebViewConfiguration(" +
            "scrollable=" + scrollable + ", " +
            "bounceEnable=" + bounceEnable + ", " +
            "allowPinchGesture=" + allowPinchGesture + ", " +
            "linkPreview=" + linkPreview + ", " +
            "javascriptEnabled=" + javascriptEnabled + ", " +
            "domStorageEnabled=" + domStorageEnabled + ", " +
            "loadWithOverviewMode=" + loadWithOverviewMode + ", " +
            "useWideViewPort=" + useWideViewPort + ", " +
            "displayZoomControls=" + displayZoomControls + ", " +
            "builtInZoomControls=" + builtInZoomControls + ", " +
            "supportMultiWindow=" + supportMultiWindow + ", " +
            "backgroundColor=" + backgroundColor + ", " +
            "customUserAgent=" + customUserAgent + ", " +
            "playbackRequiresUserAction=" + playbackRequiresUserAction +
            ')';
    }
}
