/*
 * Wraps one script-side view model, addressed by its identifier, and turns Java calls into script
 * text that the ScriptEngine evaluates. Property reads and error reports go through
 * ViewModelController.getViewModel, while events go through ViewModelController.publishEvent. The
 * two presenter setters register the presenter as an engine global and pass that global's name to
 * the script view model. removeViewModel drops the global named by the last setter call and, if a
 * remove function was given, asks the script side to discard the view model.
 */
package com.draratix.android.sdk.presentation;

import kotlin.jvm.internal.Intrinsics;

import com.draratix.android.sdk.core.js.ScriptEngine;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsViewModel implements JsViewModelBridge {
    public final ScriptEngine jsEngine;
    public String viewModelIdentifier;
    /**
     * Name of a script function that is called with the identifier on removal. When it is null,
     * that call is skipped.
     */
    public final String removeFunctionName;
    /**
     * Global name of the most recently registered presenter. It stays at its initial value until
     * setPresenter or setWebViewPresenter runs.
     */
    public String presenterName;

    public JsViewModel(ScriptEngine jsEngine,
                                        String viewModelIdentifier,
                                        String removeFunctionName) {
        Intrinsics.checkNotNullParameter(jsEngine, "jsEngine");
        Intrinsics.checkNotNullParameter(viewModelIdentifier, "viewModelIdentifier");
        this.jsEngine = jsEngine;
        this.viewModelIdentifier = viewModelIdentifier;
        this.removeFunctionName = removeFunctionName;
        this.presenterName = "";
    }

    @Override
    public final void setViewModelIdentifier(String viewModelIdentifier) {
        Intrinsics.checkNotNullParameter(viewModelIdentifier, "<set-?>");
        this.viewModelIdentifier = viewModelIdentifier;
    }

    @Override
    public final String getViewModelIdentifier() {
        return this.viewModelIdentifier;
    }

    @Override
    public final Object reportUnknownError(String error) {
        String eventName = "unknownErrorOccurred";
        Intrinsics.checkNotNullParameter(eventName, "method");
        // With a null error the script method is called with no arguments. Otherwise
        // JSONObject.quote wraps the message in double quotes and escapes it, so quotes or
        // backslashes inside the message still yield a valid string literal.
        String script = error == null ? "ViewModelController.getViewModel('" + viewModelIdentifier + "')." + eventName + "();" : ("ViewModelController.getViewModel('" + viewModelIdentifier + "')." + eventName + "(" + JSONObject.quote(error) + ");");
        return this.jsEngine.evaluateForResponse(script);
    }

    @Override
    public final void removeViewModel() {
        // The presenter global is dropped first, and the script removal call runs only when a
        // function name was supplied.
        this.jsEngine.removeGlobal(this.presenterName);
        if (removeFunctionName != null) {
            this.jsEngine.evaluateForResponse(removeFunctionName + "('" + viewModelIdentifier + "');");
        }
    }

    @Override
    public final <T> T getProperty(String propertyName) {
        Intrinsics.checkNotNullParameter(propertyName, "property");
        // propertyName is inserted unchanged, so it must be a valid script member name. The
        // unchecked cast leaves the caller to choose a T that matches what the engine returns.
        String script = "ViewModelController.getViewModel('" + viewModelIdentifier + "')." + propertyName + ";";
        return (T) jsEngine.evaluateForResponse(script);
    }

    @Override
    public final Object publishEvent(String eventName, Map<String, ? extends Object> input) {
        String script;
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        // Null values are dropped so they never reach the JSON. For example, {a=1, b=null} becomes
        // [{"a":1}] and produces ViewModelController.publishEvent('id', 'ev', [{"a":1}]).
        Map<String, Object> filteredInput = null;
        if (input != null) {
            filteredInput = new LinkedHashMap();
            for (Map.Entry<String, ? extends Object> entry : input.entrySet()) {
                if (entry.getValue() != null) {
                    filteredInput.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // The filtered map is wrapped in a one-element array so the script receives it as a single
        // argument. A null input map produces an empty array instead.
        String inputJson = filteredInput != null ? new JSONArray().put(new JSONObject(filteredInput)).toString() : "[]";
        script = "ViewModelController.publishEvent('" + viewModelIdentifier + "', '" + eventName + "', " + inputJson + ");";
        return jsEngine.evaluateForResponse(script);
    }

    @Override
    public final void setPresenter(CoroutineScope presenter) {
        // The global name comes from the presenter's hash code, e.g. DraraTixNative12345. A later
        // presenter overwrites presenterName, so removeViewModel clears only the latest global.
        this.presenterName = ("DraraTixNative" + presenter.hashCode());
        this.jsEngine.setGlobal(this.presenterName, presenter);
        String script = "ViewModelController.getViewModel('" + viewModelIdentifier + "').setPresenter(" + presenterName + ");";
        this.jsEngine.evaluateForResponse(script);
    }

    @Override
    public final void setWebViewPresenter(Object presenter) {
        // Uses the same naming and registration as setPresenter, but accepts any object and hands
        // it to the script through setWebViewPresenter.
        this.presenterName = ("DraraTixNative" + presenter.hashCode());
        this.jsEngine.setGlobal(this.presenterName, presenter);
        String script = "ViewModelController.getViewModel('" + viewModelIdentifier + "').setWebViewPresenter(" + presenterName + ");";
        this.jsEngine.evaluateForResponse(script);
    }
}
