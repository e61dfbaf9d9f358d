package com.draratix.android.sdk.presentation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import com.draratix.android.sdk.placement.Placement;

/**
 * Binds view models to their respective presenters.
 */
public interface ViewModelPresenterBinder {

    /**
     * Binds the view model for the given placement to its presenter.
     */
    Object bindPresenter(Placement data, Continuation<? super Unit> continuation);
}
