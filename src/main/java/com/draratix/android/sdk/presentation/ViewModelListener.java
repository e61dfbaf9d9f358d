package com.draratix.android.sdk.presentation;

import a.v;

/**
 * Callbacks a view model raises for visibility, readiness, closing and errors.
 */
public interface ViewModelListener {

    v onVisibilityChanged(boolean visible);

    v onReady();

    v onClosed();

    v onError(String error);
}
