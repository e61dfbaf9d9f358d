package com.draratix.android.sdk.webview;

/**
 * Provides view models by identifier.
 */
public interface ViewModelProvider {
    /**
     * Returns the view model for the given identifier.
     *
     * @param viewModelIdentifier identifier of the view model
     * @param placementName name of the placement
     * @return the view model
     */
    WebViewContainer getViewModel(String viewModelIdentifier, String placementName);
}
