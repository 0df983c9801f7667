// Stand-in for J2V8's V8 runtime: runs scripts on Rhino (interpreted, ES6) in one global scope per runtime.
package com.eclipsesource.v8;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class V8 extends V8Object {
    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setInterpretedMode(true);
            return cx;
        }
    };
    private static final V8Object UNDEFINED_VALUE = new V8Object.UndefinedValue();

    private final List<ReferenceHandler> handlers = new ArrayList<>();
    private int references;

    private V8(Scriptable scope) {
        super(null, scope);
        v8 = this;
    }

    public static V8 createV8Runtime() {
        try (Context cx = FACTORY.enterContext()) {
            return new V8(cx.initStandardObjects());
        }
    }

    public static V8Value getUndefined() {
        return UNDEFINED_VALUE;
    }

    /**
     * Here a script that fails to compile or throws reaches the caller as Rhino's own exception,
     * whereas J2V8 throws V8ScriptCompilationException or V8ScriptExecutionException.
     */
    public Object executeScript(String script) {
        Scriptable scope = scope();
        return run(cx -> toJava(cx.evaluateString(scope, script, "script", 1, null)));
    }

    /** Ends the runtime; with reportMemoryLeaks, handles that are still open make it throw. */
    public void release(boolean reportMemoryLeaks) {
        if (released) return;
        released = true;
        if (reportMemoryLeaks && references > 0) {
            throw new IllegalStateException(references + " Object(s) still exist in runtime");
        }
    }

    @Override
    public void close() {
        release(true);
    }

    public synchronized void addReferenceHandler(ReferenceHandler handler) {
        handlers.add(handler);
    }

    public synchronized void removeReferenceHandler(ReferenceHandler handler) {
        handlers.remove(handler);
    }

    synchronized void track(V8Value value) {
        references++;
        for (ReferenceHandler h : new ArrayList<>(handlers)) h.v8HandleCreated(value);
    }

    synchronized void untrack(V8Value value) {
        references--;
        for (ReferenceHandler h : new ArrayList<>(handlers)) h.v8HandleDisposed(value);
    }

    Scriptable scope() {
        if (released) throw new IllegalStateException("Runtime released");
        return (Scriptable) js;
    }

    interface Op<T> {
        T run(Context cx);
    }

    /** Runs op with a Rhino context entered on the calling thread. */
    <T> T run(Op<T> op) {
        if (released) throw new IllegalStateException("Runtime released");
        try (Context cx = FACTORY.enterContext()) {
            return op.run(cx);
        }
    }

    Object call(Function f, Scriptable self, V8Array parameters) {
        Object[] args = parameters == null ? new Object[0] : parameters.items();
        Scriptable scope = scope();
        return run(cx -> toJava(f.call(cx, scope, self, args)));
    }

    String string(Object raw) {
        if (raw == null || Undefined.isUndefined(raw)) return null;
        return run(cx -> Context.toString(raw));
    }

    /** A script value as J2V8 hands it to Java: Integer, Double, Boolean, String, null, undefined or a new handle. */
    Object toJava(Object v) {
        if (v == Scriptable.NOT_FOUND || Undefined.isUndefined(v)) return UNDEFINED_VALUE;
        if (v instanceof Function) return new V8Function(this, v);
        if (v instanceof NativeArray) return new V8Array(this, v);
        if (v instanceof Scriptable) return new V8Object(this, v);
        if (v instanceof CharSequence) return v.toString();
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (d == (int) d && (d != 0 || 1 / d > 0)) return (int) d;
            return d;
        }
        return v;
    }

    static Object toJs(Object v) {
        if (v instanceof V8Value) return ((V8Value) v).jsValue();
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Integer || v instanceof Double) return v;
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Character) return v.toString();
        throw new IllegalArgumentException("Unsupported value of type " + v.getClass().getName());
    }

    /** Runs a registered Java method for a script call; the handles made for its arguments, and a returned handle, are released after it. */
    Object invoke(Object target, Method method, boolean includeReceiver, Scriptable self, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] params = new Object[types.length];
        List<V8Value> made = new ArrayList<>();
        int shift = includeReceiver ? 1 : 0;
        try {
            if (includeReceiver) made.add((V8Value) (params[0] = new V8Object(this, self)));
            for (int i = shift; i < types.length; i++) {
                int a = i - shift;
                if (method.isVarArgs() && i == types.length - 1) {
                    Class<?> c = types[i].getComponentType();
                    Object rest = Array.newInstance(c, Math.max(0, args.length - a));
                    for (int j = a; j < args.length; j++) Array.set(rest, j - a, javaArg(args[j], c, made));
                    params[i] = rest;
                } else {
                    params[i] = javaArg(a < args.length ? args[a] : Undefined.instance, types[i], made);
                }
            }
            Object result = method.invoke(target, params);
            if (result instanceof V8Value) made.add((V8Value) result);
            return method.getReturnType() == void.class ? Undefined.instance : toJs(result);
        } catch (InvocationTargetException e) {
            throw Context.throwAsScriptRuntimeEx(e.getCause());
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw Context.throwAsScriptRuntimeEx(e);
        } finally {
            for (V8Value v : made) v.close();
        }
    }

    private Object javaArg(Object js, Class<?> type, List<V8Value> made) {
        if (js == null) return null;
        if (Undefined.isUndefined(js)) return type.isInstance(UNDEFINED_VALUE) ? UNDEFINED_VALUE : null;
        if (type == String.class) return Context.toString(js);
        if (type == int.class || type == Integer.class) return (int) Context.toNumber(js);
        if (type == float.class || type == Float.class) return (float) Context.toNumber(js);
        if (type == double.class || type == Double.class) return Context.toNumber(js);
        if (type == boolean.class || type == Boolean.class) return Context.toBoolean(js);
        Object v = toJava(js);
        if (v instanceof V8Value) made.add((V8Value) v);
        if (!type.isInstance(v)) throw new IllegalArgumentException("Expected " + type.getSimpleName() + " but got " + v);
        return v;
    }
}
