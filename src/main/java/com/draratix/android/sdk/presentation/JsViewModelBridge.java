/*
 * Contract for a bridge to one script-side view model. It covers removal, property reads, event
 * publishing, error reporting and presenter registration, plus the identifier accessors it
 * inherits.
 */
package com.draratix.android.sdk.presentation;

import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

public interface JsViewModelBridge extends ViewModelIdentifiable {

    void removeViewModel();

    <T> T getProperty(String propertyName);

    Object publishEvent(String eventName, Map<String, ? extends Object> input);

    Object reportUnknownError(String message);

    void setPresenter(CoroutineScope presenter);

    void setWebViewPresenter(Object presenter);
}
