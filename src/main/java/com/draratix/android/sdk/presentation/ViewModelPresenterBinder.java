package com.draratix.android.sdk.presentation;

import a.v;

import com.draratix.android.sdk.placement.Placement;

/**
 * Binds view models to their respective presenters.
 */
public interface ViewModelPresenterBinder {

    /**
     * Binds the view model for the given placement to its presenter.
     */
    v bindPresenter(Placement data);
}
