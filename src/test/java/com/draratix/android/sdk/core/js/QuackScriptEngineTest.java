/*
 * Checks the script engine by itself: evaluating expressions, exposing a Java object to scripts as
 * a global, defining script globals from source, and passing each script error to registered
 * listeners. Every failing call adds exactly one error, and removing a global makes later script
 * calls that use it fail.
 */
package com.draratix.android.sdk.core.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuackScriptEngineTest {

    /** A native object that scripts call, as the SDK's controllers are called. */
    public static class Recorder {
        /**
         * Public so scripts can call the object; each call records its argument in order.
         */
        public final List<String> calls = new ArrayList<>();

        public void onPlacementsReceived(String json) {
            calls.add(json);
        }
    }

    @Test
    public void evaluatesGlobalsAndReportsErrors() {
        QuackScriptEngine engine = ScriptEngineFactory.create();
        List<String> errors = new ArrayList<>();
        engine.addListener(errors::add);

        // Results come back as a Number, so the check converts to double instead of assuming one
        // numeric type.
        assertEquals(3.0, ((Number) engine.evaluateForResponse("1 + 2")).doubleValue(), 0.0);

        Recorder recorder = new Recorder();
        engine.setGlobal("HYPRInitListener", recorder);
        engine.insertGlobal("Controller", "{ init: function() { HYPRInitListener.onPlacementsReceived('[1]'); } }");
        engine.evaluate("Controller.init();");
        assertEquals(List.of("[1]"), recorder.calls);

        // Calling an undefined member and reading an undefined name add one error each, and
        // evaluateForResponse returns null when it fails.
        engine.evaluate("Controller.missing();");
        assertNull(engine.evaluateForResponse("undefinedName.x"));
        assertEquals(2, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("HyprEvalError"));

        engine.removeGlobal("HYPRInitListener");
        // With the global gone, init throws inside the script, so no call is recorded and a third
        // error is reported.
        engine.evaluate("Controller.init();");
        assertEquals(1, recorder.calls.size());
        assertEquals(3, errors.size());
    }
}
