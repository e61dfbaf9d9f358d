// Stands in for com.koushikdutta.quack.JavaScriptObject (a script object seen from Java), handing each call on to Mozilla Rhino.
package com.koushikdutta.quack;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A script object or function held by Java. Each call enters a Rhino Context on the calling thread
 * and takes the owning QuackContext's lock, as QuackContext.evaluate does.
 */
public final class JavaScriptObject {
    final QuackContext quackContext;
    final Scriptable scriptable;

    JavaScriptObject(QuackContext quackContext, Scriptable scriptable) {
        this.quackContext = quackContext;
        this.scriptable = scriptable;
    }

    /** Sets a property; a Java object set here is callable from scripts. Null removes the property. */
    public void set(String key, Object value) {
        synchronized (quackContext) {
            Context context = quackContext.enter();
            try {
                if (value == null) {
                    ScriptableObject.deleteProperty(scriptable, key);
                } else {
                    ScriptableObject.putProperty(scriptable, key, quackContext.toScript(value));
                }
            } finally {
                Context.exit();
            }
        }
    }

    public Object get(String key) {
        synchronized (quackContext) {
            Context context = quackContext.enter();
            try {
                return quackContext.toJava(ScriptableObject.getProperty(scriptable, key));
            } finally {
                Context.exit();
            }
        }
    }

    /** Calls this object as a function, with the global object as this. */
    public Object call(Object... args) {
        synchronized (quackContext) {
            Context context = quackContext.enter();
            try {
                Object[] scriptArgs = new Object[args == null ? 0 : args.length];
                for (int i = 0; i < scriptArgs.length; i++) {
                    scriptArgs[i] = quackContext.toScript(args[i]);
                }
                Scriptable scope = quackContext.scope();
                return quackContext.toJava(((Function) scriptable).call(context, scope, scope, scriptArgs));
            } finally {
                Context.exit();
            }
        }
    }

    @Override
    public String toString() {
        synchronized (quackContext) {
            quackContext.enter();
            try {
                return Context.toString(scriptable);
            } finally {
                Context.exit();
            }
        }
    }
}
