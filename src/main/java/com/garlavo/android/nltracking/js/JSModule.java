/*
 * Wraps one exported script object together with the engine that produced it, so Java code can
 * read its properties and call its functions by name.
 */
package com.garlavo.android.nltracking.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSModule extends JS {
    private final String mName;
    private final JSEngine mEngine;
    private final Scriptable mScriptable;

    JSModule(JSEngine engine, String name, Scriptable scriptable) {
        mName = name;
        mEngine = engine;
        mScriptable = scriptable;
    }

    public String myName() {
        return mName;
    }

    public JSEngine myEngine() {
        return mEngine;
    }

    public Object filed(String name) {
        Scriptable scope = mScriptable;
        return convert(scope.get(name, scope));
    }

    /**
     * Replaces any JSWrapper argument with its raw value in the caller's own array. It then calls
     * the named property, which must hold a function for the cast to succeed, with the module
     * object as both scope and this, using the engine's thread-bound context.
     */
    public Object function(String name, Object... parameters) {
        for (int i = 0; i < parameters.length; i++) {
            Object o = parameters[i];
            if (o instanceof JSWrapper) {
                parameters[i] = ((JSWrapper) o).raw();
            }
        }

        Context rhino = mEngine.myRhino();
        Scriptable scope = mScriptable;

        Function fun = (Function) scope.get(name, scope);
        return convert(fun.call(rhino, scope, scope, parameters));
    }

    @Override
    public String toString() {
        return mName + " [" + mScriptable.getClass().getSimpleName() + "/" + mScriptable.getClassName() + "]";
    }
}
