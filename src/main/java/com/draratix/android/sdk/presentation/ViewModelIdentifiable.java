/*
 * Read and write access to the identifier that addresses a view model.
 */
package com.draratix.android.sdk.presentation;

public interface ViewModelIdentifiable {

    void setViewModelIdentifier(String viewModelIdentifier);

    String getViewModelIdentifier();
}
