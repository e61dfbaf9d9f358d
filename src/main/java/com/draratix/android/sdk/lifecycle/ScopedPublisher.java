/*
 * Adapter that passes each JsViewModelBridge call unchanged to the wrapped publisher and takes its
 * coroutine context from the given scope. A lifecycle event becomes a published bridge event, so
 * onLifecycleEvent("resumed") calls publishEvent("onLifecycleEvent", {event=resumed}). It keeps no
 * state beyond the two references, so the view-model identifier and presenters live only in
 * publisher.
 */
package com.draratix.android.sdk.lifecycle;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import com.draratix.android.sdk.presentation.JsViewModelBridge;

import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

public final class ScopedPublisher implements LifecycleObserver, JsViewModelBridge, CoroutineScope {
    public final CoroutineScope scope;
    public final JsViewModelBridge publisher;

    public ScopedPublisher(JsViewModelBridge publisher, CoroutineScope scope) {
        Intrinsics.checkNotNullParameter(publisher, "publisher");
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.publisher = publisher;
        this.scope = scope;
    }

    @Override
    public final Object publishEvent(String eventName, Map<String, ? extends Object> properties) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        // Returns whatever publisher returns; properties is not null-checked and is handed on as
        // given.
        return this.publisher.publishEvent(eventName, properties);
    }

    @Override
    public final void onLifecycleEvent(String event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // The result of publishEvent is discarded, and mapOf with one pair yields a single-entry
        // map keyed "event".
        publishEvent("onLifecycleEvent", MapsKt.mapOf(TuplesKt.to("event", event)));
    }

    @Override
    public final void removeViewModel() {
        this.publisher.removeViewModel();
    }

    @Override
    public final void setWebViewPresenter(Object nativeObject) {
        Intrinsics.checkNotNullParameter(nativeObject, "nativeObject");
        this.publisher.setWebViewPresenter(nativeObject);
    }

    @Override
    public final void setPresenter(CoroutineScope nativeObject) {
        Intrinsics.checkNotNullParameter(nativeObject, "nativeObject");
        this.publisher.setPresenter(nativeObject);
    }

    @Override
    public final String getViewModelIdentifier() {
        return this.publisher.getViewModelIdentifier();
    }

    @Override
    public final Object reportUnknownError(String method) {
        Intrinsics.checkNotNullParameter("unknownErrorOccurred", "method");
        return this.publisher.reportUnknownError(method);
    }

    @Override
    public final void setViewModelIdentifier(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.publisher.setViewModelIdentifier(str);
    }

    @Override
    public final <T> T getProperty(String property) {
        Intrinsics.checkNotNullParameter(property, "property");
        // T is unchecked: the caller's expected type decides the cast, and a mismatch shows up as
        // a ClassCastException where the value is used.
        return this.publisher.getProperty(property);
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        // Coroutines launched on this adapter get scope's job as their parent, so cancelling scope
        // cancels them too.
        return this.scope.getCoroutineContext();
    }
}
