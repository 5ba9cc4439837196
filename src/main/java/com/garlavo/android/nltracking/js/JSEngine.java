/*
 * Runs JavaScript through Mozilla Rhino with one engine per thread, loads scripts as named modules
 * and passes calls made by scripts back to Java. enter creates or reuses the thread's engine: it
 * enters a Rhino context, builds a standard scope, exposes an invoker to scripts as __INVOKER and
 * runs a small core script. exit leaves the context and drops the engine on the same thread.
 * require evaluates a script once per name, then stores the exported object in mModules as a
 * JSModule.
 */
package com.garlavo.android.nltracking.js;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JSEngine extends JS {
    /**
     * Supplies a Reader for each evaluation; evaluate closes the reader it receives once it is
     * done.
     */
    public static interface ReaderFactory {
        public Reader createReader() throws IOException;
    }

    public static class FileReaderFactory implements ReaderFactory {
        private final File mFile;

        public FileReaderFactory(File file) {
            mFile = file;
        }

        @SuppressLint("NewApi")
        @Override
        public Reader createReader() throws IOException {
            try {
                return new InputStreamReader(new FileInputStream(mFile));
            }
            catch (FileNotFoundException e) {
                throw new IOException(e);
            }
        }
    }

    public static class AssetReaderFactory implements ReaderFactory {
        private final String mFile;
        private final AssetManager mManager;

        public AssetReaderFactory(AssetManager manager, String file) {
            mFile = file;
            mManager = manager;
        }

        @Override
        public Reader createReader() throws IOException {
            return new InputStreamReader(mManager.open(mFile));
        }
    }
    
    /**
     * Wraps one stream given up front; evaluate closes the reader and, with it, this stream, so an
     * instance serves one evaluation.
     */
    public static class streamReaderFactory implements ReaderFactory {
        private final InputStream mIn;

        public streamReaderFactory(InputStream in) {
        	mIn = in;
        }

        @Override
        public Reader createReader() throws IOException {
            return new InputStreamReader(mIn);
        }
    }

    /**
     * Reached from scripts through __INVOKER. module is a module name or null for a global call. A
     * name with no loaded module is logged and the call is dropped. A module of any other type, a
     * non-string function, or parameters that are neither null nor a NativeObject go to onError,
     * which logs and throws IllegalArgumentException.
     */
    public class JSEngineInvoker {
        public final void invoke(Object module, Object function, Object parameters) {
            JSModule target;
            if (module == null) {
                target = null;
            } else if (module instanceof String) {
                // false means an unknown name is only looked up and never exported on demand.
                target = getModule((String) module, false);
                if (target == null) {
                    ERROR("No such module: " + module);
                    return;
                }
            } else {
                onError("Illegal module: " + module);
                return;
            }

            if (function == null || !(function instanceof String)) {
                onError("Illegal function name: " + function);
                return;
            }

            if (parameters == null || parameters instanceof NativeObject) {
                // Null parameters are wrapped as well, so onInvoke receives a JSObject instance in
                // either case.
                JSObject params = new JSObject((NativeObject) parameters);
                onInvoke(target, (String) function, params);
                return;
            }

            onError("Illegal parameters: " + parameters);
        }
    }

    /**
     * One engine per thread, because the Rhino context that enter and exit manage is bound to the
     * calling thread.
     */
    private static ThreadLocal<JSEngine> THREAD_LOCAL = new ThreadLocal<JSEngine>();
    private static final String CORE_SCRIPT;

    static {
        // Defines module with exports set to null. It also defines __EXPORT, which clears
        // module.exports and tags the exported object with its name in __MODULE before returning
        // it. __INVOKE turns a module object back into that name before forwarding to __INVOKER,
        // and that tag is what lets JSEngineInvoker find the module again.
        StringBuilder script = new StringBuilder();
        script.append("var module = {'exports': null};\n\n");
        script.append("function __EXPORT(name, target) {\n\n");
        script.append("    module.exports = null;\n\n");
        script.append("    if (target) {\n\n");
        script.append("        target.__MODULE = name;\n");
        script.append("    }\n\n");
        script.append("    return target;\n");
        script.append("}\n\n");
        script.append("function __INVOKE(target, func, params) {\n\n");
        script.append("    if (target) target = target.__MODULE;\n\n");
        script.append("    __INVOKER.invoke(target, func, params);\n");
        script.append("}");
        CORE_SCRIPT = script.toString();
        DEBUG(wrapScript(script).toString());
    }

    /**
     * Only the first call on a thread enters a Rhino context; a single exit ends it no matter how
     * many times enter was called.
     */
    public static JSEngine enter() {
        JSEngine current = THREAD_LOCAL.get();
        if (current == null) {
            current = new JSEngine(Context.enter());
            THREAD_LOCAL.set(current);
        }
        return current;
    }

    private final JSEngineInvoker mInvoker = new JSEngineInvoker();
    private final HashMap<String, JSModule> mModules = new HashMap<String, JSModule>();
    private final Scriptable mScope;
    private final Context mRhino;

    /**
     * The scope must exist before the core script runs, and initializeScope reads mInvoker, which
     * the field initializer has already set.
     */
    private JSEngine(Context rhino) {
        mRhino = initializeRhino(rhino);
        mScope = initializeScope(rhino);
        evaluate(CORE_SCRIPT);
    }

    public void exit() {
        Context.exit();
        THREAD_LOCAL.remove();
    }

    private Context initializeRhino(Context ctx) {
        ctx.setOptimizationLevel(-1);
        return ctx;
    }

    private Scriptable initializeScope(Context rhino) {
        Scriptable scope = rhino.initStandardObjects();
        ScriptableObject.putProperty(scope, "__INVOKER", Context.javaToJS(mInvoker, scope));
        return scope;
    }

    public Context myRhino() {
        return mRhino;
    }

    public Scriptable myScope() {
        return mScope;
    }

    /**
     * Allows export on demand, so a name that was never required can still be picked up from a
     * global of that name in the scope.
     */
    public JSModule getModule(String name) {
        return getModule(name, true);
    }

    /**
     * Does nothing if the name is already stored, so each named module runs once. With a null name
     * the lookup returns null, so the script runs on every call and nothing is exported.
     */
    public void require(String name, String script) {
        if (getModule(name, false) == null) {
            evaluate(script, name);
            export(name);
        }
    }

    public void require(String script) {
        require((String) null, script);
    }

    public void require(AssetManager manager, String file) {
        require(null, manager, file);
    }

    public void require(String name, File file) {
        require(name, new FileReaderFactory(file));
    }

    public void require(File file) {
        require(null, file);
    }

    public void require(String name, AssetManager manager, String file) {
        require(name, new AssetReaderFactory(manager, file));
    }
    
    public void require(String name, InputStream in) {
        require(name, new streamReaderFactory(in));
    }

    /**
     * I/O failures are printed and not rethrown, and export is then skipped; script errors raised
     * by Rhino are not caught here.
     */
    public void require(String name, ReaderFactory factory) {
        if (getModule(name, false) == null) {
            try {
                evaluate(factory);
                export(name);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void require(ReaderFactory factory) {
        require(null, factory);
    }

    public Object evaluate(String script) {
        return evaluate(script, null);
    }

    private Object evaluate(String script, String name) {
        return mRhino.evaluateString(mScope, script, name, 1, null);
    }

    public Object evaluate(File file) throws IOException {
        return evaluate(new FileReaderFactory(file), null);
    }

    public Object evaluate(ReaderFactory factory) throws IOException {
        return evaluate(factory, null);
    }

    /**
     * The reader is closed in finally even when evaluation throws; a failure to close is only
     * printed.
     */
    private Object evaluate(ReaderFactory factory, String name) throws IOException {
        Reader reader = null;
        try {
            reader = factory.createReader();
            return mRhino.evaluateReader(mScope, reader, name, 1, null);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For name foo the generated call is __EXPORT('foo', typeof foo != 'undefined' ? foo :
     * module.exports);, so a global with the module's name takes priority over module.exports.
     */
    private JSModule export(String name) {
        JSModule module = null;
        if (name != null) {
            StringBuilder script = new StringBuilder();
            script.append("__EXPORT('");
            script.append(name);
            script.append("', typeof ");
            script.append(name);
            script.append(" != 'undefined' ? ");
            script.append(name);
            script.append(" : module.exports);");
            String invocation = script.toString();

            DEBUG(wrapScript(script).toString());

            Object export = evaluate(invocation, name);
            // A result that is not a script object, such as a primitive or undefined, is not
            // stored and null is returned, so a later public getModule call attempts the export
            // again.
            if (!(export instanceof Scriptable) || (export instanceof Undefined)) {
                ERROR("[FAILED TO EXPORT MOUDLE] " + name + "is undefined.");

                return null;
            }

            module = new JSModule(this, name, (Scriptable) export);
            mModules.put(name, module);

            INFO("[EXPORT MOUDLE SUCCESSFULLY] " + module);
        }
        return module;
    }

    /**
     * A null name yields null; otherwise the cache is checked first, and export runs only when
     * allowed and nothing is cached.
     */
    private JSModule getModule(String name, boolean allowExport) {
        JSModule module = null;
        if (name != null) {
            module = mModules.get(name);
            if (module == null && allowExport) {
                module = export(name);
            }
        }
        return module;
    }

    private void onError(String message) throws IllegalArgumentException {
        ERROR(message);
        throw new IllegalArgumentException(message);
    }

    /**
     * Only logs the call; module is null for a global __INVOKE, and otherwise its name is included
     * in the message.
     */
    private void onInvoke(JSModule module, String function, JSObject parameters) {
        if (module == null) {
            StringBuilder message = new StringBuilder();
            message.append("GLOBAL_INVOKE:\n");

            appendFunction(message, function);
            appendParameters(message, parameters);

            DEBUG(message.toString());
        }
        else {
            StringBuilder message = new StringBuilder();
            message.append("MODULE_INVOKE (");
            message.append(module.myName());
            message.append("):\n");

            appendFunction(message, function);
            appendParameters(message, parameters);

            DEBUG(message.toString());
        }
    }

    private static void appendFunction(StringBuilder message, String function) {
        message.append("    function: ");
        message.append(function);
    }

    /**
     * Writes each parameter on its own indented line as 'key': value, in the order entrySet yields
     * them.
     */
    private static void appendParameters(StringBuilder message, JSObject parameters) {
        message.append("\n    parameters: ");
        for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
            message.append("\n        '");
            message.append(entry.getKey());
            message.append("': ");
            message.append(entry.getValue());
        }
    }
}
