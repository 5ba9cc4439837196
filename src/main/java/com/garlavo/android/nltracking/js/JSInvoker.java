/*
 * Checks that the module name is null or a String and that the function name is a String, then
 * passes all three values to onInvoke. onError throws IllegalArgumentException unless a subclass
 * overrides it.
 */
package com.garlavo.android.nltracking.js;

public abstract class JSInvoker {
    public final void invoke(Object target, Object function, Object parameters) {
        if (target != null && !(target instanceof String)) {
            onError("Illegal module: " + target);
        }

        if (function == null || !(function instanceof String)) {
            onError("Illegal function name: " + function);
        }

        onInvoke((String) target, (String) function, parameters);
    }

    protected void onError(String message) {
        throw new IllegalArgumentException(message);
    }

    protected abstract void onInvoke(String target, String function, Object parameters);
}
