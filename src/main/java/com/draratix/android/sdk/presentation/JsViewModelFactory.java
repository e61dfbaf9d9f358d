/*
 * Static helpers that create JsViewModel instances whose removal calls
 * ViewModelController.removeViewModel. Two helpers use the given identifier directly.
 * bindBannerViewModel instead asks the script engine to bind a banner for the placement and uses
 * the response as the identifier.
 */
package com.draratix.android.sdk.presentation;

import kotlin.jvm.internal.Intrinsics;

import com.draratix.android.sdk.core.js.ScriptEngine;

import org.json.JSONObject;

public final class JsViewModelFactory {

    public static final JsViewModel createViewModelController(ScriptEngine jsEngine,
                                                              String viewModelIdentifier) {
        Intrinsics.checkNotNullParameter(jsEngine, "jsEngine");
        Intrinsics.checkNotNullParameter(viewModelIdentifier, "viewModelIdentifier");
        return new JsViewModel(jsEngine, viewModelIdentifier, "ViewModelController.removeViewModel");
    }

    public static final JsViewModel bindBannerViewModel(ScriptEngine jsEngine,
                                                        String placementName) {
        Intrinsics.checkNotNullParameter(jsEngine, "jsEngine");
        Intrinsics.checkNotNullParameter(placementName, "placementName");
        // JSONObject.quote turns the placement name into a quoted, escaped string literal. The
        // cast requires the engine to return a String or null.
        String response = (String) jsEngine.evaluateForResponse("HYPRPresentationController.bindBannerViewModel(" + JSONObject.quote(placementName) + ");");
        // A null response becomes an empty identifier, because the JsViewModel constructor rejects
        // a null identifier.
        if (response == null) {
            response = "";
        }

        return new JsViewModel(jsEngine, response, "ViewModelController.removeViewModel");
    }

    public static final JsViewModel createViewModelForIdentifier(ScriptEngine jsEngine,
                                                                 String viewModelIdentifier) {
        Intrinsics.checkNotNullParameter(jsEngine, "jsEngine");
        Intrinsics.checkNotNullParameter(viewModelIdentifier, "viewModelIdentifier");
        return new JsViewModel(jsEngine, viewModelIdentifier, "ViewModelController.removeViewModel");
    }
}
