/*
 * Immutable value holding one set of WebView settings: twelve boolean switches and two strings,
 * all public final and assigned once by the constructor. Equality, hashing and the text form all
 * walk the same fourteen fields in declaration order, so two updates with equal values compare
 * equal and hash alike. It has the same fields as WebViewConfiguration, yet an update and a
 * configuration with identical values never compare equal, since each equals checks for its own
 * class.
 */
package com.draratix.android.sdk.webview;

import kotlin.jvm.internal.Intrinsics;

/**
 * Carries an updated set of WebView settings.
 */
public final class WebViewConfigUpdate {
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
    /**
     * May be null; equals compares it with Intrinsics.areEqual, so two nulls match.
     */
    public final String backgroundColor;
    public final String customUserAgent;
    public final boolean playbackRequiresUserAction;

    /**
     * All fourteen values are positional with no defaults or checks; swapping two adjacent
     * booleans compiles without complaint and silently changes the settings, so keep argument
     * order aligned with the field list.
     */
    public WebViewConfigUpdate(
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
        // The instanceof test also returns false for null, before any cast is attempted.
        if (!(other instanceof WebViewConfigUpdate)) return false;

        // Booleans compare with !=, and the first differing field returns false without checking
        // the rest.
        if (this.scrollable != ((WebViewConfigUpdate) other).scrollable) return false;
        if (this.bounceEnable != ((WebViewConfigUpdate) other).bounceEnable) return false;
        if (this.allowPinchGesture != ((WebViewConfigUpdate) other).allowPinchGesture) return false;
        if (this.linkPreview != ((WebViewConfigUpdate) other).linkPreview) return false;
        if (this.javascriptEnabled != ((WebViewConfigUpdate) other).javascriptEnabled) return false;
        if (this.domStorageEnabled != ((WebViewConfigUpdate) other).domStorageEnabled) return false;
        if (this.loadWithOverviewMode != ((WebViewConfigUpdate) other).loadWithOverviewMode) return false;
        if (this.useWideViewPort != ((WebViewConfigUpdate) other).useWideViewPort) return false;
        if (this.displayZoomControls != ((WebViewConfigUpdate) other).displayZoomControls) return false;
        if (this.builtInZoomControls != ((WebViewConfigUpdate) other).builtInZoomControls) return false;
        if (this.supportMultiWindow != ((WebViewConfigUpdate) other).supportMultiWindow) return false;
        // Intrinsics.areEqual counts two nulls as equal, null against non-null as unequal, and
        // otherwise calls equals on the first string.
        if (!Intrinsics.areEqual(this.backgroundColor, ((WebViewConfigUpdate) other).backgroundColor)) return false;
        if (!Intrinsics.areEqual(this.customUserAgent, ((WebViewConfigUpdate) other).customUserAgent)) return false;
        if (this.playbackRequiresUserAction != ((WebViewConfigUpdate) other).playbackRequiresUserAction) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each field enters as 0 or 1 and the running value is multiplied by 31 before the next,
        // wrapping on int overflow. Example: with only supportMultiWindow true and both strings
        // null, result is 1 after that line, then 31, 961 and finally 29791.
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
        // A null string adds 0, as equals also accepts null strings.
        result = 31 * result + java.util.Objects.hashCode(backgroundColor);
        result = 31 * result + java.util.Objects.hashCode(customUserAgent);
        // Added last, so two updates differing only in this flag have hashes exactly 1 apart.
        result = 31 * result + (playbackRequiresUserAction ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // A null string prints as null, so a null field and the literal text null render alike
        // here even though equals tells them apart.
        return "WebViewConfigUpdate(" +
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
