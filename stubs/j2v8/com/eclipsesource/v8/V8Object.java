// Stand-in for J2V8's V8Object: a handle on a JavaScript object of a Rhino-backed runtime.
package com.eclipsesource.v8;

import java.lang.reflect.Method;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.ScriptRuntime;

public class V8Object extends V8Value {
    public V8Object(V8 v8) {
        this(v8, v8.run(cx -> cx.newObject(v8.scope())));
    }

    V8Object(V8 v8, Object js) {
        super(v8, js);
    }

    Scriptable obj() {
        if (!(jsValue() instanceof Scriptable)) throw new UnsupportedOperationException("undefined has no properties");
        return (Scriptable) js;
    }

    @Override
    public int getV8Type() {
        return V8_OBJECT;
    }

    /** A second handle on the same JavaScript value, with its own lifetime. */
    public V8Object twin() {
        return new V8Object(v8, obj());
    }

    Object raw(String key) {
        Scriptable o = obj();
        return v8.run(cx -> ScriptRuntime.getObjectElem(o, key, cx));
    }

    public boolean contains(String key) {
        Scriptable o = obj();
        return v8.run(cx -> ScriptRuntime.hasObjectElem(o, key, cx));
    }

    public String[] getKeys() {
        Scriptable o = obj();
        return v8.run(cx -> {
            Object[] ids = o.getIds();
            String[] keys = new String[ids.length];
            for (int i = 0; i < ids.length; i++) keys[i] = String.valueOf(ids[i]);
            return keys;
        });
    }

    /** The value under key as Integer, Double, Boolean, String, a V8Value handle, null, or undefined. */
    public Object get(String key) {
        return v8.toJava(raw(key));
    }

    public int getInteger(String key) {
        Object v = raw(key);
        if (!(v instanceof Number)) throw new IllegalStateException(key + " is not a number: " + v);
        return ((Number) v).intValue();
    }

    public boolean getBoolean(String key) {
        Object v = raw(key);
        return v8.run(cx -> Context.toBoolean(v));
    }

    public String getString(String key) {
        return v8.string(raw(key));
    }

    public V8Object getObject(String key) {
        Object v = get(key);
        if (v != null && !(v instanceof V8Object)) throw new IllegalStateException(key + " is not an object: " + v);
        return (V8Object) v;
    }

    public V8Array getArray(String key) {
        Object v = get(key);
        if (v != null && !(v instanceof V8Array)) throw new IllegalStateException(key + " is not an array: " + v);
        return (V8Array) v;
    }

    public V8Object add(String key, int value) {
        return put(key, value);
    }

    public V8Object add(String key, boolean value) {
        return put(key, value);
    }

    public V8Object add(String key, double value) {
        return put(key, value);
    }

    public V8Object add(String key, String value) {
        return put(key, value);
    }

    public V8Object add(String key, V8Value value) {
        return put(key, value == null ? null : value.jsValue());
    }

    private V8Object put(String key, Object value) {
        Scriptable o = obj();
        v8.run(cx -> ScriptRuntime.setObjectElem(o, key, value, cx));
        return this;
    }

    /** Calls the function stored under name with this object as `this`; its result must be an object or null. */
    public V8Object executeObjectFunction(String name, V8Array parameters) {
        Object f = raw(name);
        if (!(f instanceof Function)) throw new IllegalStateException(name + " is not a function");
        Object result = v8.call((Function) f, obj(), parameters);
        if (result != null && !(result instanceof V8Object)) throw new IllegalStateException(name + " returned no object: " + result);
        return (V8Object) result;
    }

    /**
     * Makes jsFunctionName a function of this object that calls methodName on target. The script's
     * arguments are converted to the declared parameter types (after the receiver, when included;
     * the last parameter collects the rest when it is a vararg) and the result goes back to the script.
     */
    public V8Object registerJavaMethod(Object target, String methodName, String jsFunctionName,
                                       Class<?>[] parameterTypes, boolean includeReceiver) {
        Method method;
        try {
            method = target.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        method.setAccessible(true);
        V8 runtime = v8;
        Scriptable scope = v8.scope();
        BaseFunction fn = new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
            @Override
            public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
                return runtime.invoke(target, method, includeReceiver, thisObj, args);
            }

            @Override
            public String getFunctionName() {
                return jsFunctionName;
            }
        };
        return put(jsFunctionName, fn);
    }

    @Override
    public String toString() {
        if (released) return "[released]";
        return v8.run(cx -> Context.toString(js));
    }

    /** JavaScript's undefined; one shared instance that needs no release. */
    static class UndefinedValue extends V8Object {
        UndefinedValue() {
            super(null, org.mozilla.javascript.Undefined.instance);
        }

        @Override
        public int getV8Type() {
            return UNDEFINED;
        }

        @Override
        public boolean isUndefined() {
            return true;
        }

        @Override
        public UndefinedValue twin() {
            return this;
        }

        @Override
        public void close() {
        }

        @Override
        public String toString() {
            return "undefined";
        }
    }
}
