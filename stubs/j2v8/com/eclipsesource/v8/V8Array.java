// Stand-in for J2V8's V8Array: a handle on a JavaScript array of a Rhino-backed runtime.
package com.eclipsesource.v8;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {
    public V8Array(V8 v8) {
        super(v8, v8.run(cx -> cx.newArray(v8.scope(), 0)));
    }

    V8Array(V8 v8, Object js) {
        super(v8, js);
    }

    @Override
    public int getV8Type() {
        return V8_ARRAY;
    }

    @Override
    public V8Array twin() {
        return new V8Array(v8, obj());
    }

    public int length() {
        Scriptable a = obj();
        return v8.run(cx -> (int) ((NativeArray) a).getLength());
    }

    Object[] items() {
        Scriptable a = obj();
        return v8.run(cx -> {
            Object[] items = new Object[(int) ((NativeArray) a).getLength()];
            for (int i = 0; i < items.length; i++) {
                Object v = ScriptableObject.getProperty(a, i);
                items[i] = v == Scriptable.NOT_FOUND ? org.mozilla.javascript.Undefined.instance : v;
            }
            return items;
        });
    }

    public Object get(int index) {
        return v8.toJava(items()[index]);
    }

    /**
     * Here a number element gives its text and an undefined one gives null, while J2V8 throws
     * V8ResultUndefined for an element that is not a string.
     */
    public String getString(int index) {
        return v8.string(items()[index]);
    }

    public V8Object getObject(int index) {
        Object v = get(index);
        if (v != null && !(v instanceof V8Object)) throw new IllegalStateException(index + " is not an object: " + v);
        return (V8Object) v;
    }

    public V8Array getArray(int index) {
        Object v = get(index);
        if (v != null && !(v instanceof V8Array)) throw new IllegalStateException(index + " is not an array: " + v);
        return (V8Array) v;
    }

    public V8Array push(int value) {
        return append(value);
    }

    public V8Array push(boolean value) {
        return append(value);
    }

    public V8Array push(String value) {
        return append(value);
    }

    public V8Array push(V8Value value) {
        return append(value == null ? null : value.jsValue());
    }

    /** Takes null, a String, Boolean, Number, Character or V8Value. */
    public V8Array push(Object value) {
        return append(V8.toJs(value));
    }

    private V8Array append(Object value) {
        Scriptable a = obj();
        v8.run(cx -> {
            a.put((int) ((NativeArray) a).getLength(), a, value);
            return null;
        });
        return this;
    }
}
