// Stand-in for J2V8's V8Value: a Java handle on a JavaScript value that lives in a Rhino-backed V8 runtime.
package com.eclipsesource.v8;

import java.io.Closeable;

public abstract class V8Value implements Closeable {
    public static final int NULL = 0, INTEGER = 1, DOUBLE = 2, BOOLEAN = 3, STRING = 4, V8_ARRAY = 5, V8_OBJECT = 6,
            V8_FUNCTION = 7, V8_TYPED_ARRAY = 8, BYTE = 9, V8_ARRAY_BUFFER = 10, UNDEFINED = 99;
    private static final String[] NAMES = {"Null", "Integer", "Double", "Boolean", "String", "V8Array", "V8Object", "V8Function"};

    protected V8 v8;
    final Object js;
    boolean released;

    V8Value(V8 v8, Object js) {
        this.v8 = v8;
        this.js = js;
        if (v8 != null) v8.track(this);
    }

    public static String getStringRepresentation(int type) {
        if (type == UNDEFINED) return "Undefined";
        if (type < 0 || type >= NAMES.length) throw new IllegalArgumentException("Invalid V8 type: " + type);
        return NAMES[type];
    }

    public V8 getRuntime() {
        return v8;
    }

    public abstract int getV8Type();

    public boolean isUndefined() {
        return false;
    }

    /** Releases this handle; the JavaScript value stays alive as long as the script still reaches it. */
    @Override
    public void close() {
        if (!released) {
            released = true;
            v8.untrack(this);
        }
    }

    Object jsValue() {
        if (released) throw new IllegalStateException("Object released");
        return js;
    }
}
