/*
 * Runs JavaScript through a single Quack context that is created in the constructor, behind the
 * ScriptEngine interface. evaluate, evaluateForResponse and insertGlobal wrap the caller's code in
 * a JavaScript try/catch that turns a thrown error into a string containing "HyprEvalError". The
 * Java side then detects that marker and rethrows it, so JavaScript errors and Java exceptions
 * share one catch path. That path logs the failure and passes a message to each registered
 * JsEngineCallback through onInitializationError. If context creation failed, the context stays
 * null, and the methods do nothing or return null or false.
 */
package com.draratix.android.sdk.core.js;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.draratix.android.sdk.analytics.ClientErrorControllerImpl;
import com.draratix.android.sdk.utility.Logger;
import com.koushikdutta.quack.JavaScriptObject;
import com.koushikdutta.quack.QuackContext;

import java.util.ArrayList;

public final class QuackScriptEngine
        implements ScriptEngine {
    /**
     * Catches Error rather than Exception, so a failure inside QuackContext.create that surfaces
     * as an Error leaves context null instead of failing construction.
     */
    public QuackScriptEngine() {
        QuackContext quackContext;
        try {
            quackContext = QuackContext.create();
        } catch (Error error) {
            Logger.e("Error creating context: " + error);
            quackContext = null;
        }
        this.context = quackContext;
        this.listeners = new ArrayList();
    }

    /**
     * Null when creation failed; every method checks it before touching the engine.
     */
    public final QuackContext context;
    /**
     * Holds JsEngineCallback instances and is not synchronized. The error paths iterate a copy, so
     * a callback that adds or removes listeners during notification does not disturb the loop.
     */
    public final ArrayList listeners;

    @Override
    public final void addListener(JsEngineCallback listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Duplicates are kept, so a listener added twice is notified twice, and a single
        // removeListener only drops the first occurrence.
        this.listeners.add(listener);
    }

    @Override
    public final void close() {
        QuackContext quackContext = this.context;
        if (quackContext != null) {
            quackContext.close();
        }
    }

    @Override
    public final void evaluate(String script) {
        Intrinsics.checkNotNullParameter(script, "script");
        try {
            String message = "evaluate " + script;
            Intrinsics.checkNotNullParameter(message, "message");
            // The script is spliced in as statements inside the try block, so the completion value
            // is undefined unless it throws. For example, an undefined call yields "HyprEvalError
            // ReferenceError: ...". trimIndent strips the template's common indentation.
            String preparedScript = StringsKt.trimIndent("\n          var response = undefined;\n          try {\n            " + script + "\n          } catch (error) {\n            response = \"HyprEvalError \" + error;\n          }\n          response;\n        ");
            QuackContext quackContext = this.context;
            Object evaluated;
            if (quackContext != null) {
                evaluated = quackContext.evaluate(preparedScript);
            } else {
                evaluated = null;
            }
            // The wrapped script reports JS errors as a result containing "HyprEvalError"
            boolean isError = false;
            String evaluatedString;
            // The check is case-sensitive (ignoreCase false) and matches the marker anywhere in
            // the result's string form.
            if (evaluated != null && (evaluatedString = evaluated.toString()) != null
                    && StringsKt.contains(evaluatedString, "HyprEvalError", false)) {
                isError = true;
            }

            if (isError) {
                // Rethrowing routes JavaScript errors into the same catch block as Java exceptions
                // from the engine.
                throw new Exception(evaluated.toString());
            }
        } catch (Exception exception) {
            Logger.e("Evaluate " + script + " failed with exception " + exception, exception);
            for (JsEngineCallback jSEngineCallback : (Iterable<JsEngineCallback>) new ArrayList(this.listeners)) {
                // When the exception carries no message, the stack trace array rendered by
                // Arrays.toString is sent instead, so listeners always receive a string.
                String errorMessage = exception.getLocalizedMessage();
                if (errorMessage == null) {
                    String stackTrace = java.util.Arrays.toString(exception.getStackTrace());
                    jSEngineCallback.onInitializationError(stackTrace);
                } else {
                    Intrinsics.checkNotNullExpressionValue(errorMessage, "exception.localizedMessa\u2026ion.stackTrace.toString()");
                    jSEngineCallback.onInitializationError(errorMessage);
                }
            }
        }
    }

    @Override
    public final Object evaluateForResponse(String script) {
        Intrinsics.checkNotNullParameter(script, "script");
        try {
            String message = "evaluateScriptForResponse " + script;
            Intrinsics.checkNotNullParameter(message, "message");
            // The script is placed after "response =", so it must be a single expression whose
            // value becomes the result. Any result containing the marker, even a string the script
            // itself returns, is treated as a failure.
            String preparedScript = StringsKt.trimIndent("\n          var response = undefined;\n          try {\n            response = " + script + "\n          } catch (error) {\n            response = \"HyprEvalError \" + error;\n          }\n          response;\n        ");
            QuackContext quackContext = this.context;
            Object response;
            if (quackContext != null) {
                response = quackContext.evaluate(preparedScript);
            } else {
                response = null;
            }
            // The wrapped script reports JS errors as a result containing "HyprEvalError"
            boolean isError = false;
            String responseString;
            if (response != null && (responseString = response.toString()) != null
                    && StringsKt.contains(responseString, "HyprEvalError", false)) {
                isError = true;
            }

            if (isError) {
                throw new Exception(response.toString());
            }

            // Returns the value Quack produced, or null when no context exists.
            return response;
        } catch (Exception exception) {
            Logger.e("evaluateScriptForResponse " + script + " failed with exception " + exception, exception);
            for (JsEngineCallback jSEngineCallback : (Iterable<JsEngineCallback>) new ArrayList(this.listeners)) {
                String errorMessage = exception.getLocalizedMessage();
                if (errorMessage == null) {
                    String stackTrace = java.util.Arrays.toString(exception.getStackTrace());
                    jSEngineCallback.onInitializationError(stackTrace);
                } else {
                    Intrinsics.checkNotNullExpressionValue(errorMessage, "exception.localizedMessa\u2026ion.stackTrace.toString()");
                    jSEngineCallback.onInitializationError(errorMessage);
                }

            }
            // Failure also returns null, so callers cannot tell a failed evaluation from a null
            // result without a listener.
            return null;
        }
    }

    /**
     * No work is needed here because the context is ready once the constructor returns.
     */
    @Override
    public final void initialize() {
    }

    @Override
    public final void insertGlobal(String constant, String constructor) {
        Intrinsics.checkNotNullParameter(constant, "constant");
        Intrinsics.checkNotNullParameter(constructor, "constructor");
        try {
            String message = "insertGlobal " + constant;
            Intrinsics.checkNotNullParameter(message, "message");
            // Evaluates the constructor expression inside try. It then declares the const named by
            // constant in every case, bound to undefined if construction threw. The script's
            // completion value is errorResponse, which is undefined on success and the marker
            // string on failure.
            String preparedScript = StringsKt.trimIndent("\n          var constructorResponse = undefined;\n          var errorResponse = undefined;\n          try {\n            constructorResponse = " + constructor + ";\n          } catch (error) {\n            errorResponse = \"HyprEvalError \" + error;\n          }\n          const " + constant + " = constructorResponse;\n          errorResponse;\n        ");
            QuackContext quackContext = this.context;
            Object evaluated;
            if (quackContext != null) {
                evaluated = quackContext.evaluate(preparedScript);
            } else {
                evaluated = null;
            }
            // The wrapped script reports JS errors as a result containing "HyprEvalError"
            boolean isError = false;
            String evaluatedString;
            if (evaluated != null && (evaluatedString = evaluated.toString()) != null
                    && StringsKt.contains(evaluatedString, "HyprEvalError", false)) {
                isError = true;
            }

            if (isError) {
                throw new Exception(evaluated.toString());
            }
        } catch (Exception exception) {
            // Logs only the constant name, not the constructor source.
            Logger.e("insertGlobal " + constant + " failed with exception " + exception, exception);
            for (JsEngineCallback jSEngineCallback : (Iterable<JsEngineCallback>) new ArrayList(this.listeners)) {
                String errorMessage = exception.getLocalizedMessage();
                if (errorMessage == null) {
                    String stackTrace = java.util.Arrays.toString(exception.getStackTrace());
                    jSEngineCallback.onInitializationError(stackTrace);
                } else {
                    Intrinsics.checkNotNullExpressionValue(errorMessage, "exception.localizedMessa\u2026ion.stackTrace.toString()");
                    jSEngineCallback.onInitializationError(errorMessage);
                }
            }
        }
    }

    @Override
    public final boolean loadSharedCode(String script) {
        Intrinsics.checkNotNullParameter(script, "script");
        QuackContext quackContext = this.context;
        // Stays false when the context is missing or evaluation throws; only a completed evaluate
        // sets it true.
        boolean jsCodeLoaded = false;
        if (quackContext != null) {
            try {
                // Runs the script unwrapped and discards its value, so only errors Quack raises as
                // Java exceptions count as failures.
                quackContext.evaluate(script);
                jsCodeLoaded = true;
            } catch (Exception exception) {
                Logger.e("Error loading shared code", exception);
                for (JsEngineCallback jSEngineCallback : (Iterable<JsEngineCallback>) new ArrayList(this.listeners)) {
                    String errorMessage = exception.getLocalizedMessage();
                    if (errorMessage == null) {
                        String stackTrace = java.util.Arrays.toString(exception.getStackTrace());
                        jSEngineCallback.onInitializationError(stackTrace);
                    } else {
                        Intrinsics.checkNotNullExpressionValue(errorMessage, "exception.localizedMessa\u2026ion.stackTrace.toString()");
                        jSEngineCallback.onInitializationError(errorMessage);
                    }
                }
            }
        } else {
            // Unlike the other failure paths, this one does not notify listeners.
            Logger.e("There was an error creating the JS Interpreter");
        }
        return jsCodeLoaded;
    }

    @Override
    public final void removeGlobal(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        QuackContext quackContext = this.context;
        if (quackContext != null) {
            JavaScriptObject globalObject = quackContext.getGlobalObject();
            if (globalObject != null) {
                // Assigns null rather than deleting the property.
                globalObject.set(name, null);
            }
        }
    }

    @Override
    public final void removeListener(JsEngineCallback listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listeners.remove(listener);
    }

    public final void setConfig(ClientErrorControllerImpl config) {
    }

    @Override
    public final void setGlobal(String name, Object obj) {
        // obj must be non-null; use removeGlobal to clear a name.
        Intrinsics.checkNotNullParameter(obj, "obj");
        Intrinsics.checkNotNullParameter(name, "name");
        QuackContext quackContext = this.context;
        if (quackContext != null) {
            JavaScriptObject globalObject = quackContext.getGlobalObject();
            if (globalObject != null) {
                globalObject.set(name, obj);
            }
        }
    }
}
