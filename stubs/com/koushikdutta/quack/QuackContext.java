// Stands in for com.koushikdutta.quack.QuackContext (a native JavaScript engine), handing each call on to Mozilla Rhino.
package com.koushikdutta.quack;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrapFactory;

/**
 * One script world: a single shared global scope. A Rhino Context belongs to one thread, so every
 * call enters a Context on the calling thread and exits it afterwards; calls from several threads
 * take turns on this object's lock (a script that calls back into Java on the same thread may
 * re-enter).
 */
public final class QuackContext implements AutoCloseable {
    private final ContextFactory factory = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context context = super.makeContext();
            // Interpreted: no generated classes, so it also runs under class loaders that cannot define them.
            context.setOptimizationLevel(-1);
            context.setLanguageVersion(Context.VERSION_ES6);
            WrapFactory wrapFactory = new WrapFactory();
            // Strings, numbers and booleans returned by Java methods reach scripts as script values.
            wrapFactory.setJavaPrimitiveWrap(false);
            context.setWrapFactory(wrapFactory);
            return context;
        }
    };
    private final ScriptableObject scope;
    private boolean closed;

    private QuackContext() {
        Context context = factory.enterContext();
        try {
            scope = context.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static QuackContext create() {
        return new QuackContext();
    }

    /**
     * Runs the script in the shared scope and returns its completion value as a Java value:
     * undefined/null as null, strings, numbers and booleans as String/Double/Boolean, wrapped Java
     * objects as themselves and script objects or functions as JavaScriptObject.
     */
    public synchronized Object evaluate(String script) {
        if (closed) {
            throw new IllegalStateException("QuackContext is closed");
        }
        Context context = enter();
        try {
            return toJava(context.evaluateString(scope, script, "script", 1, null));
        } finally {
            Context.exit();
        }
    }

    public synchronized JavaScriptObject getGlobalObject() {
        return closed ? null : new JavaScriptObject(this, scope);
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    Context enter() {
        return factory.enterContext();
    }

    ScriptableObject scope() {
        return scope;
    }

    /** Turns a value coming out of a script into the Java value callers work with. */
    Object toJava(Object value) {
        if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
            return null;
        }
        if (value instanceof NativeJavaObject) {
            return ((NativeJavaObject) value).unwrap();
        }
        if (value instanceof ConsString || value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number && !(value instanceof Double)) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Scriptable) {
            return new JavaScriptObject(this, (Scriptable) value);
        }
        return value;
    }

    /** Turns a Java value going into a script into a script value (Context must be entered). */
    Object toScript(Object value) {
        if (value instanceof JavaScriptObject) {
            return ((JavaScriptObject) value).scriptable;
        }
        return Context.javaToJS(value, scope);
    }
}
