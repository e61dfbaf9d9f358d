package com.draratix.android.sdk.presentation;

import com.draratix.android.sdk.placement.Ad;

/**
 * Resolves view model identifiers back to the ads they present.
 */
public interface ViewModelLookup {

    /**
     * Returns the ad associated with the given viewModelIdentifier.
     */
    Ad lookupViewModel(String viewModelIdentifier);
}
